/*
 * Fills the inherited Waypoint state from an NMEA GPRMC sentence, one comma-separated field at a
 * time. setLabel receives each field's index and text and writes the position, accuracy, distance,
 * heading or the status character. Null or empty fields are skipped. A hemisphere field changes
 * the coordinate already stored, so each value field must be given before its hemisphere field.
 */
package unnamed;

public final class GprmcSentence extends Waypoint {

	private char statusChar;
	
	public GprmcSentence() {
		super();
		statusChar = ' ';
	}

	public final String getLabel() {
		return "GPRMC";
	}

	public final void setLabel(int idx, String field) {
		char char0;
		if (field != null && field.length() != 0) {
			switch (idx) {
			case 0: /* '\0' */
				if (!field.equals("GPRMC"))
					throw new RuntimeException((new StringBuffer()).append("Invalid value 0 (typename): ").append(field).toString());
				return;
			case 1: /* '\001' */
				// hhmmss is validated and parsed, but the time is not stored
				int[] time = new int[3];
				// Each digit pair is decoded by subtracting '0' (48), so "123456" gives 12, 34 and
				// 56; a field shorter than six characters throws.
				if (field.length() < 6) {
					throw new IllegalArgumentException(TextTools.format("0083 Invalid hhmmss string: \"@\"",
							new String[] {field}));
				}
				time[0] = (field.charAt(0) - 48) * 10 + (field.charAt(1) - 48);
				time[1] = (field.charAt(2) - 48) * 10 + (field.charAt(3) - 48);
				time[2] = (field.charAt(4) - 48) * 10 + (field.charAt(5) - 48);
				return;
			case 2: /* '\002' */
				statusChar = field.charAt(0);
				return;
			case 3: /* '\003' */
				position.setLatitude(parseCoordinate(field, 2));
				return;
			case 4: /* '\004' */
				// Acts on the latitude stored by field 3; if field 3 was empty, it changes
				// whatever latitude the position already held.
				position.setLatitude(applyHemisphere((float) position.getLatitude(), field.charAt(0)));
				return;
			case 5: /* '\005' */
				position.setLongitude(parseCoordinate(field, 3));
				return;
			case 6: /* '\006' */
				position.setLongitude(applyHemisphere((float) position.getLongitude(), field.charAt(0)));
				return;
			case 7: /* '\007' */
				// Fields 7 and 8 are parsed as floats into accuracy and distance; non-numeric text
				// throws NumberFormatException.
				accuracy = Float.parseFloat(field);
				return;
			case 8: /* '\b' */
				distance = Float.parseFloat(field);
				return;
			case 9: /* '\t' */
				// Field 9 is ignored, and fields 10 and 11 fall through to the default branch
				// unchanged.
				return;
			case 12: /* '\f' */
				// Heading becomes 2 for mode 'A' (autonomous) or 'D' (differential), 0 for 'N', 1
				// for 'E', and -1 for any other character.
				if ((char0 = field.charAt(0)) != 'A' && char0 != 'D') {
					if (char0 == 'N') {
						heading = 0;
						return;
					}
					if (char0 == 'E') {
						heading = 1;
						return;
					}
					heading = -1;
					return;
				}
				heading = 2;
				return;
			default:
				return;
			}
		}
	}
	
	public final Waypoint copy() {
		// The copy starts as a fresh sentence and takes this one's inherited state through merge.
		GprmcSentence waypoint = new GprmcSentence();
		waypoint.merge(this);
		return waypoint;
	}

}
