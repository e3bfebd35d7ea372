/*
 * Keeps the last windowSize values in a ring buffer as integers scaled by 100. A running sum and
 * sum of squares let average and stdDeviation avoid a loop.
 */
package unnamed;

public final class MovingAverage {
	private int windowSize;
	private int[] values = null;
	private int index;
	private int valueCount;
	private long sum;
	private long sumSq;

	public MovingAverage (int windowSize) {
		values = null;
		index = 0;
		valueCount = 0;
		sum = 0L;
		sumSq = 0L;

		this.windowSize = windowSize;
		values = new int[this.windowSize];
		for (int i = 0; i < this.windowSize; i++)
			values[i] = 0;

	}

	public final boolean isEmpty() {
		return valueCount == 0 ? true : false;
	}

	
	public final void add (int value) {
		push (value * 100);
	}

	
	public final void add (float value) {
		push ((int) (value * 100F));
	}

	
	public final int stdDeviation() {
		if (valueCount > 1) {
			// Sample variance (Σx² − (Σx)²/n)/(n−1), in scaled units squared; dividing the root by
			// 100 undoes the scaling. Example: 1.0 and 3.0 are stored as 100 and 300, giving
			// variance 20000 and a result of (int) 1.41 = 1.
			double variance = (sumSq - (sum * sum) / valueCount) / (valueCount - 1);
			return (int) (Math.sqrt(variance) / 100D);
		}
		else {
			return 0;
		}
	}

	
	public final float average() {
		// sum / count is integer division, so two decimals survive truncated; 1.50 and 1.51 give
		// 1.5.
		return valueCount > 0 ? (float) (sum / (long) valueCount) / 100F : 0.0F;
	}

	
	public final int averageInt() {
		return valueCount > 0 ? (int) (sum / (long) valueCount / 100L) : 0;
	}

	
	public final void reset() {
		valueCount = index = 0;
		sum = sumSq = 0L;
	}

	
	private void push (int value) {
		// valueCount stops at windowSize. Slots left over from before a reset are never
		// subtracted, because each one is rewritten before the window fills again.
		if (valueCount != windowSize)
			valueCount++;
		else {
			sum = sum - (long) values[index];
			sumSq = sumSq - (long) values[index] * (long) values[index];
		}

		values[index] = value;
		sum = sum + (long) value;
		sumSq = sumSq + (long) value * (long) value;
		index++;
		if (index == windowSize)
			index = 0;
	}
}
