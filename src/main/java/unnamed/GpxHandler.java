/*
 * Loads a GPX document into a Track through SAX callbacks. Track and route points are projected
 * and appended to the track's points, and each one widens the bounding box held by the start point
 * (north-west) and end point (south-east). Waypoints are kept as extra points only when they have
 * a name. A point object is created on the opening tag, gets its altitude, time and name from the
 * child elements' text, and is stored on its closing tag.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class GpxHandler extends DefaultHandler {
	private boolean inWaypoint;
	private StringBuffer text = null;
	private Track track;
	private int segmentCount = 0;
	private TrackPoint currentPoint = null;

	public final void load(Track aTrack, InputStream is) {
		this.track = aTrack;
		// Both lists are cleared first, so loading replaces any points the track held before.
		this.track.getPoints().clear();
		this.track.getExtraPoints().clear();
		XmlParser.parse(is, this);
		// The bounding corners are projected only after parsing, once all points have widened
		// them.
		this.track.projectPoint(this.track.getStartPoint());
		this.track.projectPoint(this.track.getEndPoint());
	}

	public final void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
		String tag = (qName != null && qName.length() != 0) ? qName : localName;
		// Each track segment or route adds to segmentCount; nothing else in this handler reads it.
		if (tag.equals("trkseg") || tag.equals("rte")) {
			segmentCount++;
		}
		boolean isWpt = tag.equals("wpt");
		if (isWpt || tag.equals("trkpt") || tag.equals("rtept")) {
			Coordinate coord = new Coordinate(Double.valueOf(attrs.getValue("lat")).doubleValue(),
					Double.valueOf(attrs.getValue("lon")).doubleValue(), 0.0f);
			currentPoint = new TrackPoint(coord, null, null);
			if (isWpt) {
				inWaypoint = true;
			}
		}
	}

	public final void endElement(String namespaceURI, String localName, String qName) {
		String tag = (qName != null && qName.length() != 0) ? qName : localName;
		if (currentPoint != null) {
			if (tag.equals("ele")) {
				// The text buffer holds only the characters read since the previous end tag, which
				// here is the element's own text.
				currentPoint.setAltitude(Float.valueOf(text.toString()).floatValue());
			} else if (tag.equals("time")) {
				// Expects "yyyy-MM-ddTHH:mm:ss..."
				String value = text.toString().trim();
				// Only the form with 'T' at index 10 and at least 19 characters is read.
				// Fractional seconds and time zone suffixes are ignored; other forms leave the
				// time unset.
				Date parsed = value.length() < 19 ? null
						: value.charAt(10) != 'T' ? null
						: DateUtil.createDate(DateUtil.parseInt(value, 0, 4), DateUtil.parseInt(value, 5, 2),
								DateUtil.parseInt(value, 8, 2), DateUtil.parseInt(value, 11, 2),
								DateUtil.parseInt(value, 14, 2), DateUtil.parseInt(value, 17, 2), 0);
				if (parsed != null) {
					currentPoint.setTime(parsed.getTime());
				}
			} else if (inWaypoint && tag.equals("name")) {
				currentPoint.setNote(new PointNote(text.toString().trim()));
			}
			if (tag.equals("trkpt") || tag.equals("rtept")) {
				track.projectPoint(currentPoint);
				track.getPoints().add(currentPoint);
				track.getStartPoint().extendNorthWest(currentPoint);
				track.getEndPoint().extendSouthEast(currentPoint);
				currentPoint = null;
			} else if (tag.equals("wpt")) {
				// A waypoint without a name element is dropped.
				if (currentPoint.hasNote()) {
					track.projectPoint(currentPoint);
					track.getExtraPoints().add(currentPoint);
				}
				inWaypoint = false;
			}
		}
		// Reset after every end tag, so the next element's text does not mix with this one's.
		text = new StringBuffer();
	}

	public final void characters(char[] ch, int start, int length) {
		if (text == null) {
			text = new StringBuffer();
		}
		text.append(new String(ch, start, length));
	}
}
