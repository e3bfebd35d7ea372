/*
 * A coordinate with a time in seconds, an optional PointNote, a grid cell and track distance data.
 * It can be read from a binary stream, parsed from the text form (lat,lon[,alt[,time]]);note
 * parts, or copied from another coordinate, and formatCoords writes the text form back. PointNote
 * flags mark single START or END notes and #CMD notes, and a time of -3 marks a hidden point.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TrackPoint extends Coordinate {

	public TrackPoint (DataInputStream in)
				throws IOException
	{
		// Starts at 0,0 with altitude -1; the stream values then overwrite these.
		super(0.0, 0.0, -1);
		int latC = in.readInt(); 
		int lonC = in.readInt();
		short alt = -1;  
		// the high bit of each coordinate flags optional data that follows
		if (( lonC & 0x80000000 ) != 0) {
			// With the flag bit cleared, the value is the plain coordinate; a short altitude and
			// an int time follow in the stream.
			lonC = lonC & ~0x80000000;
			alt = in.readShort();
			time = in.readInt();
		}
		String notes = null;
		// The latitude's flag bit means that a UTF note string follows.
		if (( latC & 0x80000000 ) != 0) {
			latC = latC & ~0x80000000;
			notes = in.readUTF();
		}
		if (notes != null && notes.length() > 0) {
			note = PointNote.create(PathUtil.split(notes, ';', -1), 0);
		}
		// Coordinates are stored as integers scaled by 5,000,000, so 240000000 reads as 48.0.
		setLatitude(latC / 5000000.0);
		setLongitude(lonC / 5000000.0);
		setAltitude(alt);
	}

	public TrackPoint ()
	{
		super(0.0, 0.0, -1);
	}

	public TrackPoint (Coordinate point, String caption, String directionName)
	{
		// The time defaults to the current time in whole seconds.
		this(point, caption, directionName, System.currentTimeMillis() / 1000);
	}
	
	public TrackPoint (Coordinate point, String caption, String directionName, long time)
	{
		super(0.0, 0.0, -1);
		copyFrom(point);
		this.time = time;
		// The caption is split on ';' into the note, and directionName becomes the note's name
		// only when a caption made a note.
		this.parseDms(caption);
		if (note != null) {
			note.name = directionName;
		}
	}
	

	public final void parseDms(String caption) {
		if (caption != null) {
			note = PointNote.create(PathUtil.split(caption, ';', -1), 0);
		}
	}

	public TrackPoint (String str, String comment)
	{
		super((byte) 0);
		if (str == null) {
			throw new IllegalArgumentException("0101 TrackPoint - str==null");
		}

		// PARSE_BUFFER is one static array, so the note must be built from it before the second
		// split reuses it. anz is the split result plus one and is used as the part count.
		int anz = PathUtil.splitIntoArray(str, ';', PARSE_BUFFER) + 1;
		if (PARSE_BUFFER.length > 0) {
			String part = PARSE_BUFFER[0].trim();
			int ende = part.length();
			// Optional surrounding parentheses are removed, so (48.1,11.5) and 48.1,11.5 read the
			// same.
			if (part.charAt(ende-1) == ')') {
				ende--;
			}
			int anfang = 0;
			if (part.charAt(0) == '(') {
				anfang++;
			}
			part = part.substring(anfang, ende);
			if (anz > 1)
			{
				// The note takes buffer entries 1 up to anz, which are all the parts after the
				// coordinates.
				note = PARSE_BUFFER != null && anz - 1 >= 0 ? new PointNote(PARSE_BUFFER, anz, 1) : null;
				if (note != null) {
					note.name = comment;
				}
			}
			anz = PathUtil.splitIntoArray(part, ',', PARSE_BUFFER) + 1;
			
			// Two to four comma-separated values are accepted, in the order latitude, longitude,
			// altitude, time.
			if (anz < 2 || anz > 4) {
				throw new IllegalArgumentException(PathUtil.interleave(
						"0103 Trackpoint - \"@\" not a vector with 2-4 dimensions!",
						new String[] { PARSE_BUFFER[0] }));
			}
			setLatitude(MathUtil.parseDouble(PARSE_BUFFER[0]));
			setLongitude(MathUtil.parseDouble(PARSE_BUFFER[1]));
			// The altitude stays -1 when only two values are given.
			setAltitude(-1);
			if (anz > 2) {
				setAltitude(MathUtil.parseFloat(PARSE_BUFFER[2]));
			}
			if (anz > 3) {
				time = Long.parseLong(PARSE_BUFFER[3]);
			}
		} else {
			throw new IllegalArgumentException(PathUtil.interleave(
					"0102 TrackPoint(\"@\") no part found!",
					new String[] { str }));
		}
	}

	public static TrackPoint ofNote(String note)
	{
		TrackPoint record = new TrackPoint();
		record.note = PointNote.parse(note);
		return record;
	}
	
	public final String formatCoords (int dims)
	{
		StringBuffer buffer = new StringBuffer();
		// A dims of 2 writes lat,lon and 3 adds the altitude; any other value adds both the
		// altitude and the time.
		switch (dims) {
			case 2:
				buffer.append("(" + getLatitude() + "," + getLongitude() + ")");
				break;
			case 3:
				buffer.append("(" + getLatitude() + "," + getLongitude() + ","
						+ getAltitude() + ")");
				break;
			default:
				buffer.append("(" + getLatitude() + "," + getLongitude() + ","
						+ getAltitude() + "," + time + ")");
				break;
		}
		// The note follows after ';' in PointNote's escaped form, which the text constructor can
		// read back.
		if (note != null) {
			buffer.append(";");
			buffer.append(note.toString());
		}
		return buffer.toString();
	}

	/**
	 * Return timept in milliseconds
	 * @return time in ms
	 */
	public final long getTimeMillis ()
	{
		// time is kept in seconds, so 1500 gives 1500000 ms.
		return time * 1000l;
	}

	/**
	 * Set timept in milliseconds
	 * @param t time in ms
	 */
	public final void setTime (long t)
	{
		// Milliseconds are cut to whole seconds, so 1999 stores 1.
		this.time = t / 1000;
	}

	public final PointNote getNote ()
	{
		return note;
	}

	public final int getNoteCount ()
	{
		if (note == null)
			return 0;
		else
			return note.parts.length;
	}

	public final String getNotePart (int i)
	{
		if (note == null)
			return null;
		else
			return note.getPart(i);
	}

	public final boolean hasDoc ()
	{
		String part = getNotePart(0);
		// A first note part that starts with doc= marks a document reference; getDoc returns the
		// text after those four characters.
		return part != null && part.startsWith("doc=");
	}

	public final String getDoc ()
	{
		String part = getNotePart(0);
		return part.startsWith("doc=") ? part.substring(4) : null;
	}
	
	public final String getDocTitle() {
		String part = getNotePart(0);
		if (part != null && part.startsWith("doc=")) {
			part = getNotePart(1);
			// The second part is the title, and a fixed prompt is returned when there is none.
			return part == null ? "F\u00FCr Details [Taste dr\u00FCcken]" : part;
		} else {
			return part;
		}
	}

	public final boolean hasNote ()
	{
		return note != null;
	}

	public final boolean isNotMarker ()
	{
		// This and the command checks all return false when there is no note, so isNotCommand is
		// not simply the opposite of isCommand.
		return note != null && (note.flags & 0x0001) == 0;
	}

	public final boolean isNotCommand ()
	{
		return note != null && (note.flags & 0x0002) == 0;
	}
	
	public final boolean isCommand ()
	{
		return note != null && (note.flags & 0x0002) != 0;
	}
	
	public final boolean isHidden ()
	{
		// A time of -3 marks a hidden point; markHidden(false) resets the time to 0 only when the
		// point was hidden, so a real time is kept.
		return time == -3;
	}

	public final void markHidden (boolean value)
	{
		if (value) {
			time = -3;
		} else if (time == -3) {
			time = 0;
		}
	}
	
	public final void setNote (PointNote p_note)
	{
		this.note = p_note;
	}

	
	public final void setGrid(int gridX, int gridY) {
		this.gridX = gridX;
		this.gridY = gridY;
	}

	public final int distanceTo(TrackPoint neighbourEntry) {
		// Squared distance between the grid cells set by setGrid, computed by MathUtil.
		return MathUtil.squaredDistance(gridX, gridY, neighbourEntry.gridX, neighbourEntry.gridY);
	}

	public long time = 0;
	public PointNote note = null;
	
	public int gridX = -1, gridY = -1;

	/** Distance along the track up to this point, in meters; set by Track. */
	public int trackDistance;

	public int index;

	private static String[] PARSE_BUFFER = new String[5];
}
