/*
 * Bridges JSR-179 location callbacks into the app. Each location update is wrapped in a
 * LocationUpdater for the stored source and handed to TaskExecutor. Any provider state change
 * makes GpsSource.current notify its listeners with a null fix.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

final class LocationUpdateListener implements LocationListener {
  private final LocationSource source;

   LocationUpdateListener(LocationSource source) {
    this.source = source;
  }

   public final void locationUpdated(LocationProvider provider, Location location) {
    TaskExecutor.execute(new LocationUpdater(this.source, location), 123);
  }

   public final void providerStateChanged(LocationProvider provider, int newState) {
    GpsSource.current.notifyListeners((LocationFix)null);
  }
}
