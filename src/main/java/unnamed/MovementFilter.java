package unnamed;

/**
 * Filters altitude values that are unlikely to be real location data:
 * too steep slopes, and values far away from the average.
 */
public final class MovementFilter implements Filter {
	/** The last value, or the average of the history. */
	private int lastValue = -333333333; // a unavailabel value
	/**
	 * Count the failures, so that after 4 rejected values in a row
	 * the history is reset.
	 */
   private int stallCount = 0;
	
	private int threshold = -333333333; // a unavailabel value
	
	private int movement = -333333333;
	private int walkType = -333333333;
	private int cycleType = -333333333;
	private int driveType = -333333333;
	
   /** Time of the last call of acceptValue */
   private long lastTime = -333333333;

   /** Gets set from {@link StatisticsManager} */
   private SpeedTracker movementType = null;
   
   /** Holding the last accepted altitude values */
	private MovingAverage history = null;

   /** The last accepted location */
   private Coordinate lastLocation;

	public MovementFilter () {
		super();
      history = new MovingAverage(10);
      walkType = 1;
      cycleType = 2;
      driveType = 3;
	}

	/**
	 * Returns true, if the altitude change is suspicious (slope of 100% or more),
	 * else the result of {@link #acceptValue}.
	 */
	public final boolean acceptLocation(LocationFix val) {
		Coordinate coord = val.getPosition();
		// The altitude is truncated to whole meters.
		int value = (int)coord.getAltitude();
      // The first call compares the fix with itself: distance 0, so slope 0.
      if (lastLocation == null) {
      	lastLocation = coord;
   	}
		double dis = coord.greatCircleDistance(lastLocation); // distance to the last accepted location.
		double deltaH = Math.abs(value - lastLocation.getAltitude()); // the number of meters, you have come higher
		// slope between the two locations
		double anstieg = dis > 0 ? deltaH / dis : 0;
		if (anstieg < 1) { // slope below 100%
         lastLocation = coord; // for comparison
			return acceptValue(value);
      } else {
      	// lastLocation is not advanced, so the next fix is compared with the last accepted
      	// location.
      	stallCount++;
      	return true;
      }
	}

	/**
	 * Returns false if the value lies within the threshold around the average,
	 * else true.
	 * @see unnamed.Filter
	 */
	public final boolean acceptValue(int val) {
      lastTime = System.currentTimeMillis();
      int avg = history.averageInt();

      // The first value seeds the history. -1 is the unknown-altitude marker and is not added.
      // This seeding call also returns true.
      if (lastValue == -333333333 || avg == 0) {
      	lastValue = val;
      	long _start =  lastTime;
			if (val != -1) {
				history.add(val);
         }
      } else { // no first run, take average and do the filtering ..
      	lastValue = avg;
      	// get and interprete the movement
         if (movementType == null) {
      		movementType = ((StatisticsManager)StatisticsManager.getInstance()).getMovementType();
         	if (movementType == null) {
   				Log.writeLog("ERROR: "+getClass().getName()+" no instance of MovementType!");
   				return true;
   		   }
         }
      	movement = movementType.getLevel();

			// Here 1 is walk, 2 cycle and 3 drive. The band around the average is ±12, ±14 or ±20
			// m; unknown levels use 12.
			if (movement != walkType) {
 	   		if (movement == cycleType) {
 	   			threshold = 14;
				} else if (movement == driveType) {
			   	threshold = 20;
			   } else {
			   	threshold = 12;
         	}
			} else {
		   	threshold = 12;
         }
         
			// Exclusive bounds. Example: average 500 while driving accepts 481 to 519. false means
			// accepted.
			if (lastValue - threshold < val && val < lastValue + threshold) {
      		history.add(val);
         	stallCount = 0;
	   		return false;
	   	} else { // count the rejection, reset the history after 4 in a row
	   		stallCount++;
            if (stallCount == 4) { // here a hard interruption (history reset)
            	history.reset();
            	stallCount = 0;
            }
			   // Rejected values still enter the history, so a lasting altitude shift pulls the
			   // average toward it.
			   history.add(val);
	   		return true;
         }
      }
      return true;
   }

   /**
    * Accepts any speed.
    */
   public final boolean acceptSpeed(float val) {
      return true;
   }
}
