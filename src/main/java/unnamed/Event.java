package unnamed;

/**
 * Callback of a registered entry (menu row, settings command, link). The registry keeps the
 * data given at registration and fires the callback with it when the entry is chosen.
 */
public interface Event {
    public void fire(Object data);
}
