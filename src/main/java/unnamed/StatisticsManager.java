package unnamed;

/**
 * StatisticsService
 * Provides the Statistic values.
 * Source is from {@link #getInstance}.
 */
public class StatisticsManager implements LocationListener2, StatisticsService {

   /** Singleton instance */
	private static StatisticsManager instance = null;
   /** The forwarding agent */
	private FixListener forwarder = null;

   /** The actual speed type, listener */
   private SpeedTracker movementType = null;
   /** Listeners informed after an update, such as refresh of the displayed values. */
   private Route2 listeners = null;
   /** A shared list of ready statistics */
	private Route2 statistics = null;
   /** cached names of the statistics */
   private String[] nameCache = null;
   /** cached flags for statistic activation */
   private boolean[] activeFlags = null;
   /** Flag indicating wether to run or suspend for location data */
   private boolean running = false;
   /** Number of active statistics (cache) */
   private int activeCount = 0;
   /** Number of shared statistics, ready */
	private int count = 0;
   /** The hash code of the last seen track */
	private int lastHash = 0;
   /** Flag set if the last update was null or had more than one satellite */
	private boolean hasLocation = false;

   /**
    * Drops the singleton. The next getInstance builds a new manager and re-reads the stored
    * activations.
    */
   public static void clearInstance() {
   	instance = null;
   }

	/**
	 * Returns the Statistic by index,
    * @param indx 0 .. a maximum of possible values to be displayed
	 */
	public final Statistic getStatistic (int indx) {
		if (indx < count) {
			return (Statistic) statistics.get(indx);
		} else {
			return null;
		}
	}
   /**
    * @param mode 0 = none, 1 = active, 2 all categories
    * @return the values, provided by all initialized statistics.
    */
   public final Object[] getValues (int mode) {
      // Returns null for an empty list, for mode 0 and for any unknown mode.
      if (statistics.isEmpty()) {
         return null;
      }
		if (mode == 2) {
			return statistics.toArray();
      } else if (mode == 1) {
         // Sized by activeCount, so it relies on activeCount matching the number of active
         // statistics.
         final Object[] ifaces = new Object[activeCount];
         for (int i=0, j=0; i<statistics.size; i++) {
				if (((Statistic)statistics.get(i)).isActive()) {
					ifaces[j++] = statistics.get(i);
            }
         }
         return ifaces;
      } else { // do nothing
         return null;
      }
   }

   /**
    * List of all provided statistics elements as string objects,
    * reuses the internal cached String representation (java.lang.String keys).
    *
    * @param mode 0 = none, 1 = active, 2 all
    * @return strings, the String representation of the values,
    */
	public final String[] getNames (int mode) {
      if (statistics.isEmpty()) {
         return null;
      }
      // Built once and never rebuilt; the statistics list does not change after construction. The
      // mode is not applied.
      if (nameCache == null) { // update the cache
   		nameCache = new String[statistics.size];
		   for (int i = 0; i < statistics.size; i++) {
	   		nameCache[i] = ((Statistic)statistics.get(i)).getKey();
         }
      }
      return nameCache;
   }

   /**
    * Activation flags of the statistics as stored (read at construction, kept by activate and
    * deactivate).
    */
	public final boolean[] getActiveFlags () {
      // refresh's hiding of the track values leaves them as stored.
      return activeFlags;

   }
   /**
    * Returns the singleton instance
    */
   public static StatisticsService getInstance() {
      // The constructor assigns instance itself before it finishes. Nested getInstance calls
      // during construction, such as from the Statistic static block, return that instance instead
      // of building another one.
      if (instance == null) {
         synchronized (StatisticsManager.class) {
				if (instance == null) {
               instance = new StatisticsManager();
            }
			}
      }
		return instance;
   }

   /**
    * Registers the forwarder at the {@link GpsSource}
    */
   public final boolean start()
   throws ClassNotFoundException, IllegalAccessException, InstantiationException
   {
   	// If registration throws, running stays false.
   	GpsSource.getInstance().onRouteAdded(forwarder); // throws ClassNotFoundException, IllegalAccessException, InstantiationException
      running = true;
      Statistic stat = (Statistic) statistics.get(0);
		if (stat != null && stat.getIntValue() > 0) {
      	return true;
      } else {
      	return false;
      }
   }

