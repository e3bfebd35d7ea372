package unnamed;

/**
 * Receiver of the state an EventDispatcher fires.
 */
public interface Layered {
    public void handle(Object changedState);
}
