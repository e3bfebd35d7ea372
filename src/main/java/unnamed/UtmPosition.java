/*
 * Holds one UTM position: zone, band letter, easting and northing. The constructor takes northing
 * before easting, and toString prints northing, easting, zone and band in that order.
 */
package unnamed;

public final class UtmPosition {
    public int zone;
	private char band;
	public float easting;
    public float northing;
    public UtmPosition(float northing, float easting, int zone, char band) {
        this.easting=easting;
        this.northing=northing;
        this.zone = zone;
        this.band = band;
	    
    }
    public final String toString() {
        return new StringBuffer().append(northing).append(",").append(easting).append(",").append(zone).append(",").append(band).toString();
    }
}
