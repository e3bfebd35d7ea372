package unnamed;

public final class DistanceComparator implements ObjectComparator {

	public final int compare(Object object1, Object object2) {
		double dif = ((PointDistance)object1).distance-((PointDistance)object2).distance;
		// The difference is truncated toward zero, so distances less than 1 apart compare equal.
		// For example, 2.7 against 2.1 gives 0.
		int diff = (int)dif;
		return diff;
	}
	
}
