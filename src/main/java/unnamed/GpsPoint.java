package unnamed;

import javax.microedition.location.Coordinates;

/**
 * Ein GPS-Punkt nach JSR-179 (Siehe Location-API), gespeichert als Coordinates-Objekt.
 */
public class GpsPoint
    extends Coordinate2 {
  private Coordinates coordinates = null;

  /**
   * Creates a new instance of GpsPoint
   */
  public GpsPoint() {
    // Latitude 0 makes a new point count as undefined for isDefined. The altitude starts at -1.
    coordinates = new Coordinates(0.0,  0.0, -1);
    internal = this;
  }

  /**
   * Creates a new instance
   */
  public GpsPoint(final Coordinates coordinates) {
    this.coordinates = coordinates;
    internal = this;
  }

  /**
   * Gibt die Höhe des Punktes als Ganzzahl (ohne Nachkommastellen) zurück.
   */
  public final int getAltitude() {
    // A NaN altitude counts as 0. Other values are truncated toward zero, so 12.9 becomes 12 and
    // -3.7 becomes -3.
    float alt = coordinates.getAltitude();
    if (Float.isNaN(alt)) {
      return 0;
    }
    return (int) alt;
  }

  /**
   * Returns the latitude.
   */
  public final double getLatitude() {
    return coordinates.getLatitude();
  }

  /**
   * Returns the longitude.
   */
  public final double getLongitude() {
    return coordinates.getLongitude();
  }

  /**
   * Setzt die Höhe.
   */
  public final void setAltitude(final float altitude) {
    coordinates.setAltitude(altitude);
  }

  /**
   * Setzt die Latitude.
   */
  public final void setLatitude(final double latitude) {
    // Both -90 and 90 are accepted, while longitude excludes 180, matching the Coordinates range
    // of -180 up to but not including 180.
    if (Double.isNaN(latitude) || latitude < -90 || latitude > 90) {
      throw new IllegalArgumentException(TextTools.format
                                         ("0052 Invalid latitude: @",
                                          new String[] {latitude + ""}));
    }
    coordinates.setLatitude(latitude);
  }

  /**
   * Setzt die Longitude.
   */
  public final void setLongitude(final double longitude) {
    if (Double.isNaN(longitude) || longitude < -180 || longitude >= 180) {
      throw new IllegalArgumentException(TextTools.format
                                         ("0053 Invalid longitude: @",
                                          new String[] {longitude + ""}));
    }
    coordinates.setLongitude(longitude);
  }

  /**
   * Gibt zurück, ob der Punkt überhaupt definiert ist.
   */
  public final boolean isDefined() {
    // Defined means |latitude| > 0.1, so points within 0.1 degrees of the equator count as
    // undefined whatever their longitude.
    if (coordinates.getLatitude() > 0.1 || coordinates.getLatitude() < -0.1) {
      return true;
    }
    return false;
  }

  /**
   * Ermittelt die Entfernung zum übergebenen Punkt.
   */
  public final double distanceTo(final Coordinate2 other) {
    // other must be a GpsPoint, or a ClassCastException is thrown. Coordinates.distance returns
    // meters.
    GpsPoint pt = (GpsPoint) other;
    return coordinates.distance(pt.coordinates);
  }

  /**
   * Calculates the angle in degrees between the direction from our point to
   * the other point and the north direction.
   */
  public final float bearingTo(final Coordinate2 other) {
    GpsPoint pt = (GpsPoint) other;
    // Coordinates.azimuthTo returns degrees clockwise from north.
    return coordinates.azimuthTo(pt.coordinates);
  }
}
