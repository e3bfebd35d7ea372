package unnamed;

/**
 *         A simple multiplexer for events. The receiver is just an Object that
 *         implements Layered. This handles only one event of one type.
 */
public class EventDispatcher {

    /**
     * The dispatcher starts disabled, so nothing is delivered until enable() is called.
     */
    private boolean enabled = false;
    private Route2 listeners = new Route2();

    /**
     * Add a recipient for this event (only once)
     * 
     * @param listener
     */
    final public synchronized void addListener(Layered listener) {
        if (listener == null) throw new NullPointerException();
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Fires the event to all listeners, last added first, if the dispatcher
     * is enabled. The dispatcher is disabled afterwards.
     * 
     * @param changedState
     *            an object that describes the new State of the Event...
     */
    public final void fire(Object changedState) {
        Object[] listeners;
        synchronized (this) {
            if (!enabled) return;
            // The snapshot and the disable happen under the lock, so only one of several
            // concurrent fires delivers. Handlers then run outside the lock and may add listeners
            // or re-enable.
            listeners = this.listeners.toArray();
            disable();
        }

        // Listeners are called last added first.
        for (int i = listeners.length - 1; i >= 0; --i) {
            if (listeners[i] != null) {
                ((Layered) listeners[i]).handle(changedState);
            }
        }
    }

    protected final synchronized void enable() {
        enabled = true;
    }

    private synchronized void disable() {
        enabled = false;
    }
}