   /**
    * Removes the forwarder from the {@link GpsSource}
    */
   public final void stop() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
      GpsSource.getInstance().onRouteRemoved(forwarder); // throws ClassNotFoundException, IllegalAccessException, InstantiationException
      running = false;
   }

   /**
    * New listener added (such as the stats screen, or any other display).
    * @param listener not null, a not equal instance
    */
   public final void addListener(ChangeListener listener) {
      // Duplicates are ignored, so a listener is notified once per update.
      if (!listeners.contains(listener)) listeners.add(listener);
   }

   /**
    * Activates the content, by index of Statistic
    */
	public final void activate (int i) {
      activateStatistic(i, true, false);
   }

   /**
    * Activates the content, by index of Statistic
    * @param index the index of the Statistic to be activated.
    * @param store true if the value is to be saved persistent.
    * @param byValue true to activate only if the stored property is "true".
    */
	private void activateStatistic (int index, boolean store, boolean byValue) {
      try {
         Statistic statistic = (Statistic) statistics.get(index);
   		// With byValue, a missing property counts as inactive, the same as "false".
   		if (byValue) {
   			String val = PropertyManager.getInstance().getProperty(statistic.getKey());
   			if (val == null || val.equals("false")) { // no stored activation
   				return;
            }
   		}
   		if (statistic.setActive(true)) { // only if the state changed
   			// The count never exceeds the list size.
   			if (activeCount < statistics.size) {
   				activeCount++;
   				// refresh passes store=false, so showing or hiding track statistics does not
   				// overwrite the user's stored choice.
   				if (store) {
   					PropertyManager.getInstance().setProperty(statistic.getKey(), "true"); // store the value
   					activeFlags[index] = true; // the settings form shows the stored choice
               }
   			}
         }
      } catch (Exception e) {
      	// All exceptions, including a bad index, are logged and swallowed.
      	Log.logError("Statistic1: "+e.getMessage());
      }
	}

   /**
    * Deactivates the content, by index of Statistic
    */
	public final void deactivate (int indx) {
		deactivateStatistic(indx, true, false);
	}

	/**
	 * Deactivates the content, by index of Statistic
	 * @param indx the index of the Statistic to be deactivated.
	 * @param store true if the value has to be persistent, else false
	 * @param byValue not used
	 */
	private void deactivateStatistic (int indx, boolean store, boolean byValue) {
      try {
         Statistic statistic = (Statistic) statistics.get(indx);
         if (statistic.setActive(false)) { // only if the state changed
         	if (activeCount > 0) {
   	         activeCount--;
   				if (store) {
   					PropertyManager.getInstance().setProperty(statistic.getKey(), "false"); // store the value
   					activeFlags[indx] = false;
               }
         	}
         }
      } catch (Exception e) {
      	Log.logError("Statistic2: "+e.getMessage());
      }
   }

   /**
    * Updates all statistics and notifies the listeners,
    * if the fix is null or has more than one satellite.
    */
   public final void onLocation(LocationFix val) {
      // A null fix counts as a location so refresh can push an update to the views. Fixes with 0
      // or 1 satellites skip all updates and notifications.
      hasLocation = val == null ? true : val.getSatellites() > 1;
      if (hasLocation) {
         for (int i=0; i < statistics.size; i++) {
            Statistic statistic = (Statistic)statistics.get(i);
            statistic.update(val);
         }
         // Listeners run after every statistic is updated, so they read the new values.
         for (int i=0; i < this.listeners.size; i++) {
            ((ChangeListener)this.listeners.get(i)).onChanged();
         }
      }
	}

   public final SpeedTracker getMovementType() {
      return movementType;
   }
   
   /** 
    * reset statistics
    */
   public final void reset() {
      for (int i=0; i<statistics.size; i++) {
         Statistic it = ((Statistic)statistics.get(i));
         it.reset();
      }
   }

	/**
	 * Rebuild statistic.
	 * Activates the track dependent values if a track exists, and resets
	 * the values if the track has changed while not running.
	 */
	public final void refresh() {
		Track currentTrack = AppContext.instance.getCurrentTrack();
		if (currentTrack != null) { // a track is existing, activate the track dependent values if stored as active
			// With a track, these two statistics come back only if stored as active. Without one,
			// they are hidden without changing the stored choice.
			activateStatistic(TargetDistanceStatistic.key, false, true);
			activateStatistic(TourLengthStatistic.key, false, true);
		} else {
   		deactivateStatistic(TargetDistanceStatistic.key, false, false);
   		deactivateStatistic(TourLengthStatistic.key, false, false);
   	}

      // response with a reset if the track has changed
      if (!running) { // only while not receiving location data
      	if (currentTrack != null) {
         	int currentHash = currentTrack.hashCode(); // check if the track has changed.
            if (currentHash != lastHash) {
               lastHash = currentHash;
      			reset();
      			// Passes the null check in onLocation, so the statistics receive null and the
      			// listeners repaint.
      			onLocation(null); // update all view
   			}
      	} else { // no track .. so reset.
      		// Without a track, values are reset on every refresh. lastHash 0 makes the next track
      		// trigger a reset, unless that track's hash is 0.
      		reset();
      		lastHash = 0;
      	}
      }
	}

   /**
    * True if it is operating while tracking route.
    */
   public final boolean isRunning () {
      return running;
   }


	/**
	 * The Constructor initializes the Statistic
	 */
	private StatisticsManager() {
      // Assigned early so that getInstance calls made while building the statistics return this
      // object.
      instance = this;
		// Defaults are registered before the stored activations are read below.
		Settings.getInstance().registerDefaults();

      forwarder = new LocationForwarder(this);
      listeners = new Route2(10);

      statistics = new Route2(15);
		// Each statistic gets its list index as id, which is also its icon slot. refresh addresses
		// entries by TargetDistanceStatistic.key6 and TourLengthStatistic.key7, so those constants
		// must equal the positions used here.
		this.statistics.add(new AltitudeStatistic(count));
		count++;
		this.statistics.add(new ElapsedTimeStatistic(count));
		count++;
		this.statistics.add(new MaxHeightStatistic(count));
		count++;
		this.statistics.add(new MinHeightStatistic(count));
		count++;
		this.statistics.add(new AltitudeGainStatistic(count));
		count++;
		this.statistics.add(new AltitudeLossStatistic(count));
		count++;
		this.statistics.add(new TargetDistanceStatistic(count));
		count++;
		this.statistics.add(new DistanceStatistic(count));
		count++;
		this.statistics.add(new TourLengthStatistic(count));
		count++;
		this.statistics.add(new CaloriesStatistic(count));
		count++;

		this.statistics.add(new SpeedStatistic(count));
		count++;
		this.statistics.add(new AverageSpeedStatistic(count));
		count++;
		this.statistics.add(new MaxSpeedStatistic(count));
		count++;
		this.statistics.add(new PaceStatistic(count));
		count++;
		this.statistics.add(new AveragePaceStatistic(count));
		count++;

      // the default activations
      activeCount = this.statistics.size;
      activeFlags = new boolean[this.statistics.size];
		// s is cleared after each iteration, so a failed read never reuses the previous
		// statistic's value.
		String s = null;
		for (int i=0; i<this.statistics.size; i++) { // set objects to true, if they are active within the saved values.
      	Statistic sta = (Statistic) statistics.get(i);
         if (sta != null) {
      		try {
					s = PropertyManager.getInstance().getProperty(sta.getKey());
				} catch (Exception e) {
					Log.logError("Statistic6: "+e.getMessage());
				}
				if (s != null) { // getting a info value from RMS, if activation is saved.
   				try {
						if (s.equals("true")) {
   						// store=true writes back the same value that was just read.
   						activateStatistic(i, true, false);
   					} else {
   						deactivateStatistic(i, true, false);
   					}
   				} catch (Exception e){
						Log.logError("Statistic7: "+e.getMessage());
					}
      		} else { // not stored yet, store the current state
   				try {
						// On the first run, the current state (active) is stored, so the next
						// start takes the branch above.
						PropertyManager.getInstance().saveProperty(sta.getKey(), String.valueOf(sta.isActive()), false);
   				} catch (Exception e){
						Log.logError("Statistic8: "+e.getMessage());
					}
      		}
				// Recorded after the stored choice has been applied.
				activeFlags[i] = sta.isActive();
      	} 
		   s = null;
		}
      movementType = new SpeedTracker();
      addListener((ChangeListener) movementType);
		// Runs last because it indexes into the full list. running is still false here, so refresh
		// may reset the values.
		this.refresh();
	}
}
