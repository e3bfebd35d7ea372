package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The browser as seen by the rest of the application: its directories, registries, views and
 * queues. NavBrowser implements it.
 */
public interface NavContext {

    /** Resolves a directory key such as "app", "maps" or "tracks" to its path. */
    String translate(String key);

    /** Returns the JAD/manifest property, or "Net" for "Net". */
    String resolveName(String property);

    void requestExit(boolean saveState);

    MIDlet getMidlet();

    Vector getHistoryList();

    NavView getView();

    NavState getRenderer();

    Navigator getNavigator();

    Registry getRegistry();

    Registry getSettings();

    Registry getCache();

    Registry getHistory();

    Registry getPrefs();

    TaskQueue getTaskQueue();

    Storage getStorage();

    int getAppId();

    /** Opens the map at the location (null: the map's own centre). */
    boolean navigateTo(MapDescriptorBase map, Coordinate location, boolean fromNetwork);

    /** Closes the open map and returns to the default view. */
    void refresh();

    void showStartDialog(boolean isInitial, boolean reloadPreviousMap);

    TrackManager getTrackGui();
}
