/*
 * Runs the navigation application as a MIDlet and serves as the context that other classes call
 * for maps, tracks, GPS and menus. The constructor shows a splash screen. Once loading is cleared,
 * startApp calls startUp, which builds the static menu items and calls selectStorage to pick the
 * data directory, check free space and show the usage terms or record a version change;
 * initMapState then registers properties, builds the map layer and menus, sets up NMS and
 * features, and restores the last session. At run time navigateInternal opens maps,
 * setCurrentTrack and clearDestination manage the shown track, and setRouteTrack with
 * clearTrackSelection move GPS recording between the route and an automatic track. The keys "last
 * map", "last location", "last track", "last rtrack" and "gps connected" carry the session across
 * runs: saveState writes them on pause and exit, and loadLastMap, startGps and initMapState read
 * them on start.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.AppDirectory;
import unnamed.AppResetTask;
import unnamed.BackCommandListener;
import unnamed.BrowserCallbacks;
import unnamed.BrowserConnectTask;
import unnamed.BtServiceLocator;
import unnamed.Coordinate;
import unnamed.DeviceInfo;
import unnamed.DeviceInfoStreamWriter;
import unnamed.DeviceInfoWriter;
import unnamed.Dialogs;
import unnamed.PoiManager;
import unnamed.DocViewer;
import unnamed.ExportCommandListener;
import unnamed.FileTask;
import unnamed.FixListener;
import unnamed.FormHelper;
import unnamed.GpsListener;
import unnamed.GpsManagementMenu;
import unnamed.GpsReaderFactory;
import unnamed.GpsReconnectTask2;
import unnamed.GpsSource;
import unnamed.GuiMaster;
import unnamed.HttpConnection2;
import unnamed.IconLoader;
import unnamed.KeyAssignFeature;
import unnamed.KeyBinding;
import unnamed.LicenseManager;
import unnamed.ConnectionHandler;
import unnamed.LineReader;
import unnamed.ListStyle;
import unnamed.LiveTrackingFeature;
import unnamed.LocationSearchOpener;
import unnamed.Log;
import unnamed.MainCommandListener;
import unnamed.MainMenu;
import unnamed.MapAtlas;
import unnamed.MapDescriptor3;
import unnamed.MapDescriptorBase;
import unnamed.MapGuiLayer;
import unnamed.MapLayer2D;
import unnamed.MapListScreen;
import unnamed.MapManagementOpener;
import unnamed.MapScreenBase;
import unnamed.MemoryRegistry;
import unnamed.MenuItem;
import unnamed.NavBrowserDefaultListener;
import unnamed.NavBrowserDirectoryResolver;
import unnamed.NavBrowserEventForwarder;
import unnamed.NavBrowserSecondaryForwarder;
import unnamed.NavContext;
import unnamed.NavEventHandler;
import unnamed.NavState;
import unnamed.NavView;
import unnamed.NavigateCommandListener;
import unnamed.Navigator;
import unnamed.NmeaRecorderStarter;
import unnamed.NmsListScreen;
import unnamed.NmsMessage;
import unnamed.NmsScreen;
import unnamed.PcConnectFeature;
import unnamed.PcConnectModule;
import unnamed.PimSaveTask;
import unnamed.PlaceSearchForm;
import unnamed.PoiFeature;
import unnamed.PropertyManager;
import unnamed.PropertyInfo;
import unnamed.PropertyViewer;
import unnamed.PropertyViewerOpener;
import unnamed.Registry;
import unnamed.ResetTask;
import unnamed.RouteFeature;
import unnamed.RouteListener;
import unnamed.RouteScreenView;
import unnamed.ScreenManager;
import unnamed.ScrollableItemList;
import unnamed.SearchOptions;
import unnamed.SessionTimer;
import unnamed.SettingListener;
import unnamed.SmsGateway;
import unnamed.SplashScreen;
import unnamed.Storage;
import unnamed.StorageRoot;
import unnamed.StorageRootListener;
import unnamed.TaskExecutor;
import unnamed.TaskQueue;
import unnamed.Track;
import unnamed.Track2;
import unnamed.TrackDialogAdapter;
import unnamed.TrackManagementOpener;
import unnamed.TrackManager;
import unnamed.TrackMenuHandler;
import unnamed.TrackPoint;
import unnamed.TrackSearch;
import unnamed.TrackStatisticFeature;
import unnamed.TreeItem;
import unnamed.UpdateCommandListener;
import unnamed.UpdatePromptTask;
import unnamed.Watchdog;

/**
 * Acts as the MIDlet and as the NavContext, Navigator, TreeItem and SettingListener that other
 * classes use. As a Runnable, it is the shutdown job that requestExit hands to TaskExecutor.
 */
