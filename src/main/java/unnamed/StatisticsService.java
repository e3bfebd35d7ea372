package unnamed;

/**
 * StatisticService
 * Provides StatisticValues.
 */
public interface StatisticsService {
   
   /**
    * start and stop register and unregister for location data. The reflection exceptions come from
    * obtaining the GPS source.
    */
   public boolean start() throws ClassNotFoundException, IllegalAccessException, InstantiationException;
   public void stop() throws ClassNotFoundException, IllegalAccessException, InstantiationException;
   /**
    * refresh re-evaluates the track-dependent statistics; reset clears all values.
    */
   public void refresh();
   public void reset();
   
   /**
    * Add the specified listener.
    * @param listener not null, a not equal instance.
    */
   public void addListener(ChangeListener listener);
   /**
    * Activates the content (displayed), by index of provider statistic elements.
    * @param index the index of the Statistic element.
    */
   public void activate (int index);
   
   /**
    * Deactivates the content (displayed), by index of provider statistic elements.
    * @param index
    */
   public void deactivate (int index);
   /**
    * Available StatisticsValues with fix.
    * @param mode 0 = none, 1 = active, 2 all
    * @return a array of the values as objects
    */
   public Object[] getValues (int mode);
   
   /**
    * Strings keys to the resource file, of the providered values
    * @param mode 0 = none, 1 = active, 2 all
    * @return a array of the names (as keys to the resource file)
    */
   public String[] getNames (int mode);
   
   /**
    * Flags indicating wether a value at the same index in {@link #getValues} and
    * {@link #getNames} is active or not.
    */
   public boolean[] getActiveFlags ();
   
   /**
    * Returns the Statistic  by index, 
    */
   public Statistic getStatistic (int indx);

   /**
    * The movement type tracker is also registered as a change listener, so it is notified after
    * every update.
    */
   public SpeedTracker getMovementType();
   public boolean isRunning();
}
