/*
 * Turns a stream of location fixes into a smoothed heading and a screen orientation, keeping all
 * state in static fields. onSensorReading keeps the last three positions in slots indexed by
 * index, and works out distances and bearings from them to each new fix. It grades how well the
 * fix heading, the distances and the bearings agree, then follows the new heading or holds the
 * heading from the start of a turn. Long accepted runs feed a ten-sample buffer whose largest
 * cluster sets fallbackHeading, and updateOrientation maps that to orientation 0, 3, 5 or 6.
 */
package unnamed;

public final class HeadingTracker
{
	private static Coordinate history[];
	private static final String directions[] =
	{
			"N", "O", "S", "W"
	};
	/**
	 * bearings[s][i] and distances[s][i] belong to the fix handled in slot s: the bearing and
	 * squared distance to it from each stored position, oldest at i = 0 and latest at i = 2. At
	 * the start of each call, history[index] holds the latest position.
	 */
	private static int ownHeadings[], sampleHeadings[], bearings[][], distances[][], index,
			turnState, turnZone, currentHeading, turnStart, turnCounter,
			turnStability, turnStrength, fallbackHeading, previousHeading;

	private static float sampleTrend;

	/**
	 * Ranges from 0 to 3: it goes up by one for each fix at speed 0.5 or more and down by one for
	 * each slower fix.
	 */
	public static int quality;

	// tracks if the current readings where faked on the fly
	private static boolean usedFallback;

	private static Coordinate referencePosition;
	private static long fallbackTimestamp;

	public static int orientation = 0;
	public static int orientationType;
	public static boolean useSensor;

	public static int getHeading()
	{
		// Below quality 2 this returns only the orientation offset. For example, starting from 0,
		// two fast fixes reach quality 2 and switch it to currentHeading.
		return quality > 1 ? getCurrentHeading(): (0 + getOrientationOffset(orientation))%360;
	}

	public static int getCurrentHeading()
	{
		return (currentHeading + getOrientationOffset(orientation))%360;
	}

	public static int getDisplayHeading()
	{
		return (previousHeading + getOrientationOffset(orientation)) % 360;
	}

	public static int getRawHeading()
	{
		return (fallbackHeading + getOrientationOffset(orientation)) % 360;
	}

	public static int getOrientation()
	{
		return orientation;
	}

	/**
	 * Stays false unless GpsSource.current reports a magnetic source.
	 */
	public static void setUseSensor(boolean use)
	{
		useSensor = use && GpsSource.current.isMagnetic();
	}

	public static void setOrientation(int value)
	{
		orientation = value;
	}

	private static boolean enabled;