public class NavBrowser extends MIDlet
  implements TreeItem, NavContext, Navigator, SettingListener, Runnable
{


  //Flags,Properties & Statics
  private boolean loading;
  /**
   * startUp builds the menu items and selects storage only while this is true. Later calls take
   * the resume path instead.
   */
  private boolean firstRun=true;

  /**
   * The menu items are static and created once in startUp. onCommand tells them apart by identity,
   * and the AppResetTask setters at the end of the class replace them.
   */
  private static MenuItem locationSearchCmd;
  private static MenuItem searchResultCmd;
  private static MenuItem gpsCmd;
  private static MenuItem mapCmd;
  public static MenuItem positionCmd;
  private static MenuItem trackCmd;
  private static MenuItem nmsCmd;
  private static MenuItem settingsCmd;
  private static MenuItem aboutCmd;
  public static MenuItem destinationCmd;
  private static MenuItem exitCmd;

  /**
   * This list is returned by getCache and holds the location-search entry. It is set as the
   * toolbar's search list in initMapState.
   */
  private ScrollableItemList mapButtonHandler;
  /**
   * This list is returned by getHistory and holds the track-management entry.
   */
  private ScrollableItemList mapNavigator;
  /**
   * This list is returned by getPrefs and holds destinationCmd. It is laid out again whenever that
   * entry's state or label changes.
   */
  private ScrollableItemList destinationNav;
  /**
   * This list is returned by getRegistry and is the toolbar's main menu. nmsCmd is added to it
   * only when the NMS service starts.
   */
  private ScrollableItemList mainMenu;

  /**
   * The directory resolver chosen in selectStorage. translate and getPaths read it through the
   * static instance.
   */
  private NavBrowserDirectoryResolver storage;
  private Display display;
  private SplashScreen splashCanvas;
  /**
   * This layer is shown as the screen and is registered with gpsManager as a GPS listener. It is
   * null before initMapState and after destroyApp.
   */
  private MapGuiLayer mapController;

  /**
   * The view that is shown. It is either defaultMapView or a MapScreenBase view, and
   * navigateInternal and refresh switch from a MapScreenBase view back to the default.
   */
  private RouteScreenView currentMapView;
  private RouteScreenView defaultMapView;
  /**
   * Created only when NMS is enabled and the SMS port is not "0".
   */
  private ConnectionHandler nmsService;
  private GpsSource gpsManager;
  private Vector pathList;
  /**
   * The loaded route, whose recorder is kept in routeLocation and registered with gpsManager.
   */
  private Track routeTrack;
  /**
   * The automatic track that clearTrackSelection(true) creates. It is non-null only while no route
   * is loaded.
   */
  private Track pendingTrack;
  /**
   * The track drawn on the map, which can also be a one-point destination. Its presence blocks
   * setDestination.
   */
  private Track currentTrack;
  private FixListener routeLocation;

  /**
   * Set in initMapState, so translate, getPaths and getTrackGui need initMapState to have run.
   */
  public static NavBrowser instance=null;
  private boolean capabilitiesOk;
  private StringBuffer errorBuffer;
  private static boolean permissionsGranted;
  /**
   * Holds any Throwable from the constructor. checkCapabilities reports it together with
   * errorStep.
   */
  private Throwable startupError;
  /**
   * A progress marker that the error dialogs show. The constructor uses 1 to 4, checkCapabilities
   * 6 to 125, initMapState 100 to 307, and checkPermissions 201 to 203.
   */
  private static int errorStep;
  private boolean nmsEnabled;
  /**
   * Makes saveState run once. startUp on resume and initMapState set it back to false.
   */
  private boolean shuttingDown;
  /**
   * In loadLastMap this position is preferred over the saved text whenever the map being opened
   * contains it.
   */
  private static Coordinate lastLocation;
  /**
   * The atlas page index. saveState appends it to "last map" as "_n", and loadLastMap reads it
   * back.
   */
  private static int lastMapIndex;
  private MemoryRegistry appCache=new MemoryRegistry();
  /**
   * Registered as the listener of the "Nmea Log" property. initMapState also calls it once to
   * apply the stored value.
   */
  private SettingListener nmeaLogListener = new NmeaRecorderStarter(this);
  /**
   * Set by requestExit. run passes its negation to destroyApp.
   */
  private boolean exitRequested;
  private boolean appDirInitialized=false;  // set once the application directory properties have been registered

  /**
   * Created lazily by getTrackGui.
   */
  private TrackManager trackGuiApp;
  /**
   * Set by showMapListScreen. showStartDialog reuses this screen instead of opening a new one.
   */
  private MapListScreen trackGuiHandler;
  /**
   * These key bindings are created in initMapState and matched by identity in attach.
   */
  private TreeItem gpsToggleCommand;
  private TreeItem mapToggleCommand;
  private TreeItem locationSearchCommand;
  private TreeItem resetTrackCommand;
  private TreeItem addWaypointCommand;


  public NavBrowser()
  {
    new Hashtable();
    // The host is registered first, so App-based calls made during construction already find this
    // instance.
    App.setHost(this);
    try
    {
      // Each errorStep value marks how far construction got. If something throws,
      // checkCapabilities reports the step reached, for example 2 when attaching the display
      // fails.
      errorStep = 1;
      this.display = Display.getDisplay(this);
      errorStep = 2;
      GuiMaster.attachDisplay(this.display);
      errorStep = 3;
      this.loading = true;
      this.splashCanvas=new BrowserConnectTask(this,null,"l_logo.png",this);
      errorStep = 4;
      // serviceRepaints blocks until the splash has been painted, so the logo shows before the
      // slower start-up work begins.
      this.display.setCurrent(this.splashCanvas);
      this.splashCanvas.repaint();
      this.splashCanvas.serviceRepaints();
    }
    catch (Throwable e)
    {
      this.startupError = e;
    }
  }


  /**
   * Resolves a key through the directory resolver of the running instance.
   */
  public final String translate(String key)
  {
    // Uses the static instance, so this works only after initMapState has set it.
    return instance.storage.getProperty(key);
  }

  /**
   * Runs on TaskExecutor after requestExit. requestExit(true) leads to destroyApp(false), and
   * saveState then stores the session; requestExit(false) leads to destroyApp(true), which blanks
   * the saved keys.
   */
  public void run()
  {
    destroyApp(!exitRequested);
    notifyDestroyed();
  }

  /**
   * This runs at most once until initMapState or a resume resets shuttingDown, so later calls return
   * immediately. With save=true it records track, route, GPS and map state for the next start.
   * With save=false it blanks all four keys, so nothing is reopened. stopActive also clears the
   * route and disconnects GPS: destroyApp passes true, pauseApp false. Exceptions are swallowed so
   * shutdown always continues.
   */
  private void saveState(boolean save,boolean stopActive)
  {
    if (this.shuttingDown)
    {
      return;
    }
    this.shuttingDown = true;
    if (save)
    {
      try
      {
        // A track of one point or none is not remembered, so "last track" is cleared for it.
        if ((this.currentTrack != null) && (this.currentTrack.getTotalCount() > 1))
        {
          PropertyManager.getInstance().setProperty("last track", this.currentTrack.getFileName());
        }
        else
        {
          PropertyManager.getInstance().setProperty("last track", "");
        }
        if (this.routeTrack != null)
        {
          if (this.routeTrack.getTotalCount() > 1)
          {
            PropertyManager.getInstance().setProperty("last rtrack", this.routeTrack.getFileName());
          }
          else
          {
            PropertyManager.getInstance().setProperty("last rtrack", "");
          }

          // The route is cleared only on full shutdown. pauseApp keeps recording.
          if (stopActive)
          {
            clearRoute2();
          }
        }
        else
        {
          PropertyManager.getInstance().setProperty("last rtrack", "");
        }
        // Any state other than 3 counts as connected, the same test that isNavigating uses.
        if ((this.gpsManager != null) && (this.gpsManager.getState() != 3))
        {

          PropertyManager.getInstance().setProperty("gps connected", "true");
          if (stopActive)
          {
            this.gpsManager.disconnect();
          }

        }
        else
        {
          PropertyManager.getInstance().setProperty("gps connected", "false");
        }
        String lastMap=PropertyManager.getInstance().getProperty("last map");

        // With no view or no recorded map there is nothing to extend, so the method returns early.
        // shuttingDown stays true.
        if ((this.currentMapView == null) ||
          (lastMap == null) || lastMap.length()<=0)
        {
          return;
        }
        // Bit 0x10 of the position flags is the bit that navigateInternal refuses to open, so no
        // page index or location is stored for such a map.
        boolean isPOI = (this.currentMapView.getPosition() != null) &&
                        ((this.currentMapView.getPosition().flags & 0x10) != 0);

        // With no map open, "last map" is cleared so the next start does not reopen one.
        if (this.currentMapView.isOffRoute())
        {
          PropertyManager.getInstance().setProperty("last map", "");
          return;
        }
        if (!isPOI  && this.currentMapView.getLocation() != null)
        {
          lastMap = PropertyManager.getInstance().getProperty("last map");
          this.lastMapIndex = this.currentMapView.getCount();
          // Example: "last map" = "7" and getCount() = 3 gives "7_3". An entry that already holds
          // '_', such as "7_2", is left as it is.
          if ((lastMap != null) && (lastMap.indexOf('_') == -1) && (this.lastMapIndex > 0))
          {
            PropertyManager.getInstance().setProperty("last map", lastMap + '_' +
                                                  this.lastMapIndex);
          }
          // loadLastMap turns this text back into a Coordinate through new Coordinate(String).
          PropertyManager.getInstance().setProperty("last location", this.currentMapView.getLocation().toFormattedString(1));
        }
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      try
      {
        // With save=false all four keys are blanked, so the next start reopens no map, track or
        // route and does not reconnect GPS.
        PropertyManager.getInstance().setProperty("last map", "");
        PropertyManager.getInstance().setProperty("gps connected", "false");
        PropertyManager.getInstance().setProperty("last track", "");
        PropertyManager.getInstance().setProperty("last rtrack", "");
      }
      catch (Exception e){}
    }
  }

  public final void requestExit(boolean saveState)
  {
    // The flag is read by run on the executor thread, so the caller returns before shutdown
    // begins.
    this.exitRequested=saveState;
    TaskExecutor.execute(this);
  }

	/**
   * Returns a reference to the currently running MIDlet.
   */
  public final MIDlet getMidlet()
  {
    return this;
  }

  public final Vector getHistoryList()
  {
    // The list is created on first use and the same Vector is returned afterwards.
    if (this.pathList == null)
    {
      this.pathList = new Vector();
    }
    return this.pathList;
  }

  public final NavView getView()
  {
    return this.mapController;
  }

  public final NavState getRenderer()
  {
    return (NavState) this.currentMapView;
  }

  public final Navigator getNavigator()
  {
    return this;
  }

	/**
   * Returns a reference to applications menu entries.
   */
  public final Registry getRegistry()
  {
    return this.mainMenu;
  }

	/**
   * Creates a viewer for the MIDlet's properties.
   */
  public final Registry getSettings()
  {
    // Each call builds a fresh viewer. If reload throws, the error is logged and the viewer is
    // still returned.
    PropertyViewer mlm=new NavBrowserDefaultListener(this);
    try
    {
      mlm.reload();
    }
    catch (Exception e)
    {
      Log.logAndShowException("0045 Failed to create PropertyViewerMe!", e);
    }
    return mlm;
  }

  public final Registry getCache()
  {
    return this.mapButtonHandler;
  }

  public final Registry getHistory()
  {
    return this.mapNavigator;
  }

  public final Registry getPrefs()
  {
    return this.destinationNav;
  }

  public final RouteListener getTrackerListener()
  {
    return this.gpsManager;
  }

  public final TaskQueue getTaskQueue()
  {
    return PoiManager.getInstance();
  }

  public final Storage getStorage()
  {
    // Returns null before initMapState and after destroyApp, when mapController is null.
    if (this.mapController != null)
    {
      return this.mapController.messageBar;
    }
    return null;
  }

  public final int getMode()
  {
    return KeyBinding.count();
  }

  public final TreeItem getItem(int itemId)
  {
    return KeyBinding.findByCode(itemId);
  }

  public final TreeItem getItemAt(int index)
  {
    return KeyBinding.get(index);
  }

	/**
   * Returns the application property for the given key.
   */
  public final String resolveName(String property)
  {
    // "Net" is answered without a lookup. Other keys go to getAppProperty, which returns null for
    // a key the descriptor does not define, as initMapState's "SMS-Port" and "Model" checks
    // expect.
    if ("Net".equals(property))
    {
      return "Net";
    }
    return getAppProperty(property);
  }

	/**
   * Opens the given map, optionally at the given location.
   */
  private synchronized boolean navigateInternal(MapDescriptorBase currentMap, Coordinate newViewWorld, boolean fromNetwork, boolean withoutGps)
  {
    // This is synchronized, so loadLastMap and navigateTo cannot open maps concurrently. Maps with
    // flag 0x10 are refused, and "last map" is cleared so start-up does not retry them. Leaving a
    // MapScreenBase view returns to the default 2D view and re-registers mapController for GPS.
    // A format this code reads (map.mf versions up to 7); type carries the net/3D bits (8, 0x10).
    App.check(currentMap.version <= 7);


    if ((currentMap.flags & 0x10) != 0)
    {
      Dialogs.showInfo("Info - ", "3D Karten k\u00f6nne nicht direkt ge\u00f6ffnet werden.");
      PropertyManager.getInstance().setProperty("last map", "");
      return false;
    }
    if (fromNetwork)
    {
      // currentMapView is declared as RouteScreenView, so this test holds whenever a view exists,
      // and a network map is then refused with a notice.
      if (currentMapView instanceof RouteScreenView)
      {
        Dialogs.showInfo("Info - ", "Netz 3D Karte kommt in K\u00fcrze.");
        return false;
      }
    }
    else if ((currentMapView instanceof MapScreenBase))
    {
      // The view is unlocked before onExit, and the default view is entered only after
      // mapController is back on the GPS source.
      this.currentMapView.setLocked(false);
      this.currentMapView.onExit();
      this.currentMapView = this.defaultMapView;
      this.gpsManager.addListener(this.mapController);
      this.currentMapView.onEnter();
    }
    // The track handling below runs only when the view accepts the map. The map layer is shown in
    // either case.
    if (this.currentMapView.addWaypoint(currentMap, newViewWorld))
    {
      if (currentTrack!=null)
      {
        // The current track is kept only when it has more than two points and both its start and
        // its end lie inside the new map. Otherwise clearDestination drops it and re-enables the
        // destination entry.
        if(currentTrack.getTotalCount() > 2 && currentMapView.getPosition().containsPoint(currentTrack.getStartPoint())
           && currentMapView.getPosition().containsPoint(currentTrack.getEndPoint()))
        {
          // A packed track is drawn only when Track2 reports it as flagged or
          // SessionTimer.isAllowed(0) holds. loadLastMap and setCurrentTrack use the same check.
          if(currentTrack.isPacked())
          {
            Track2 condition=new Track2(this.currentTrack.getSourcePath());
            if(condition.isFlagged() || SessionTimer.isAllowed(0))
                currentMapView.setTrack(this.currentTrack);
          }
          else
          {
            currentMapView.setTrack(this.currentTrack);
          }
        }
        else
          clearDestination();
      }
      // The route, or the automatic track when no route is loaded, is passed to removeTrack on the
      // newly opened map.
      if (this.routeTrack != null)
        currentMapView.removeTrack(this.routeTrack);
      else if(this.pendingTrack != null)
        currentMapView.removeTrack(this.pendingTrack);
    }
    mapController.showLayer(currentMapView, false);
    // Only callers of openMapAt can set withoutGps. navigateTo always passes false.
    if (withoutGps)
      mapController.resetHoldCounter();
    if ((currentMap.flags & 0x10) == 0)
    {
      // Stored as the record id text ("7", "@12" for an atlas), the form loadLastMap parses.
      PropertyManager.getInstance().setProperty("last map", currentMap.getRecordIdText());
    }
    return true;
  }

  public final boolean navigateTo(MapDescriptorBase currentMap, Coordinate newViewWorld, boolean fromNetwork)
  {
    return navigateSafe(currentMap,newViewWorld,fromNetwork,false);
  }

  private boolean navigateSafe(MapDescriptorBase currentMap, Coordinate newViewWorld, boolean fromNetwork, boolean withoutGps)
  {
    // Any Exception from opening is logged with the map's nickName and turned into false, so
    // callers only see the result.
    try
    {
      return navigateInternal(currentMap, newViewWorld, fromNetwork, withoutGps);
    }
    catch (Exception e)
    {
      Log.logException("0002 \u00d6ffnen der Karte \"@\" fehlgeschlagen! " + currentMap.nickName, e);
    }
    return false;
  }

  public final void refresh()
  {
    // Closes the map: the route is cleared and toolbar item 2 is hidden. A MapScreenBase view
    // hands back to the default view, and mapController also stops receiving GPS in that case.
    this.currentMapView.clearRoute();
    this.mapController.getToolbar().hideItem(2, 1);
    if ((currentMapView instanceof MapScreenBase))
    {
      this.currentMapView.onExit();
      this.gpsManager.removeListener(this.mapController);
      this.currentMapView = this.defaultMapView;
      this.currentMapView.onEnter();
    }
    this.currentMapView.repaint();
    this.mapController.repaint();
  }

  public final synchronized void promptUpdate(boolean notify)
  {
    // The notify argument is not used. An UpdatePromptTask with true is always posted to the UI
    // thread.
    GuiMaster.runOnUiThread(new UpdatePromptTask(this, true));
  }

  private void loadLastMap()
  {
    try
    {
      String mapEntry = PropertyManager.getInstance().getProperty("last map");
      String tempProp2 = PropertyManager.getInstance().getProperty("last location");
      // The track is restored before the map, so navigateInternal can already keep or drop it for
      // the map that is opened.
      String lastTrack = PropertyManager.getInstance().getProperty("last track");

      if ((lastTrack != null) && (lastTrack.length() > 0))
      {
        try
        {
          // For a packed tour, the licence check uses the path cut just after ".pk": "route.pk/a"
          // gives "route.pk". Without the flag or SessionTimer permission no track is loaded.
          int t = lastTrack.indexOf(".pk");
          if (t > 0)
          {
            Track2 condition=new Track2(lastTrack.substring(0,t+3),"");
            if(condition.isFlagged() || SessionTimer.isAllowed(0))
              currentTrack = new Track(false, lastTrack, true);
            else
              currentTrack=null;

          }
          else if (FileTask.exists3(lastTrack))
          {
            currentTrack = new Track(false, lastTrack, true);
          }
          else
          {
            // track file no longer exists
            MapGuiLayer.setTrackMenuState(true);
          }
          // A restored track of more than one point disables "Zielpunkt setzen", matching what
          // setCurrentTrack does.
          if ((currentTrack != null) && (destinationNav != null) && (!currentTrack.isTrivial()))
          {
            destinationCmd.setEnabled(false);
            destinationNav.layoutItems();
          }
        }
        catch (Exception e)
        {
          // A track entry that fails to load is cleared, so it is not retried at the next start.
          try
          {
            PropertyManager.getInstance().setProperty("last track", "");
          }
          catch (Exception e1){}
        }
      }
      if (mapEntry != null && mapEntry.length() > 0)
      {
        boolean isAtlas=false;
        // Example: "@12_3" gives lastMapIndex 3 and the entry "@12". The '@' then marks an atlas
        // with key 12. A bad index is ignored, but a bad key makes parseInt throw into the outer
        // catch.
        int t = mapEntry.indexOf('_');
        if (t != -1)
        {
          try
          {
            this.lastMapIndex = Integer.parseInt(mapEntry.substring(t + 1));
          }
          catch (Exception e){}
          mapEntry = mapEntry.substring(0, t);
        }
        if (mapEntry.startsWith("@"))
        {
          isAtlas=true;
          mapEntry = mapEntry.substring(1, mapEntry.length());
        }
        MapDescriptorBase mapToLoad;
        int mapKey=Integer.parseInt(mapEntry);

        if (isAtlas)
        {
          // The atlas is linked to the maps that loadDescriptors(1, -1) returns, indexed by
          // MapDescriptor3.indexByKey.
          MapAtlas atlas= (MapAtlas)
            MapDescriptorBase.loadDescriptors(2, mapKey)[0];
          if (atlas != null)
          {
             t=1;
              atlas.linkMaps(MapDescriptor3.indexByKey(MapDescriptorBase.loadDescriptors(1, -1)));
          }
          mapToLoad = atlas;
        }
        else
        {
          mapToLoad = MapDescriptorBase.loadDescriptors(1, mapKey)[0];
        }
        // A key without a stored record gives [null]; it ends in the outer catch as well.
        if (mapToLoad == null) throw new Exception("no map with key " + mapKey);
        if (mapToLoad != null)
        {
          // Restoring the position needs "last location". A lastLocation inside the map wins over
          // the saved text, and with no saved text the map opens without a target position.
          if (tempProp2 != null && tempProp2.length() > 0)
          {
            Coordinate lastUserLocation;
            if ((lastUserLocation = currentMapView.getLocation()) != null)
            {
              lastLocation = lastUserLocation;
            }
            // The saved page must be set before navigateInternal opens the atlas.
            if ((mapToLoad instanceof MapAtlas) && (this.lastMapIndex > 0))
            {
              ((MapAtlas) mapToLoad).setIndex(this.lastMapIndex);
            }
            navigateInternal(mapToLoad, lastLocation != null && mapToLoad.containsPoint(lastLocation)?lastLocation:new Coordinate(tempProp2),false,false);
          }
          else
          {
            navigateInternal(mapToLoad,(Coordinate)null,false,false);
          }

          // Sends the same event 1 that setCurrentTrack sends for a newly shown track.
          if (currentTrack != null)
            App.dispatch(1, currentTrack);
        }
      }
    }
    catch (Exception e)
    {
      // On any failure the map list is marked for reload and "last map" is blanked, so the next
      // start does not fail on the same entry.
      MapListScreen.reloadPending = true;
      try
      {
        PropertyManager.getInstance().setProperty("last map", "");
      }
      catch (Exception e1) {}
      e.printStackTrace();
      Log.logException("load last map failed!",e);

    }
  }

  public final void scheduleGpsStart()
  {
    // The connection runs on the executor through GpsReconnectTask2, not on the caller's thread.
    TaskExecutor.execute(new GpsReconnectTask2(this), 123);
  }

  public final boolean isNavigating()
  {
    // GPS state 3 is treated as disconnected here, in saveState and in attach. Any other state
    // counts as navigating.
    if ((this.gpsManager != null) && (3 != this.gpsManager.getState()))
    {
      return true;
    }
    return false;
  }

  public final boolean isPaused()
  {
    if ((this.gpsManager != null) && (1 == this.gpsManager.getState()))
    {
      return true;
    }
    return false;
  }

  public final void stop()
  {
    // gpsManager must already exist. The icon and property updates after the disconnect may fail
    // silently.
    this.gpsManager.disconnect();
    try
    {
      MapGuiLayer.positionIcon.setState(2);
      PropertyManager.getInstance().setProperty("gps connected", "false");
    }
    catch (Exception e) {}
  }

  private void startGps()
  {
    String lastGPS;
    // Nothing happens before both the view and the GPS source exist. Otherwise mapController is
    // registered, and a connection is scheduled if the last session was connected or the source
    // connects automatically.
    if ((this.currentMapView != null) && (this.gpsManager != null))
    {
      this.gpsManager.addListener(this.mapController);
      if (((lastGPS = PropertyManager.getInstance().getProperty("gps connected")) != null) &&
        (lastGPS.equals("true")))
      {
        scheduleGpsStart();
      }
      else if (this.gpsManager.isAutoConnect())
      {
        scheduleGpsStart();
      }
    }
  }

  public final void openTrackIfNeeded()
  {
    // A reconnect is scheduled only for source type 2 while GPS is in state 3.
    if ((this.mapController != null) && (this.gpsManager != null) &&
        (GpsSource.getSourceType() == 2) && (3 == this.gpsManager.getState()))
    {
      TaskExecutor.execute(new GpsReconnectTask2(this), 123);
    }
  }

  public final void onSettingChanged(String key)
  {
    boolean booleanValue;
    // This is the listener of the "sync PIM" property defined in initMapState. Only switching that
    // setting to true starts a PimSaveTask; other keys and false are ignored.
    if (key.equals("sync PIM") && (booleanValue = PropertyManager.getInstance().getPropertyBoolean(key)))
    {
      TaskExecutor.execute(new PimSaveTask(this, key));
    }
  }

  protected void startApp()
  {
    // Until initLayout clears loading, lifecycle calls do nothing.
    if (this.loading)
    {
      return;
    }
    // On a first start whose splash is not yet visible, the splash only restarts painting. In
    // every other case, including every resume, startUp runs.
    if ((this.splashCanvas == null) || (this.splashCanvas.isShown()) || (!firstRun))
    {
      startUp();
    }
    else
    {
      this.splashCanvas.restartPaint();
    }
  }

  public final boolean checkCapabilities()
  {
    // Each check appends a line to the error buffer. All three APIs must be present for
    // capabilitiesOk to be true.
    this.errorBuffer = new StringBuffer();
    StringBuffer errorBuffer;
    if ((errorBuffer = this.errorBuffer) != null)
    {
      boolean hasBluetooth;
      boolean hasFileConnection;
      boolean hasMessaging;
      if ((!(hasBluetooth = App.classExists("javax.bluetooth.UUID"))))
      {
        errorBuffer.append("Bluetooth API fehlt!\n");
      }
      if ((!(hasFileConnection = App.classExists("javax.microedition.io.file.FileConnection"))))
      {
        errorBuffer.append("File API fehlt!\n");
      }
      if ((!(hasMessaging = App.classExists("javax.wireless.messaging.MessageConnection"))))
      {
        errorBuffer.append("SMS API fehlt!\n");
      }
      this.capabilitiesOk = (hasBluetooth && hasFileConnection && hasMessaging);
    }
    errorStep = 6;
    this.permissionsGranted = checkPermissions();
    errorStep = 7;

    // The checks are reported in a fixed order: constructor failure first, then missing APIs, then
    // permissions. Each returns false after its dialog, so only the first problem is shown.
    if (this.startupError != null)
    {
      Dialogs.showAlert("Fehler", "0003 geo@nav NavBrowser konnte nicht erzeugt werden! " +
                        errorStep + " " + this.startupError, (GuiMaster.getDisplayHolder()).currentScreen, false, false);
      return false;
    }
    errorStep = 124;
    if (!this.capabilitiesOk)
    {
      Dialogs.showAlert("Fehler", "0122 Dein Telefon unterst\u00fctzt nicht alle erofderlichen Java APIs!\n" +
                        "JSR75,JSR82,JSR120(205), tut uns leid.", (GuiMaster.getDisplayHolder()).currentScreen, false, false);

      return false;
    }
    errorStep = 125;
    if (!this.permissionsGranted)
    {
      Dialogs.showNextAlert("Wichtig", "Bitte alle Programm-Rechte auf 'Immer erlauben' setzen! " +
                            "Falls dies nicht m\u00f6glich ist, m\u00fcssen die Rechte vor dem Programm-Start gesetzt werden " +
                            "(Hinweise dazu findest Du unter www.geonav.example/rights.shtml).", new MainCommandListener(this));
      return false;
    }
    return true;
  }

  private void startUp()
  {
    // A resume after AppResetTask may find no display holder, so the display is attached again.
    if (GuiMaster.getDisplayHolder() == null)
    {
      this.display = Display.getDisplay(this);
      GuiMaster.attachDisplay(this.display);
    }
    if (this.firstRun)
    {
      this.firstRun = false;

      locationSearchCmd = new MenuItem(MenuItem.loadIconIfLarge("lsearch.png"), "Ortsuche", null);
      searchResultCmd = new MenuItem(MenuItem.loadIconIfLarge("search_res.png"), "Suchergebnis", null);
      gpsCmd = new MenuItem(MenuItem.loadIconIfLarge("gps.png"), "Gps", null);
      mapCmd = new MenuItem(MenuItem.loadIconIfLarge("l_map.png"), "Karten", null);
      positionCmd = new MenuItem(MenuItem.loadIconIfLarge("e_gps.png"), "Position", null);
      trackCmd = new MenuItem(MenuItem.loadIconIfLarge("file.png"), "Track Verwaltung", null);
      nmsCmd = new MenuItem(MenuItem.loadIconIfLarge("a_nms.png"), "NMS Verwaltung", null);
      settingsCmd = new MenuItem(MenuItem.loadIconIfLarge("e_prop.png"), "Einstellungen", null);
      aboutCmd = new MenuItem(null, "\u00dcber geo@nav", null);
      destinationCmd = new MenuItem(MenuItem.loadIconIfLarge("zielpunkt_set.png"), "Zielpunkt setzen", new Integer(-1));
      exitCmd = new MenuItem(MenuItem.loadIconIfLarge("exit.png"), "Exit", null);
      // Storage selection continues the start-up: it leads to initMapState directly or through the
      // dialogs it shows.
      selectStorage(false,false);
    }
    else
    {
      // On resume shuttingDown is cleared, so the next pause or exit saves again. The screen that
      // was showing comes back, or the map canvas if none was recorded.
      this.shuttingDown = false;
      ScreenManager screens;
      if ((screens = GuiMaster.getDisplayHolder()).currentScreen != null)
      {
        GuiMaster.getDisplayHolder().setScreen((screens = GuiMaster.getDisplayHolder()).currentScreen);
      }
      else if (this.mapController != null)
      {
        GuiMaster.getDisplayHolder().setScreen(this.mapController.getCanvas());
      }
      try
      {
        startGps();
      }
      catch (Exception ex)
      {
        Log.logException(" GPSStart_err:", ex);
      }
    }
  }

  /**
   * The two flags let a later call skip the directory check in initAppDirectory and the low-space
   * warning.
   */
  public final void selectStorage(boolean skipDirectoryCheck, boolean ignoreSpaceWarning)
  {

    try
    {


      // A new resolver is made only when no AppDirectory exists yet. When its default path is
      // missing and several roots exist, the user picks one and StorageRootListener continues from
      // there.
      if(AppDirectory.getInstance()==null)
      {
        storage=new NavBrowserDirectoryResolver();



        String defPath;
        if(!AppDirectory.fileExists(defPath=storage.getAppPath()))
        {
          StorageRoot[] roots;
          if((roots=AppDirectory.getRoots()).length>1)
          {
            String[] strings=new String[roots.length];

            for(int i=0;i<strings.length;i++)
            {
              // Sizes of one billion bytes or more get a whole-GB prefix: 2500000000 shows as
              // "(2GB) " followed by the path.
              if(roots[i].size>=(1000000*1000))
              {
                strings[i]="("+(roots[i].size/(1000000*1000))+"GB) "+roots[i].path;
              }
              else
              {
                strings[i]=roots[i].path;
              }

            }
            StorageRootListener dr= new StorageRootListener(this,roots); //callback
            Dialogs.showListForm("Karten Verzeichnis w\u00e4hlen",strings,dr,IconLoader.loadIcon("directory.png"));
            return;
          }
        }        
      }
      else
        storage=(NavBrowserDirectoryResolver)AppDirectory.getInstance();
      // When no directory can be set up, the user must confirm writing to internal memory.
      // NavigateCommandListener handles the answer and start-up stops here for now.
      if(!storage.initAppDirectory(skipDirectoryCheck))
      {
        Alert alert = new Alert("Speicherkarte",
                                "Es wurde keine externe Speicherkarte gefunden. " +
                                "Bei 'OK' werden die Daten auf den internen" +
                                "(kleinen) Speicher geschrieben.", null, AlertType.CONFIRMATION);

        alert.addCommand(new Command("Abbrechen", Command.EXIT, 1));
        alert.addCommand(new Command("OK", Command.ITEM, 2));
        alert.setCommandListener(new NavigateCommandListener(this));
        alert.setTimeout(Alert.FOREVER);
        ScreenManager screens;
        GuiMaster.getDisplayHolder().showAlert(alert, (screens = GuiMaster.getDisplayHolder()).currentScreen);
        return;
      }
      boolean showLowSpaceWarning=false;
      try
      {
        if(ignoreSpaceWarning)
          showLowSpaceWarning=false;
        else
        {
          // Less than 32000000 bytes free triggers the warning. A failure while querying space is
          // ignored and shows no warning.
          long space=BtServiceLocator.getAvailableSize(storage.getAppPath());

          showLowSpaceWarning=(space<32000000L);
        }

      }
      catch (Throwable e)
      {
      }
      if(showLowSpaceWarning)
      {
        Alert alert = new Alert("Sehr wenig Speicher auf Speicherkarte frei!",
                                "Eventuell eine net. Karte oder nicht ben\u00f6tigte Daten l\u00f6schen.", null,
                                AlertType.CONFIRMATION);

        alert.addCommand(new Command("Exit", Command.EXIT, 1));
        alert.addCommand(new Command("Ignorieren", Command.ITEM, 2));
        alert.setCommandListener(new BackCommandListener(this));
        alert.setTimeout(Alert.FOREVER);
        ScreenManager screens;
        GuiMaster.getDisplayHolder().showAlert(alert, (screens = GuiMaster.getDisplayHolder()).currentScreen);
        return;
      }
      // A missing navbr.info is taken as a first start, so the usage terms are shown.
      // UpdateCommandListener handles "Zustimmen" and "Ablehnen".
      if (!AppDirectory.fileExists(storage.getAppPath() + "navbr.info"))
      {

        try
        {
          InputStream eula;

          if ((eula = this.getClass().getResourceAsStream("/nutz.txt")) == null)
          {
            // Without the terms resource the app exits, and requestExit(false) blanks the saved
            // session keys.
            App.host.requestExit(false);
          }
          else
          {
            StringBuffer eulaText = new StringBuffer();
            LineReader lineReader = new LineReader(eula);
            SplashScreen canvas=this.splashCanvas;

            String line;
            Form form = new Form("Nutzungsbedingungen");
            try
            {
              while ((line = lineReader.readLine()) != null)
              {
                eulaText.append(line + "\n");
              }
            }
            finally
            {
              eula.close();
            }
            if (eulaText.length() > 0)
            {
              StringItem eulaItem = new StringItem(null, eulaText.toString());
              // Devices without pointer input get the small plain font for the long text.
              if (!this.splashCanvas.hasPointerEvents())
              {
                eulaItem.setFont(GuiMaster.fontSmallPlain);
              }
              form.append(eulaItem);
            }


            form.addCommand(new Command("Ablehnen", Command.EXIT, 1));
            form.addCommand(new Command("Zustimmen", Command.ITEM, 2));
            form.setCommandListener(new UpdateCommandListener(this,canvas));
            GuiMaster.getDisplayHolder().setScreen(form);
          }
        }
        catch (Exception e)
        {
          Dialogs.showAlert("Fehler", "Nutzungsbedingungen\n" + e + "\nStackTrace:\n" + Log.describeThrowable(e),
                            (GuiMaster.getDisplayHolder()).currentScreen, false, false);
        }
      }
      else
      {
        boolean newVersion = false;
        String oldVersion;
        try
        {
          oldVersion = PropertyManager.getInstance().getProperty("version");
          // "1.3".substring(0, 3) is "1.3". A stored "1.2.5" or no stored value counts as a new
          // version: "version" becomes "1.3" and "update" goes up by one, for example from 0 to 1.
          String newMajor = "1.3".substring(0, 3);
          if ((oldVersion == null) || (!oldVersion.startsWith(newMajor)))
          {
            PropertyManager.getInstance().setProperty("version","1.3");
            int updates;
            updates=PropertyManager.getInstance().getPropertyInt2("update");
            updates++;
            PropertyManager.getInstance().setProperty("update", String.valueOf(updates));
            newVersion = true;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        if (newVersion)
        {
          SessionTimer.reset();
        }
        // After an update with the start dialog enabled, the last map is not reopened and the map
        // management screen opens instead.
        if (newVersion && App.isStartDialogEnabled())
        {
          initMapState(false);
          showStartDialog(true, true);
        }
        else
        {
          initMapState(true);
        }
      }
    }

    catch (Throwable throwable)
    {
      // Any Throwable during storage selection ends in a dialog showing its message.
      Dialogs.showBackDialog("Fehler",throwable.getMessage());
    }
  }

  /**
   * Sets up the application and, if requested, reopens the last map.
   */
  public final void initMapState(boolean loadMap)
  {
    try
    {
      errorStep=100;

      // These four keys hold the session state that saveState writes and loadLastMap and
      // initMapState read.
      PropertyManager.getInstance().defineProperty("last map", null,
                                               new PropertyInfo(0, 1, 4, "Speichert die zuletzt ge\u00f6ffnete Karte."));
      errorStep=101;
      PropertyManager.getInstance().defineProperty("last location", null,
                                               new PropertyInfo(0, 1, 4, "Speichert die letzte Position"));

      PropertyManager.getInstance().defineProperty("last track", null,
                                               new PropertyInfo(0, 1, 4));
      PropertyManager.getInstance().defineProperty("last rtrack", null,
                                               new PropertyInfo(0, 1, 4));
      errorStep = 102;

      PropertyManager.getInstance().defineProperty("use NMS", DeviceInfo.getInstance().trueValue,
                                               new PropertyInfo(32, 2, 2, null, null, "NMS verwenden"));

      PropertyManager.getInstance().defineProperty("use PIM", "true",
                                       new PropertyInfo(32, 2, 2, null, null, "Eigene Kontakte verwenden"));

      PropertyManager.getInstance().defineProperty("sync PIM", "false",
                                   new PropertyInfo(32,2, 2,"Eigene Kontakte synchronisieren",null,this,"Eigene Kontakte synchronisieren"));


      errorStep = 103;


      PropertyManager.getInstance().defineProperty("Nmea Log", "",
                                               new PropertyInfo(8, 2, 0, "", null, this.nmeaLogListener));


      errorStep = 104;

      // NMS and PIM use come from the stored settings. The SMS-Port check below can still switch
      // NMS off.
      this.nmsEnabled = "true".equals(PropertyManager.getInstance().getProperty("use NMS"));
      boolean usePim = "true".equals(PropertyManager.getInstance().getProperty("use PIM"));
      instance = this;
      errorStep = 106;
      Log.setLogFile(this.storage.getAppPath() + "navlog.txt");
      errorStep = 107;
      // Applies the stored "Nmea Log" value once, since the listener would otherwise only react to
      // later changes.
      nmeaLogListener.onSettingChanged("Nmea Log");
      errorStep = 108;
      this.shuttingDown = false;
      errorStep = 109;
      this.gpsManager = GpsSource.getInstance();
      errorStep = 110;

        errorStep = 111;
        NavBrowser context=this;
        errorStep = 301;
        // The application-directory property and the others below are registered only once per
        // instance, even if initMapState runs again.
        if(!context.appDirInitialized)
        {
          PropertyManager.getInstance().defineProperty("app","",
                                         new PropertyInfo(2048, 1, 28,"Anwendungs Verzeichnis", null, "Geonav-Verzeichnis", new FormHelper(context)));
          errorStep=302;
          TrackManager.registerProperties();
          errorStep=303;
          GpsReaderFactory.registerProperty();
          errorStep=304;
          errorStep=305;
          LicenseManager.registerProperties();
          errorStep=306;
          context.appDirInitialized=true;
          errorStep=307;
        }
        errorStep=112;
        GuiMaster.getInstance().initSettings();
        errorStep=113;
        // The default 2D view is created, shown and entered before the menus, which are attached
        // to this controller's toolbar.
        this.mapController = new MapGuiLayer();
        this.defaultMapView = new MapLayer2D(this.mapController);
        this.currentMapView = this.defaultMapView;
        this.mapController.showLayer(this.currentMapView, false);
        this.mapController.checkSdkVersion();
        this.currentMapView.onEnter();
        errorStep=114;
        NavBrowser context2=this;
        ScrollableItemList list = new NavBrowserEventForwarder(context2);
        context2.mainMenu = list;
        list.setLabel(true, ListStyle.getDefault());
        list.insertItem(positionCmd, 0);
        list.insertItem(mapCmd, 0);
        list.insertItem(gpsCmd, 0);
        list.insertItem(settingsCmd, 0);
        // The Exit entry is added only when the device info lacks flag 1024.
        if (!DeviceInfo.getInstance().hasFlag(1024))
	        list.insertItem(exitCmd, 0);
        MainMenu menu;
        (menu = context2.mapController.getToolbar()).menuItem.setList(list);
        context2.mapNavigator = new TrackMenuHandler(context2);
        context2.mapNavigator.insertItem(trackCmd, 0);
        context2.mapController.populateMenu(context2.mapNavigator);
        context2.mapButtonHandler = new NavBrowserEventForwarder(context2);
        context2.mapButtonHandler.add(locationSearchCmd);
        context2.mapButtonHandler.layoutItems();
        (menu = context2.mapController.getToolbar()).searchItem.setList(context2.mapButtonHandler);
        context2.destinationNav = new NavBrowserSecondaryForwarder(context2);
        context2.destinationNav.add(destinationCmd);
        (menu = context2.mapController.getToolbar()).waypointItem.setList(context2.destinationNav);
        context2.mapController.selectItem(-1);
        errorStep=116;
        String port;
        // A missing SMS-Port means port "7500". "-1" turns NMS off for this run and in the
        // settings, and "0" stores "use NMS" as false; either way no ConnectionHandler is created.
        if ((port = getAppProperty("SMS-Port")) == null)
        {
          port = "7500";
        }
        else if (port.equals("-1"))
        {
          this.nmsEnabled=false;
          PropertyManager.getInstance().setProperty("use NMS", "false");
        }
        errorStep=117;
        if (port.equals("0"))
        {
          errorStep=118;
          PropertyManager.getInstance().setProperty("use NMS", "false");
          errorStep=119;
        }
        else if (this.nmsEnabled)
        {
          errorStep=120;
          App.host.translate("nms");
          try
          {
            // If creating the service or its handlers throws, "use NMS" is stored as false and
            // start-up goes on without NMS.
            this.nmsService = new ConnectionHandler(this, port, this);
            errorStep=121;
            new NavEventHandler(this);
            new BrowserCallbacks(this);
            // The MENU page's row for that list (the NMS page's "NMS Verwaltung" opens NavEventHandler's).
            this.mainMenu.insertItem(nmsCmd, 0);
            errorStep=122;
            NmsMessage.setContactsEnabled(usePim);
          }
          catch (Exception e2)
          {
            PropertyManager.getInstance().setProperty("use NMS", "false");
            Log.logException("NMS Err", e2);
          }
        }
        errorStep=123;
        errorStep=127;
        DeviceInfoWriter writer;
        int navbrInfoVersion=6;
        if ((writer = new DeviceInfoWriter()) != null)
        {
          String root = App.host.translate("app");
          String fileName = root + "navbr.info";
          int infoVersion;
          // navbr.info is rewritten in the background when the stored "navbr.info version" is not
          // 6 or the file is missing.
          if (((infoVersion = PropertyManager.getInstance().getPropertyInt2("navbr.info version")) != navbrInfoVersion) ||
              (!AppDirectory.fileExists(fileName)))
          {
            TaskExecutor.execute(new DeviceInfoStreamWriter(writer, fileName, 3));
          }
        }
        errorStep=130;
        LicenseManager.getInstance().loadLicenseFile();
        String phoneModel = App.host.resolveName("Model");
        // Models whose name contains "5690" also request preinstalled licences.
        if (phoneModel != null)
        {
          if(phoneModel.indexOf("5690")!=-1)
          {
            LicenseManager.getInstance().requestPreinstalledLicenses("samsung1");
          }
        }

      SessionTimer.start();
      App.updateFeatures(false);

      errorStep=152;
      // The last map and GPS are restored only on a normal start, not after a version update that
      // shows the start dialog.
      if (loadMap)
      {
        loadLastMap();
        startGps();
      }
      errorStep=153;

      // The numbers are the key-binding codes that getItem looks up through KeyBinding.findByCode.
      this.gpsToggleCommand = new KeyBinding(this, 3, "GPS ein/aus", "Trennt die GPS Verbindung wenn verbunden und umgekehrt");
      this.mapToggleCommand = new KeyBinding(this, 4, "Karte ein/aus", "Schlie\u00dft die Karte wenn ge\u00f6ffnet und umgekehrt");
      this.locationSearchCommand = new KeyBinding(this, 5, "Ortsuche", "Ortsuche");
      this.resetTrackCommand = new KeyBinding(this, 7, "Spur zur\u00fccksetzen", "Spur zur\u00fccksetzen");
      this.addWaypointCommand = new KeyBinding(this, 11, "Wegpunkt hinzuf\u00fcgen", "Wegpunkt hinzuf\u00fcgen");

      NavContext context4=this;
      App.host=this;
      context4.getAppId();
      new KeyAssignFeature("KeyAssign", true);
      new LiveTrackingFeature("Live Tracking", false);
      new PoiFeature(TrackSearch.getName(), GuiMaster.hasPointerEvents);
      new TrackStatisticFeature("TrackStatistic", true);
      new RouteFeature("Wegpunkte", true);
      new PcConnectFeature(PcConnectModule.getName(),false);

      // The key assignment is loaded after the key bindings exist, so it can refer to them.
      this.mapController.loadKeyAssignment();
      GuiMaster.getDisplayHolder().setScreen(this.mapController);
      try
      {
        // A failing NMS connection is not shown to the user. It only stores "use NMS" as false.
        if (nmsService != null)
          nmsService.openConnection();
      }
      catch (Exception e)
      {
        PropertyManager.getInstance().setProperty("use NMS", "false");
      }
      boolean connectionRetry = true;
      String lastRTrack;
      // A saved route with at least one point becomes the route again. Otherwise connectionRetry
      // stays true and clearRoute2 starts a fresh automatic track, so GPS positions are always
      // recorded somewhere.
      if ((this.routeTrack == null) && ((lastRTrack = PropertyManager.getInstance().getProperty("last rtrack")) != null) && (lastRTrack.length() > 0))
      {
        try
        {
          Track routePoi;
          if ((routePoi = new Track(true, lastRTrack, false)).getTotalCount() > 0)
          {
            routePoi.load();
            setRouteTrack(routePoi,false);
            connectionRetry = false;
          }
        }
        catch (Exception e){}
      }
      if (connectionRetry)
      {
        clearRoute2();
      }
    }
    catch (Throwable e)
    {
      // errorStep shows how far start-up got. For example, a failure inside GpsSource.getInstance
      // reports errId:109, because 110 is set only after it returns.
      Dialogs.showAlert("Fehler", "0004 geo@nav Start fehlgeschlagen! "+ e.getMessage() +
                        " (errId:" + errorStep + ")",
                        (GuiMaster.getDisplayHolder()).currentScreen, false, false);
      Log.logException("0004 geo@nav Start fehlgeschlagen! errId:" + errorStep, e);
      e.printStackTrace();
      return;
    }
    ScreenManager screens;
    // The NMS list stays on screen if it is showing. Otherwise the map canvas is shown.
    if (!((screens = GuiMaster.getDisplayHolder()).currentScreen instanceof NmsListScreen))
    {
      GuiMaster.getDisplayHolder().setScreen(this.mapController.getCanvas());
    }
  }



  public final int getAppId()
  {
    return 31;
  }

  /**
   * The entry is re-enabled only when the cleared track had more than one point, as in setCurrentTrack.
   * The label is always reset to "Zielpunkt setzen".
   */
  public final synchronized void clearDestination()
  {
    if ((this.currentTrack != null) && (!this.currentTrack.isTrivial()) && (this.destinationNav != null))
    {
      destinationCmd.setEnabled(true);
      this.destinationNav.layoutItems();
    }
    this.currentTrack = null;
    // Sends event 2 with null, because currentTrack has just been cleared.
    App.dispatch(2, this.currentTrack);
    if (this.defaultMapView != null)
    {
      this.defaultMapView.setTrack(null);
      this.defaultMapView.applyOverlay(null, false);
    }
    updateDestinationCommand(true);
  }

  public final void openTrackGuiOther()
  {
    try
    {
      // All three track dialogs come from the lazily created TrackManager. Failures are only
      // logged.
      getTrackGui().selectLoad();
    }
    catch (Exception e)
    {
      Log.logException("openTrackGuiApp", e);
    }
  }

  public final void openTrackGuiMain()
  {
    try
    {
      getTrackGui().selectNew();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.logException("openTrackGuiApp", e);
    }
  }

  public final void reopenTrackGui()
  {
    try
    {
      getTrackGui().selectOpen();
    }
    catch (Exception e)
    {
      Log.logException("reopenTrackGuiApp", e);
    }
  }

  public final void setCurrentTrack(Track track)
  {
    TrackPoint trackPoi = null;
    // Null clears only the track and the view, without re-enabling the destination entry or
    // sending an event, unlike clearDestination.
    if (track == null)
    {
      this.currentTrack = null;
      this.currentMapView.setTrack(null);
      return;
    }
    this.currentTrack = track;
    // The overlay point is the track's startPoint if set, else its first extra point, else its
    // first point. startPoint is cleared after use, so it applies only once.
    if (track.startPoint != null)
    {
      trackPoi = track.startPoint;
    }
    else if (track.getExtraCount() > 0)
    {
      trackPoi = track.getFirstExtra(0);
    }
    else if (track.getPointCount() > 0)
    {
      trackPoi = track.getPoint(0);
    }
    track.startPoint = null;
    String docUrl;
    boolean refresh=true;
    // With a document, the licence check decides between drawing the track and only setting its
    // projection. refresh is then set to false so the track is not drawn a second time below.
    if ((docUrl = track.getDocumentPath()) != null)
    {
      try
      {
        Track2 condition=new Track2(this.currentTrack.getSourcePath());
        if(condition.isFlagged() || SessionTimer.isAllowed(0))
          refresh=true;
        else
          refresh=false;

        if(refresh)
          this.currentMapView.setTrack(this.currentTrack);
        else
          this.currentTrack.setProjection(this.currentMapView.getPosition());

        refresh=false;

        SearchOptions.getActivityIcon(track.lastIndex);
        SearchOptions.getActivityName(track.lastIndex);
        int viewerFlags = 0;
        DocViewer.open(docUrl,viewerFlags);

      }
      catch (Exception e)
      {
        Log.logException("0149 Track Dokument \u00f6ffnen fehlgeschlagen!", e);
      }
    }
    if(refresh)
      this.currentMapView.setTrack(this.currentTrack);
    this.currentMapView.applyOverlay(trackPoi, true);
    // A track of more than one point disables "Zielpunkt setzen" until clearDestination re-enables it.
    if (!track.isTrivial())
    {
      destinationCmd.setEnabled(false);
      destinationNav.layoutItems();
    }
    App.dispatch(1, track);
  }

  public final Track getCurrentTrack()
  {
    return this.currentTrack;
  }

  public final Track getRouteTrack()
  {
    return this.routeTrack;
  }

  public final void showRoute()
  {
    // With a route and its recorder, recording resumes by listening to GPS again. Otherwise the
    // track load dialog opens.
    if ((this.routeTrack != null) && (this.routeLocation != null))
    {
      this.gpsManager.addListener(this.routeLocation);
    }
    else
    {
      getTrackGui().selectLoad();
    }
  }

  public final void setRouteTrack(Track newTrack,boolean saveRouteTrack)
  {
    // When saveRouteTrack is true, the points of the automatic track are copied into the new route
    // before that track is dropped.
    if (saveRouteTrack && this.pendingTrack!=null)
    {
      Track.copyPoints(this.pendingTrack, newTrack);
    }
    this.pendingTrack=null;
    if (this.routeTrack!=newTrack)
    {
      // A different previous route is closed first. clearTrackSelection(false) sets routeTrack to
      // null, and the new track is assigned after it.
      if(this.routeTrack!=null)
        clearTrackSelection(false);

      this.routeTrack = newTrack;
    }
    if (newTrack!=null)
    {
      this.routeTrack.setAutoSave(true);
      // The old recorder is removed before the new one is added, so only one route recorder
      // listens to GPS.
      if (this.routeLocation != null)
        this.gpsManager.removeListener(this.routeLocation);
      this.routeLocation = newTrack.getRecorder();
      this.gpsManager.addListener(this.routeLocation);
    }
    this.currentMapView.removeTrack(newTrack);
    App.dispatch(3, newTrack);
    // The track menu state is set to false only for a route with a file name. A null or unnamed
    // track sets it to true.
    if ((newTrack != null) && (newTrack.getFileName() != null))
    {
      MapGuiLayer.setTrackMenuState(false);
    }
    else
    {
      MapGuiLayer.setTrackMenuState(true);
    }
  }

  public final void hideRoute()
  {
    if ((this.routeTrack != null) && (this.routeLocation != null))
    {
      // The route stays loaded, so showRoute can attach the recorder again. Only a file-backed
      // route is saved.
      this.gpsManager.removeListener(this.routeLocation);
      if (this.routeTrack.getFileName() != null)
        this.routeTrack.saveAsync();
    }
  }

  public final void clearRoute2()
  {
    MapGuiLayer.setTrackMenuState(true);
    App.dispatch(4, null);
    clearTrackSelection(true);
  }

  private void clearTrackSelection(boolean clearAll)
  {
    // Trace for clearAll=true: the recorder is removed and the route closed. setRouteTrack then
    // registers the new automatic track's recorder with GPS, pendingTrack becomes that track, and
    // routeTrack ends as null while its recorder keeps listening.
    if(this.routeLocation!=null)
    {
      this.gpsManager.removeListener(this.routeLocation);
      this.routeLocation=null;
    }
    if ((this.routeTrack != null) && (this.routeTrack.getFileName() != null))
    {
      this.routeTrack.close();
    }
    if (clearAll)
    {
      Track newTrack=Track.createAutoTrack();
      setRouteTrack(newTrack,false);
      this.pendingTrack=newTrack;
    }
    else
      this.pendingTrack=null;

    this.routeTrack = null;
  }

  private void updateDestinationCommand(boolean set)
  {
    // true offers setting a destination, and false offers deleting it. onCommand decides from the
    // resulting label.
    if(set)
    {
      destinationCmd.setIcon(MenuItem.loadIconIfLarge("zielpunkt_set.png"));
      destinationCmd.setText("Zielpunkt setzen");
    }
    else
    {
      destinationCmd.setIcon(MenuItem.loadIconIfLarge("zielpunkt_remove.png"));
      destinationCmd.setText("Zielpunkt l\u00f6schen");
    }
    this.destinationNav.layoutItems();
  }

  public final void stopTrack()
  {
    // A tour (.pk) is not edited, as it may not be saved; a new one-point route enters the edit mode.
    if ((this.currentTrack != null) && (!this.currentTrack.isPacked()))
    {
      this.currentMapView.addTrack(this.currentTrack);
    }
  }

  public final TrackManager getTrackGui()
  {
    if (this.trackGuiApp == null)
    {
      // Needs instance to be set, since it is passed on to the adapter.
      this.trackGuiApp = new TrackDialogAdapter(this, this.appCache, instance);
    }
    return this.trackGuiApp;
  }

  public final void showStartDialog(boolean isInitial, boolean reloadPreviousMap)
  {
    // An existing map list is reused: when not initial and reloadPreviousMap is set, it is
    // refiltered around the current location and resumed. In every case with a screen already
    // present, no new opener starts.
    if (this.trackGuiHandler != null)
    {
      if ((!isInitial) && (reloadPreviousMap))
      {
        this.trackGuiHandler.setFilter(this.currentMapView == null ? null : this.currentMapView.getLocation());
        this.trackGuiHandler.refreshFilteredList();
        this.trackGuiHandler.onResume();
      }
      return;
    }
    TaskExecutor.execute(new MapManagementOpener(this, isInitial, reloadPreviousMap));
  }

  public final void onCommand(Object cmd)
  {
    // Commands are matched by identity against the static menu items. A command that matches none,
    // or that misses its precondition, falls through to the end with no effect.
    if (cmd == mapCmd)
    {
      showStartDialog(false, true);
      return;
    }
    if (cmd == positionCmd)
    {
      if (this.currentMapView != null)
      {
        // Without an open map only a notice is shown. Otherwise tracking is toggled, and GPS is
        // connected if it is not already.
        if (this.currentMapView.isOffRoute())
        {
          Dialogs.showConfirm("Position", "Keine Karte f\u00fcr Position offen.");
          return;
        }
        if (this.currentMapView.isTracking())
        {
          this.currentMapView.setTracking(false);
        }
        else
        {
          this.currentMapView.setTracking(true);
        }
        if (!isNavigating())
        {
          scheduleGpsStart();
          return;
        }
      }
    }
    else
    {
      if (cmd == gpsCmd)
      {
        GpsManagementMenu addon;
        // The existing GPS menu is reused. A new GpsListener is made only when none exists.
        if ((addon = GpsManagementMenu.getInstance()) == null)
        {
          addon=new GpsListener(this,instance);
        }
        addon.show();
        return;
      }
      if (cmd == trackCmd)
      {
        TaskExecutor.execute(new TrackManagementOpener(this));
        return;
      }
      if (cmd == searchResultCmd)
      {
        List result;
        if ((result = PlaceSearchForm.getResultListIfShown()) != null)
        {
          GuiMaster.getDisplayHolder().setScreen(result);
        }
        return;
      }
      if (cmd == locationSearchCmd)
      {
        TaskExecutor.execute(new LocationSearchOpener(this));
        return;
      }
      if (cmd == nmsCmd)
      {
        NmsScreen list;
        (list = NmsScreen.getInstance()).setPosition((Coordinate) null);
        list.refreshTitle();
        return;
      }
      if (cmd == settingsCmd)
      {
        TaskExecutor.execute(new PropertyViewerOpener(this));
        return;
      }
      if (cmd == destinationCmd)
      {
        if (this.currentMapView != null)
        {
          // The reference comparison holds because the label was set from the same string literal.
          if(destinationCmd.getText()=="Zielpunkt setzen")
          {
            setDestination(null);
          }
          else
            clearDestination();
          return;
        }
      }
      else
      {
        if (cmd == aboutCmd)
        {
          new ResetTask(this, "0011 Open AboutDialog failed!").start();
          return;
        }
        if (cmd == exitCmd)
        {
          requestExit(true);
          return;
        }
      }
    }
    return;
  }


  public final void setDestination(Coordinate location)
  {
    try
    {
      if ((!this.currentMapView.isOffRoute()) && (this.currentTrack == null))
      {
        Track destinationTrack = new Track(false, null);
        if(location==null)
          location=((NavState) this.currentMapView).getLocation();
        destinationTrack.addPoint(location, "Zielpunkt", false);
        TrackPoint currentLocation=destinationTrack.getPoint(0);
        setCurrentTrack(destinationTrack);
        this.currentMapView.applyOverlay(currentLocation, true);
        updateDestinationCommand(false);
      }
      return;
    }
    catch (Exception e)
    {
      Log.logException("currentLocationAsDestination", e);
    }
  }

  public final boolean checkPermissions()
  {
    errorStep = 201;
    // MIDlet.checkPermission gives 1 for allowed, 0 for denied and -1 when the platform will ask.
    int readPermission = checkPermission("javax.microedition.io.Connector.file.read");
    errorStep = 202;
    int writePermission = checkPermission("javax.microedition.io.Connector.file.write");
    errorStep = 203;
    if ((readPermission == -1) && (writePermission == -1))
    {
      // When both answers are unknown, access is probed. A listRoots call slower than 1000 ms, a
      // failing open, or a whole probe of 1500 ms or more all count as not granted.
      long time = System.currentTimeMillis();
      try
      {
        Enumeration roots = FileSystemRegistry.listRoots();
        // a slow answer means the user was asked for permission
        if (System.currentTimeMillis() - time > 1000L)
        {
          return false;
        }
        if (roots.hasMoreElements())
        {
          String testFile = "file:///" + (String) roots.nextElement();
          Connector.open(testFile).close();
        }
      }
      catch (Exception e)
      {
        return false;
      }
      if (System.currentTimeMillis() - time < 1500L)
      {
        return true;
      }
      return false;
    }
    // Otherwise access is granted only if neither permission is denied: read 1 and write -1 gives
    // true, but any 0 gives false.
    if ((readPermission != 0) && (writePermission != 0))
    {
      return true;
    }
    return false;
  }

  public void destroyApp(boolean unconditional)
  {
    if (this.currentMapView!=null)
    {
      // GPS updates stop reaching mapController before the views are torn down.
      if(gpsManager!=null)
        gpsManager.removeListener(mapController);


      HttpConnection2.cancelled=true;
      // unconditional=false, a normal exit, saves the session, and true blanks it. stopActive=true
      // also clears the route and disconnects GPS.
      boolean isShutdown = unconditional == true?false:true;
      saveState(isShutdown, true);
      Watchdog.getInstance().dispose();
      if (this.currentMapView!=null)
      {
        if (this.defaultMapView != null)
        {
          this.defaultMapView.reload();
          this.defaultMapView = null;
        }
        this.currentMapView = null;
        this.mapController = null;
      }
    }

    SessionTimer.stop();
    // A route still loaded at this point is cleared as well. Exceptions are ignored so shutdown
    // continues.
    if (this.routeTrack != null)
    {
      try
      {
        clearRoute2();
      }
      catch (Exception e){}
    }
    if ((this.gpsManager != null) && (this.gpsManager.getState() != 3))
    {
      this.gpsManager.disconnect();
    }
    if (this.currentMapView!=null)
    {
      this.lastLocation = this.currentMapView.getLocation();
      this.lastMapIndex = this.currentMapView.getCount();
    }
    if (this.defaultMapView != null)
    {
      this.defaultMapView.reload();
      this.defaultMapView = null;
    }
    this.currentMapView = null;
    this.mapController = null;

    if (this.nmsService != null)
    {
      this.nmsService.closeConnection();
      try
      {
        // The SMS registrations are removed only when NMS is switched off in the settings.
        if ("false".equals(PropertyManager.getInstance().getProperty("use NMS")))
        {
          SmsGateway.unregisterAll();
        }
      }
      catch (Exception e)
      {
        Log.logException("NMS unregister failed", e);
      }
    }
    this.routeTrack = null;
    Log.closeLogs();
    // The app reset is posted to the UI thread rather than run directly.
    NavBrowser.resetApp(true);
  }

  /**
   * Saves the session without stopping GPS or the route. mapController stops receiving GPS only
   * when the default view has no target. This also sets shuttingDown, so saveState does nothing
   * more until the app resumes or initMapState runs again.
   */
  protected void pauseApp()
  {
    saveState(true, false);
    if (defaultMapView!=null && this.gpsManager != null && defaultMapView.getWaypoints() == null)
    {
      this.gpsManager.removeListener(this.mapController);
    }
  }

  public final Object attach(TreeItem command)
  {
    if (command == this.gpsToggleCommand)
    {
      // Toggles GPS: it disconnects unless in state 3, and otherwise connects with mode 2.
      if (this.gpsManager.getState() != 3)
      {
        this.gpsManager.disconnect();
      }
      else
      {
        this.gpsManager.connect(2);
      }
    }
    else if (command == this.mapToggleCommand)
    {
      // Toggles the map: with none open, the last map is reopened; otherwise refresh closes it.
      if (this.currentMapView.isOffRoute())
      {
        loadLastMap();
      }
      else
      {
        refresh();
      }
    }
    else if (command == this.locationSearchCommand)
    {
      onCommand(locationSearchCmd);
    }
    else if (command == this.resetTrackCommand)
    {
      // The trace is reset only while no route is loaded, and clearRoute2 starts a new automatic
      // track.
      if (this.routeTrack == null)
      {
        clearRoute2();
      }
    }
    else if (command == this.addWaypointCommand)
    {
      TrackManager.openAddPoint();
    }
    return null;
  }

  public static void resetApp(boolean delayed)
  {
    Runnable resetTask=new AppResetTask();

    // With delayed=true the reset runs later on the UI thread. Otherwise it runs at once on the
    // caller's thread.
    if (delayed)
      GuiMaster.runOnUiThread(resetTask);
    else
      resetTask.run();
  }

  public final String getTitle()
  {
    return null;
  }

  public final String getSubtitle()
  {
    return null;
  }

  public final int getKind()
  {
    return 0;
  }

  /** The map view that is shown, or null before the maps are set up and after exit. */
  public static RouteScreenView getCurrentMapViewOf(NavBrowser browser)
  {
    return browser.currentMapView;
  }

  /**
   * Returns the same field as getGpsManagerOf.
   */
  public static GpsSource getGpsManager(NavBrowser browser)
  {
    return browser.gpsManager;
  }

  public static GpsSource getGpsManagerOf(NavBrowser browser)
  {
    return browser.gpsManager;
  }

  public static void confirmDirectoryChange(NavBrowser context,String newRoot,String oldRoot)
  {
    final String root=newRoot;
    final String oldPath=oldRoot;
    final NavBrowser application=context; 
    ChoiceGroup options;
    (options = new ChoiceGroup("Kopieroptionen", 2)).append("Ohne Karten kopieren", null);
    options.append("Altes Verzeichnis l\u00f6schen", null);
    ExportCommandListener exportItem=new ExportCommandListener(application,options,root,oldPath);
    StringItem info = new StringItem("Geonav Verzeichnis ", root+" auf "+oldPath+" \u00e4ndern.");
    StringItem info2=new StringItem("Hinweis: ","Das kopieren von Karten kann sehr lange dauern!");

    Dialogs.showItemForm("Geonav Verzeichnis \u00e4ndern", new Item[] {info,options,info2}, exportItem,null,new Command[]{Dialogs.nextCommand});
  }

  /**
   * Shows the map screen.
   */
  public final void showMap()
  {
    GuiMaster.getDisplayHolder().setScreen(this.mapController.getCanvas());
  }

  /**
   * Recording a track needs positions, so GPS is connected unless it already is.
   */
  public final void onRecordingStarted()
  {
    if (!isNavigating())
    {
      scheduleGpsStart();
    }
  }

  // Static accessors for the classes that work on a given browser.

  public static void reloadLastMap(NavBrowser nb) { nb.loadLastMap(); }

  /**
   * Null until initMapState has run.
   */
  public static NavBrowser getInstance() { return instance; }
  public static Display getDisplay(NavBrowser nb) { return nb.display; }
  public static MapGuiLayer getMapController(NavBrowser nb) { return nb.mapController; }
  public static ScrollableItemList getMainMenuOf(NavBrowser nb) { return nb.mainMenu; }
  public static ScrollableItemList getDestinationNavOf(NavBrowser nb) { return nb.destinationNav; }
  public static Track getCurrentTrackOf(NavBrowser nb) { return nb.currentTrack; }
  /** The trace recorded while no route is loaded. */
  public static Track getActiveTrack(NavBrowser nb) { return nb.pendingTrack; }
  /** The track drawn on the map (TrackManager.saveTrack), shown through TrackOpenTask. */
  public static void setActiveTrack(NavBrowser nb, Track track) { nb.currentTrack = track; }
  public static TrackManager getTrackManager(NavBrowser nb) { return nb.getTrackGui(); }
  public static NavBrowserDirectoryResolver getStorageOf(NavBrowser nb) { return nb.storage; }
  /**
   * Needs initMapState to have set instance.
   */
  public static NavBrowserDirectoryResolver getPaths() { return instance.storage; }
  /** The "Suchergebnis" entry, put into the main menu while a search result list exists. */
  public static MenuItem getTrackCommand() { return searchResultCmd; }
  public static boolean getPermissionsGranted() { return permissionsGranted; }
  public static void setPermissionsGranted(boolean granted) { permissionsGranted = granted; }
  /**
   * Writes the same flag as setPermissionsGranted.
   */
  public static void setConnecting(boolean granted) { permissionsGranted = granted; }
  /**
   * Clearing loading here lets startApp go on to startUp.
   */
  public static void initLayout(NavBrowser nb, boolean loading) { nb.loading = loading; }
  public static void startupMenu(NavBrowser nb) { nb.startUp(); }
  public static boolean openMapAt(NavBrowser nb, MapDescriptorBase map, Coordinate location, boolean fromNetwork, boolean withoutGps)
  {
    return nb.navigateSafe(map, location, fromNetwork, withoutGps);
  }
  public static void showMapListScreen(NavBrowser nb, MapListScreen screen)
  {
    // The screen is remembered so that showStartDialog reuses it later.
    nb.trackGuiHandler = screen;
    GuiMaster.getDisplayHolder().setScreen(screen);
  }
  // Used by AppResetTask to drop the static menu items.
  public static void setLoading(MenuItem item) { settingsCmd = item; }
  public static void setFirstRun(MenuItem item) { aboutCmd = item; }
  public static void setLocationSearch(MenuItem item) { locationSearchCmd = item; }
  public static void setSearchResult(MenuItem item) { searchResultCmd = item; }
  public static void setGps(MenuItem item) { gpsCmd = item; }
  public static void setMap(MenuItem item) { mapCmd = item; }
  public static void setTrack(MenuItem item) { trackCmd = item; }
  public static void setNms(MenuItem item) { nmsCmd = item; }
  public static MenuItem getNmsItem() { return nmsCmd; }
}
