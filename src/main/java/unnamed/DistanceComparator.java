package unnamed;

public final class DistanceComparator implements ObjectComparator {

	public final int compare(Object object1, Object object2) {
		double dif = ((PointDistance)object1).distance-((PointDistance)object2).distance;
		// The difference is reduced to its sign, so any nonzero difference orders the points.
		// For example, 2.7 against 2.1 gives 1.
		int diff = dif < 0 ? -1 : (dif > 0 ? 1 : 0);
		return diff;
	}
	
}
