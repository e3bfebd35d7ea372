/*
 * Registers the waypoint menu. register stores the context, creates the single instance, defines
 * the waypoints.searchmode property with default 2 and the distance-limit options, adds two menu
 * entries, and registers the instance as a listener. "Wegpunkte" opens a WaypointListScreen, and
 * "Wegpunkt hinzufügen" opens the add-point UI, passing this menu, whose run resets the renderer.
 */
package unnamed;

public final class WaypointMenu implements MenuListener, Event, StateListener, Runnable {
  public static NavContext appContext;

  public static WaypointMenu instance;

  public static void register(NavContext context)  throws GpsException {
    appContext = context;
    instance = new WaypointMenu();
    
    PropertyManager manager = PropertyManager.getInstance();
    
    String[] labels = OptionLabels.distanceLimits;
    OptionField provider = new OptionField(labels);
    PropertyInfo descriptor = new PropertyInfo(4, 3, 2, "Suchumkreis f\u00fcr Wegpunkte (aus dem globalen Wegpunkt Speicher). Bei \"nur vom Track\" werden keine Punkte des globalen Wegpunktspeichers abgefragt. Bei gro\u00dfen Umkreisen kann dieser Wert die Performance negativ beeinflussen.", provider, "Suchumkreis");
    manager.defineProperty("waypoints.searchmode", String.valueOf(2), descriptor);
    context.getPrefs().register("Wegpunkt hinzuf\u00fcgen", "add.png", instance, "Wegpunkt hinzuf\u00fcgen");
    context.getPrefs().register("Wegpunkte", "wp_list.png", instance, "Wegpunkte");
    context.getPrefs().clear();

    AppContext.registerListener(instance);
  }
  
  private WaypointMenu() {
  }

  public final void onEvent(int event, Object data) {
  }
  
  public final void run() {
      if( AppContext.navContext.getRenderer()!=null ) {
          AppContext.navContext.getRenderer().reset2();
      }  
  }

  /** @see Event */
  public final void fire(Object data) {
    onMenuItemSelected(data);
  }

  public final void onMenuItemSelected(Object data) {
    // Reference comparisons, so only the same interned literals passed at registration match.
    if (data == "Wegpunkte") {
      try {
          WaypointListScreen screen = new WaypointListScreen();
          screen.onEnter();
      } catch (Exception error) {
          Log.logException("Waypoints.onMenuItemSelected", error);
      }
    } else if (data == "Wegpunkt hinzuf\u00fcgen") {
      AppContext.navContext.getTaskQueue().post(this);
    }
  }
  
  public final String toString() {
    return "Wegpunkte";
  }

  /**
   * Equality goes by toString, so any object whose string is "Wegpunkte", the menu label included,
   * counts as equal.
   */
  public final boolean equals(Object object) {
    if (object != null) {
      return toString().equals(object.toString());
    }
    return false;
  }
}
