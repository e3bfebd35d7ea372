package unnamed;

/**
 * Mark interface, that a implementer listens for changes location data, and notifies by
 * receiving a {@link LocationFix}.
 * @see LocationFix
 */
public interface LocationListener2 {

   /**
    * Called for each new fix. StatisticsManager also calls itself with null to refresh the views.
    */
   public void onLocation (LocationFix val);

}
