/*
 * Pairs a track point with the distance that DistanceComparator sorts by; the one-argument
 * constructor sets the distance to -1.0.
 */
package unnamed;

public final class PointDistance {
	
	public PointDistance(TrackPoint point, double distance) {
		this.point = point;
		this.distance = distance;
	}
	
	public PointDistance(TrackPoint me) {
		this(me, -1.0);
	}
	
	public TrackPoint point ;
	public double distance;
}
