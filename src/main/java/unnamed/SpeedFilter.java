package unnamed;

/**
 * Drops {@link #acceptValue} observations that consistently vary far from
 * average while at slow speeds.
 */
public final class SpeedFilter implements Filter{

   // A -333333333 means not initialized cases.
	/** Time of the last measurement */
	private long lastTime = -333333333;
	private long lastAcceptTime = -333333333;
	private long elapsed = -333333333;
	private float speedKmh = -333333333;
	private float speedLimit = -333333333;
	private int maxCount = -333333333;
	/** current STD value of history, recalculated after each run */
	private int count = -333333333;
	private int rejectCount = 0;
	private int walkType = -333333333;
	private int cycleType = -333333333;
	private int driveType = -333333333;
	private int unusedType = -333333333;
	/** Holding the x last accepted values */
	private MovingAverage history = null;
   /** Gets set from {@link StatisticsManager} */
   private SpeedTracker movementType = null;

   public SpeedFilter() {
      history = new MovingAverage(10);
      // Here 1 is cycle, 2 drive and 3 the third level, which is not the same numbering
      // MovementFilter uses.
      maxCount = 4;
      cycleType = 1;
      driveType = 2;
      unusedType = 3;
      StatisticsManager.getInstance();
   }

	/** Not implemented, accepts every location. */
	public final boolean acceptLocation(LocationFix val) {
		return false;
	}

   /**
    * Returns true if the value is rejected.
    * @see unnamed.Filter
    */
	public final boolean acceptValue(int val) {
      lastTime = System.currentTimeMillis();
		// The first value is always accepted and starts the timer.
		if (history.isEmpty()) {
			history.add(val);
			lastAcceptTime = lastTime;
			return false; // not filter the first speed
      }

      if (movementType == null) {
      	movementType = ((StatisticsManager)StatisticsManager.getInstance()).getMovementType();
      	if (movementType == null) {
				Log.writeLog("ERROR: "+getClass().getName()+" no instance of MovementType!");
				return true;
		   }
      }
   		// An unmatched level keeps the previous speedLimit and maxCount. Before any match,
   		// speedLimit is -333333333.
   		walkType = movementType.getLevel();
      if (walkType == cycleType) {
         speedLimit = 30;
         maxCount = 4;
     	} else if (walkType == driveType) {
         speedLimit = 50;
         maxCount = 8;
		} else if (walkType == unusedType) {
         speedLimit = 200;
         maxCount = 36;
     	} else {
   		Log.writeLog("FILTER: UNDIFIENED "+getClass().getName()+", MovementType was = "+walkType);
     	}

		elapsed = lastTime - lastAcceptTime; // the duration in ms
      history.add(val);
      // val per millisecond times 3600 gives km/h when val is in meters. Example: 10 m in 1000 ms
      // is 36 km/h.
      speedKmh = elapsed > 1 ? val * 3600f/elapsed : 0f;
      count = history.stdDeviation();
      if (elapsed > 1000) { // scale the allowed deviation by the elapsed seconds
         // Only whole seconds count. Example: 4 over 2500 ms becomes 8. The product carries into
         // the next call unless a known level sets maxCount again.
         maxCount*= (int) (elapsed/1000);
   	}
      if (count <= maxCount) {
         if (rejectCount > 0) rejectCount--; // one bad is gone
         // Set only on acceptance, so the elapsed time keeps growing across rejections.
         lastAcceptTime = lastTime; // only set when accepted.
         return false;
      } else { // speed has changed extremly
   		// A large deviation is still accepted at or below the speed limit.
   		if (speedKmh <= speedLimit) {
   			if (rejectCount > 0) rejectCount--; // one bad is gone
            lastAcceptTime = lastTime; // only set when accepted.
      		return false; // accept anyway
   		} else {
	         rejectCount++;
	         // Each acceptance lowers the counter. When it reaches 4, the history restarts from
	         // the current value.
	         if (rejectCount == 4) {
   	   		history.reset(); // reset
      	   	history.add(val);
	         	rejectCount = 0;
	         }
	         return true; // reject
   	   }
      }
   }
   
   public final boolean acceptSpeed(float val) {
   	return false;
   }
}
