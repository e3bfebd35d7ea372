/*
 * Turns a placeholder key into text taken from a LocationFormat. Coordinate and altitude keys need
 * a position, and the satellite, quality, precision and date keys need a fix that is a Waypoint.
 * The keys br and nr work in every case. Any key that is not matched, or whose source is null,
 * yields an underscore.
 */
package unnamed;

import java.util.Date;

final class PlaceholderResolver extends TextTools {
    private final LocationFormat finaly;

    PlaceholderResolver(final LocationFormat finaly) {
        this.finaly = finaly;
    }

    public final String resolve(String expressionString) {
        // lon and lat use the shared Coordinate2.format, while lon2 and lat2 always use format 2.
        if (LocationFormat.getPosition(this.finaly) != null) {
            if (expressionString.equals("lon")) return Coordinate2.formatCoordinate(LocationFormat.getPosition(this.finaly).getLongitude(),
                    Coordinate2.format);
            if (expressionString.equals("lon2")) return Coordinate2.formatCoordinate(LocationFormat.getPosition(this.finaly)
                    .getLongitude(), 2);
            if (expressionString.equals("lat")) return Coordinate2.formatCoordinate(LocationFormat.getPosition(this.finaly).getLatitude(),
                    Coordinate2.format);
            if (expressionString.equals("lat2")) return Coordinate2.formatCoordinate(LocationFormat.getPosition(this.finaly)
                    .getLatitude(), 2);
            if (expressionString.equals("alt")) return String.valueOf(LocationFormat.getPosition(this.finaly)
                    .getAltitude());

        }
        // Example: key sat with a Waypoint fix whose getLevel() is 7 returns "7"; with a fix that
        // is not a Waypoint it falls through to the final "_".
        if (LocationFormat.getFix(this.finaly) != null && LocationFormat.getFix(this.finaly) instanceof Waypoint) {
            Waypoint fix = (Waypoint) LocationFormat.getFix(this.finaly);
            if (expressionString.equals("sat")) return String.valueOf(fix.getLevel());
            else if (expressionString.equals("qua")) return String.valueOf(fix.getHeading());
            else if (expressionString.equals("pre")) {
                float precision = LocationFormat.getFix(this.finaly).getPrecision();
                // A NaN precision is printed as an underscore rather than as NaN.
                if (Float.isNaN(precision)) return "_";
                else return String.valueOf(precision);
            }
            else if (expressionString.equals("dat")) return new Date().toString();
        }
        if (expressionString.equals("br")) return "\n";
        else if (expressionString.equals("nr")) return LocationFormat.isParsing(this.finaly)? "2" : "1";
        return "_";
    }
}
