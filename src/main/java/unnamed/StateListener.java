package unnamed;

/**
 * Receives application state events sent by App.dispatch: 1 a track was opened (data is
 * the track), 2 the current track was closed, 3 a route track was set, 4 the route was cleared.
 */
public interface StateListener {
    public void onEvent(int type, Object data);
}
