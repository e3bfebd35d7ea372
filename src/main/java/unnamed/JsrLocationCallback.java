/*
 * Receives JSR-179 callbacks for one jp and turns them into state changes and queued tasks on that
 * jp, detaching from the provider once no source is current.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * GPS callback — called by the JSR-179 subsystem whenever a new position is available.
 */
final class JsrLocationCallback implements LocationListener {

    private final jp owner;

    JsrLocationCallback(final jp owner) {
        this.owner = owner;
    }

    @Override
    public final void locationUpdated(final LocationProvider locationProvider, final Location location) {
        // Valid readings set state 1 and queue an NmeaFixTask. Invalid readings are tolerated
        // twice with a 10 ms pause each; the third in a row sets state 2 and queues jp.run, which
        // sends a null fix. Example: errorCount goes 0, 1, 2, then resets.
        if (GpsSource.current != null) {
            GpsSource.toggleBlink();
            if (location != null) {
                if (location.getQualifiedCoordinates() != null && location.isValid()) {
                    owner.errorCount = 0;
                    jp.setStateOf(owner, 1);
                    TaskExecutor.execute(new NmeaFixTask(owner, location), 123);
                }
                else if (owner.errorCount < 2) {
                    owner.errorCount++;
                    try {
                        Thread.sleep(10L);
                    }
                    catch (Exception ignored) {}
                }
                else if (GpsSource.current != null) {
                    owner.errorCount = 0;
                    jp.setStateOf(owner, 2);
                    TaskExecutor.execute((jp) GpsSource.current, 123);
                }
            }
            else if (locationProvider == null) {
                ((GpsSource) GpsSource.current).notifyStateChanged(null);
            }
            else if (GpsSource.current != null) {
                ((GpsSource) GpsSource.current).notifyStateChanged(GpsSource.current);
            }
        }
        else if (jp.getProvider(owner) != null) {
            // With no current source, the provider's listener is removed and the jp returns to
            // state 3 with its provider and listener cleared.
            jp.getProvider(owner).setLocationListener(null, 0, 0, 0);
            jp.setStateOf(owner, 3);
            jp.clearListener(owner, null);
            jp.clearProvider(owner, null);
        }
    }

    @Override
    public final void providerStateChanged(final LocationProvider locationProvider, final int n) {
        // From the first state callback on, getState reports the provider's own state instead of
        // the stored one; the new state n is not used.
        jp.setProviderReady(owner, true);
        TaskExecutor.execute((jp) GpsSource.current, 123);
    }
}