	public static void setEnabled(boolean value)
	{
		enabled = value;
		updateOrientation();
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void setOrientationType(int value)
	{
		orientationType = value;
		updateOrientation();
	}

	private static void updateOrientation()
	{
		// Do not update if tracking is disabled
		if(!enabled)
			return;
		// Type 0 pins orientation to 0, type 1 flips between 0 and 3, and type 2 uses all four
		// codes. Leaving a code needs fallbackHeading past a wider band than entering it did.
		// Under type 1, for example, 265 keeps orientation 3 but does not enter 3 from 0.
		switch(orientationType)
		{
		case 0:
			orientation = 0;
			break;
		case 1:
			switch(orientation)
			{
			case 0:
				if(fallbackHeading > 100 && fallbackHeading < 260)
					orientation = 3;
				break;
			case 3:
				if(fallbackHeading >= 80 && fallbackHeading <= 280)
					break;
				orientation = 0;
				break;
			}
			break;
		case 2:
			switch(orientation)
			{
			case 0:
				if(fallbackHeading > 55 && fallbackHeading < 135)
					orientation = 6;
				else if(fallbackHeading < 305 && fallbackHeading > 225)
					orientation = 5;
				else if(fallbackHeading < 225 && fallbackHeading > 135)
					orientation = 3;
				break;
			case 3:
				if(fallbackHeading < 315 && fallbackHeading > 45)
				{
					if(fallbackHeading >= 45 && fallbackHeading <= 125)
						orientation = 6;
					else if(fallbackHeading >= 235 && fallbackHeading <= 315)
						orientation = 5;
				}
				else
					orientation = 0;
				break;
			case 5:
				if(fallbackHeading < 325 && fallbackHeading >= 45)
				{
					if(fallbackHeading >= 135 && fallbackHeading <= 215)
						orientation = 3;
					else if(fallbackHeading >= 45 && fallbackHeading <= 135)
						orientation = 6;
				}
				else
					orientation = 0;
				break;
			case 6:
				if(fallbackHeading < 315 && fallbackHeading > 35)
				{
					if(fallbackHeading >= 145 && fallbackHeading <= 225)
						orientation = 3;
					else if(fallbackHeading >= 225 && fallbackHeading <= 315)
						orientation = 5;
				}
				else
					orientation = 0;
				break;
			}
			break;
		}
	}

	public static String getDirectionName(int initial)
	{
		switch(orientation)
		{
		case 0:
			break;
		case 3:
			initial += 2;
			break;
		case 5:
			initial += 3;
			break;
		case 6:
			initial += 1;
			break;
		}
		// Rotates the index into N, O, S, W by the orientation. For example, initial 0 under
		// orientation 3 gives index 2, which is "S".
		return directions[initial%4];
	}

	public static int getOrientationOffset(final int orientation)
	{
		switch(orientation)
		{
		case 0:
			return 0;
		case 3:
			return 180;
		case 5:
			return 90;
		case 6:
			return 270;
		}
		return 0;
	}

	public static int applyOrientation(final int heading)
	{
		switch(orientation)
		{
		case 0:
			return heading;
		case 3:
			return (heading + 180)%360;
		case 5:
			return (heading + 90)%360;
		case 6:
			return (heading + 270)%360;
		}
		return heading;
	}

	static
	{
		history = new Coordinate[3];
		ownHeadings = new int[3];
		sampleHeadings = new int[10];
		bearings = new int[3][3];
		distances = new int[3][3];
		turnStability = 12;
		turnCounter = 1;
	}

	public static void onSensorReading(LocationFix event)
	{
		// skip readings if orientation is disabled by user
		if(!enabled | event == null)
			return;
		Coordinate position;
		if((position = event.getPosition()) == null || !position.isDefined())
			return;
		float newOwnHeading, speed;
		newOwnHeading = event.getHeading();
		speed = event.getSpeed();
		if(speed >= 0.5F)
		{
			if(quality < 3)
				quality++;
		}
		else if(quality > 0)
			quality--;
		// With no usable heading, the bearing of the last real move is used instead. Before any
		// move, fallbackTimestamp is still 0, so more than 40 s have passed and the heading
		// becomes -1.
		if(Float.isNaN(newOwnHeading) || newOwnHeading < 0.0F)
		{
			Coordinate eventPosition = position;
			if(referencePosition == null)
				referencePosition = eventPosition;
			long currentTimestamp = System.currentTimeMillis();
			if(referencePosition.differsFrom(eventPosition))
			{
				sampleTrend = referencePosition.bearingTo(eventPosition);
				referencePosition = eventPosition;
				fallbackTimestamp = currentTimestamp;
			}
			newOwnHeading = Float.isNaN(sampleTrend)? -1.0F: ((currentTimestamp - fallbackTimestamp) > (40 * 1000) ? -1.0F  : sampleTrend);

			usedFallback = true;
		} else
			usedFallback = false;

		currentHeading = (int)newOwnHeading;
		ownHeadings[index] = currentHeading;
		// A fix at the same spot as the latest stored position changes only quality,
		// currentHeading and this slot's heading. The slot does not advance.
		if(history[index] != null && position.squaredDeltaMicro(history[index]) == 0)
			return;
		for(int i = 0; i < ownHeadings.length; i++)
		{
			int distance;
			// i = 0 reaches the oldest stored position and i = 2 the latest. Entries whose
			// position is missing, or coincides with the fix, keep their old values.
			if(history[(index + i + 1)%3] != null && (distance = position.squaredDeltaMicro(history[(index + i + 1)%3])) > 0)
			{
				distances[index][i] = distance;
				bearings[index][i] = (int)history[(index + i + 1)%3].bearingTo(position);
			}
		}

		boolean d0_1 = distances[index][0] - distances[index][1] <= -10, d1_2 = distances[index][1] - distances[index][2] <= -10, volatileDistances = !d0_1 && !d1_2;
		int d;
		int h0_1 = signedAngleDifference(ownHeadings[relativeIndex(0)], ownHeadings[relativeIndex(1)]), h1_2 = signedAngleDifference(ownHeadings[relativeIndex(1)], ownHeadings[relativeIndex(2)]), b0_1 = signedAngleDifference(bearings[index][0], bearings[index][1]), b1_2 = signedAngleDifference(bearings[index][1], bearings[index][2]);
		// Each stable flag is false only when the two consecutive changes are 30 or more in
		// opposite directions, for example +40 then -35. invalidDistances is true unless the
		// distances rise from index 0 to index 2.
		boolean stableOwnHeadings = h0_1 > -30 && h1_2 > -30 || h0_1 < 30 && h1_2 < 30, stableSampleHeadings = b0_1 > -30 && b1_2 > -30 || b0_1 < 30 && b1_2 < 30, invalidDistances = !(distances[index][2] >= distances[index][1] && distances[index][2] >= distances[index][0] && distances[index][1] >= distances[index][0]);

		int distanceClass = 5;
		// d compares this step's squared length with the previous fix's. If they differ by 6000 or
		// more, the class is 5, the worst.
		if((d = distances[index][2] - distances[relativeIndex(1)][2]) < 6000 && d > -6000)
		{
			if(distances[index][2] > 30 && distances[index][1] > 60 && distances[index][0] > 100)
				distanceClass = 1;
			else if(distances[index][2] > 30)
				distanceClass = 2;
			else if(distances[index][2] > 10 && distances[index][1] > 30 && distances[index][0] > 100)
				distanceClass = 3;
			else if(distances[index][2] > 10 || distances[index][1] > 30 && distances[index][0] > 100)
				distanceClass = 4;
			else
				distanceClass = 5;
		} else
			distanceClass = 5;

		int ownHeadingClass, sampleHeadingClass;
		int hd0_1 = angleDistance(ownHeadings[relativeIndex(0)], ownHeadings[relativeIndex(1)]);
		int hd0_2 = angleDistance(ownHeadings[relativeIndex(0)], ownHeadings[relativeIndex(2)]);
		int hd1_2 = angleDistance(ownHeadings[relativeIndex(1)], ownHeadings[relativeIndex(2)]);
		// The class is 1 when the new heading is within 30 of both earlier ones, 2 or 3 when it
		// matches only one of them, 4 when only the two older ones agree, and 5 when none agree.
		if(hd0_1 <= 30 && hd0_2 <= 30)
			ownHeadingClass = 1;
		else if(hd0_1 <= 30)
			ownHeadingClass = 2;
		else if(hd0_2 <= 30)
			ownHeadingClass = 3;
		else if(hd1_2 <= 30)
			ownHeadingClass = 4;
		else
			ownHeadingClass = 5;
		int bd0_1 = angleDistance(bearings[index][2], bearings[index][1]);
		int bd0_2 = angleDistance(bearings[index][2], bearings[index][0]);
		int bd1_2 = angleDistance(bearings[index][1], bearings[index][0]);
		if(bd0_1 <= 30 && bd0_2 <= 30)
			sampleHeadingClass = 1;
		else if(bd0_1 <= 30)
			sampleHeadingClass = 2;
		else if(bd0_2 <= 30)
			sampleHeadingClass = 3;
		else if(bd1_2 <= 30)
			sampleHeadingClass = 4;
		else
			sampleHeadingClass = 5;

	int hdd2 = angleDistance(ownHeadings[index], meanAngle(bearings[index][2], bearings[index][1]));
	// The value is 1 when the heading is within 30 of the mean of the two latest bearings, and 2
	// when it is within 45 of the mean of all three. Otherwise it is 3, or 4 or 5 when the heading
	// is also far from further single bearings and pairwise means.
	int directionChange = hdd2 <= 30 ? 1: (hdd2 = angleDistance(ownHeadings[index], meanAngle(bearings[index][2], bearings[index][1], bearings[index][0]))) <=45? 2:

		angleDistance(ownHeadings[index], bearings[index][1]) > 45 && angleDistance(ownHeadings[index], meanAngle(bearings[index][2], bearings[index][1])) > 45 && angleDistance(ownHeadings[index], meanAngle(bearings[index][1], bearings[index][0])) > 30 ? (angleDistance(ownHeadings[index], bearings[index][0]) > 45 && angleDistance(ownHeadings[index], meanAngle(bearings[index][2], bearings[index][0])) > 45 ? 5 : 4) : 3;
		// Passes 1 to 3 accept the new heading with falling confidence, and pass 4 rejects it; a
		// heading of -1 always gets 4. Pass 3 needs the four classes to sum below turnStability,
		// which was set by the previous fix. For example, 2+2+3+3 = 10 passes the threshold of 12
		// but not 10.
		int doPass = 4;
		// Main turn tracking routine
		if(ownHeadings[index] != -1 && invalidDistances && (volatileDistances || stableOwnHeadings || stableSampleHeadings))
		{
			if(distanceClass < 4 && ownHeadingClass < 3 && directionChange < 3 && sampleHeadingClass < 4)
				doPass = 1;
			else if(distanceClass < 5 && ownHeadingClass < 4 && sampleHeadingClass < 5 && !(directionChange >=3 && (usedFallback || directionChange >=4)))
			{
				doPass = 2;
			}
			else
				if(volatileDistances || distanceClass < 5)
					if((distanceClass + ownHeadingClass + sampleHeadingClass + directionChange) < turnStability)
						doPass = 3;
		}
		int updateHeading = doPass, newHeading = ownHeadings[index];
		// turnState rises on accepted fixes and drops to 0 or below on rejected ones. turnCounter
		// rises on each rejected fix. While turnCounter is positive, passes 3 and 4 show turnStart
		// instead of the new heading.
		switch(doPass)
		{
		case 1:
			if(turnState < 0)
				turnState = 0;
			if(turnState > 3)
			{
				turnStart = newHeading;
				turnCounter = 0;
			} else if(turnCounter > 0)
				turnCounter--;
			turnState += 2;
			turnStrength = 0;
			break;
		case 2:
			if(turnState < 0)
				turnState = 0;
			if(turnState > 3)
				turnCounter = 0;
			else if(turnCounter > 0)
				turnCounter--;
			turnState++;
			turnStrength = 0;
			break;
		case 3:
			if(turnCounter > 0)
				newHeading = turnStart;
			turnState++;
			turnStrength++;
			break;
		case 4:
if(turnCounter > 0)
	newHeading = turnStart;
if(turnState > 0)
{
	turnState = 0;
}
else
{
	turnState--;
}
turnCounter++;
turnStrength++;
break;
		}

		if(usedFallback)
			turnStability = turnStrength > 2 ? 8 : 10;
		else
			turnStability = turnStrength > 2 ? 8 : 12;
		previousHeading = newHeading;
		newHeading = ownHeadings[index];
		// Only accepted fixes that come after a long accepted run (turnState above 6) feed the
		// ten-slot sample ring.
		if(doPass < 4 && turnState > 6)
		{
			sampleHeadings[turnZone] = newHeading;
			turnZone++;
			turnZone %= 10;
			int peak = 0;
// Finds the largest group of samples within 30 of a single sample, using a plain difference with
// no wrap at 360, and takes its mean; on a tie, the first group wins. For example, six samples
// from 88 to 95 plus four zeros give peak 6, which sets fallbackHeading.
for(int i = 0; i < sampleHeadings.length; i++)
{
	int sum = 0, count = 0;
	for(int j = 0; j < sampleHeadings.length; j++)
	{
		int checkHeading;
		if((checkHeading = (sampleHeadings[i] > sampleHeadings[j] ? sampleHeadings[i]
				- sampleHeadings[j]: sampleHeadings[j] - sampleHeadings[i])) < 30)
			{
				count++;
								sum += sampleHeadings[j];
					}
				}

				if(count > peak)
				{
					peak = count;
					newHeading = sum/peak;
		}
	}
			if(peak >= 5)
			fallbackHeading = newHeading;
		}

		index++;
		index %= 3;
		history[index] = position;
		updateOrientation();
	}

	/**
	 * Position 0 is the current slot, 1 is the previous fix's slot, and 2 is the one before that.
	 */
	private static int relativeIndex(int pos)
	{
		if(pos == 1)
		return (index + 2) % 3;
		else if(pos == 2)
			return (index + 1) % 3;
		else
			return index;
		}

	/**
	 * Returns the shortest signed turn from a to b, within -180 to 180. For example, a = 10, b =
	 * 350 gives -20.
	 */
	public static int signedAngleDifference(int a, int b)
{
	int d;
	int neg = 1;
	if((d = a - b) < 0)
	{
	d = -d;
	neg = -1;
	}
	return d > 180?  (360-d) * neg:-(d * neg);
}

public static int angleDistance(int a, int b)
	{
	int d = a - b;
	return (d = (d < 0?  -d:d)) > 180?  360-d:d;
	}

	private static int meanAngle(int a, int b)
	{
		// Moves from a by half the signed gap toward b. For example, 350 and 10 give 0.
		return (a + signedAngleDifference(a, b) / 2 + 360) % 360;
	}

	private static int meanAngle(int a, int b, int c)
	{
		// Adds to a the average of the three offsets from a, where a's own offset is 0. For
		// example, 0, 30 and 60 give 30.
		return (a + (signedAngleDifference(a, b) + signedAngleDifference(a, c)) / 3 + 360) % 360;
	}
	}
