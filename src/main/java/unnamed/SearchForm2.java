/*
 * Tour search form: the user picks a search type, a text or GPS position and filters, which
 * startSearch copies into a new global TrackSearch2 and hands to a background SearchTask2, or in
 * mode 1 to a place chooser first. Results appear page by page in a CommandList built by
 * showResults, whose first and last entries can be paging items. While a GPS fix is wanted the
 * form registers with the route listener and waits for onFixUpdated to set origin. startSearch
 * refuses to start while any ticker is shown on the form.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.Sprite;

final class SearchForm2 extends Form implements Runnable, CommandListener, ItemStateListener, FixListener {
  private static final Command searchCommand = new Command("Suche", Command.OK, 2);
  private static final Command newSearchCommand = new Command("Neue Suche", Command.SCREEN, 3);
  private static final Command backCommand = GuiMaster.backCommand;
  private static final Command nextPageCommand = new Command("Vorblättern", Command.SCREEN, 1);
  private static final Command prevPageCommand = new Command("Zurückblättern", Command.SCREEN, 1);
  
  static {
    new Command("Button", Command.ITEM, 1);
  }
  
  private TextField queryField;
  private ChoiceGroup typeGroup;
  private ChoiceGroup radiusGroup;
  private ChoiceGroup durationGroup;
  private ChoiceGroup sortGroup;
  private ChoiceGroup sportGroup;
  private ChoiceGroup difficultyGroup;
  private ChoiceGroup optionsGroup;
  /**
   * Position used as the search origin and for the distances in results; taken from TrackSearch at
   * construction or from a GPS fix, and null until one is known.
   */
  private Coordinate origin;
  /**
   * Set true while TourLoadTask shows its status, so taps on results are ignored during a load.
   */
  private boolean searchedOnce = false;
  
  /**
   * Current result page; replaced by each buildResultList call and also used by TourLoadTask for
   * its status display.
   */
  public CommandList resultList;
  
  private Ticker ticker = new Ticker("...");

  /**
   * Always this form; the static helpers hand it to other classes through getSelf.
   */
  private SearchForm2 self= this;

  /**
   * Count of non-track items before the first track in resultList: 1 when the previous-page item
   * is shown, else 0.
   */
  private int resultOffset = 0;

  /**
   * Handle returned by the registry for the search-result entry, kept so the entry is registered
   * again only when the registry no longer contains it.
   */
  private static Object cachedIcon;

  /**
   * 1 runs the online search and may ask for a place first; any other value loads local tracks.
   */
  private int mode;

  /**
   * Stays true until resumeSearch reopens earlier results; while true, back from results returns
   * to this form and no new-search command is added.
   */
  private boolean firstSearch = true;

  public SearchForm2(int mode) {
    super("Tourensuche");
    setTicker(null);
    
    this.mode = mode;
    if (TrackSearch.instance != null) {
      origin = TrackSearch.instance.getOrigin();
    }
    
    addCommand(searchCommand);
    addCommand(backCommand);
    
    setCommandListener(this);
    setItemStateListener(this);
    
    buildForm(false);
  }
  
  /**
   * Rebuilds all items, reusing existing groups so their selections survive, except sportGroup,
   * which is recreated with the advanced or basic activity list. Without an origin the default
   * search type is index 3 in mode 1, else 2; with an origin the query field is refilled from it
   * and type 0 is selected.
   */
  private void buildForm(boolean advanced) {
    deleteAll();
    
    if (mode == 1) {
      if (typeGroup == null) {
        typeGroup = FormHelper.createChoiceGroup("Suchbegriff", ChoiceGroup.POPUP, SearchOptions.ORIGIN_LABELS, null);  
      }
    } else {
      if (typeGroup == null) {
        typeGroup = FormHelper.createChoiceGroup("Suchbegriff", ChoiceGroup.POPUP, SearchOptions.ORIGIN_OPTIONS, null);
      }
    }
    
    append(typeGroup);
    if (origin == null) {
      if (queryField == null) {
        queryField = FormHelper.createTextField(null, "", 32, TextField.ANY);
      }
      
      //no gps fix so far... uhh
      if (mode == 1) {
        typeGroup.setSelectedIndex(3, true);
      } else {
        typeGroup.setSelectedIndex(2, true);
      }
    } else {
      queryField = FormHelper.createTextField(null, origin.toString(), 32, TextField.ANY);
      typeGroup.setSelectedIndex(0, true);
    }
    append(queryField);
    
    Spacer spacer = new Spacer(10, 10);
    append(spacer);
    
    if (difficultyGroup == null) {
      difficultyGroup = FormHelper.createChoiceGroup("Schwierigkeit",
          ChoiceGroup.POPUP,
          SearchOptions.DIFFICULTY_LABELS, null);
    }
    if (radiusGroup == null) {
      radiusGroup = FormHelper.createChoiceGroup("Umkreis",
          ChoiceGroup.POPUP,
          SearchOptions.DISTANCE_LABELS, null);
    }
    // Runs on every rebuild, so switching between the basic and advanced layout resets the radius
    // to index 3.
    radiusGroup.setSelectedIndex(3, true);
    if (durationGroup == null) {
      durationGroup = FormHelper.createChoiceGroup("Dauer",
          ChoiceGroup.POPUP,
          SearchOptions.DURATION_LABELS, null);
    }
    if (sortGroup == null) {
      sortGroup = FormHelper.createChoiceGroup("Sortieren nach",
          ChoiceGroup.POPUP,
          SearchOptions.SORT_LABELS, null);
    }
    if (optionsGroup == null) {
      optionsGroup = FormHelper.createChoiceGroup("Optionen",
          ChoiceGroup.MULTIPLE,
          new String[] {"Erweiterte Suche"}, null);
    }

    // Only the advanced layout shows difficulty, radius, duration and sort, yet startSearch reads
    // these groups in both layouts, so they are created either way.
    if (advanced) {
      sportGroup = FormHelper.createChoiceGroup("Sportart",
          ChoiceGroup.MULTIPLE,
          SearchOptions.ALL_ACTIVITIES[0], null);
        FormHelper.appendItem(this, difficultyGroup);
        FormHelper.appendItem(this, radiusGroup);
        FormHelper.appendItem(this, durationGroup);
        FormHelper.appendItem(this, sortGroup);
        FormHelper.appendItem(this, sportGroup);
        FormHelper.appendItem(this, optionsGroup);
    } else {
      sportGroup = FormHelper.createChoiceGroup("Sportart",
          ChoiceGroup.MULTIPLE,
          SearchOptions.BASIC_ACTIVITIES[0], null);
      
      FormHelper.appendItem(this, sportGroup);
      FormHelper.appendItem(this, optionsGroup);
    }
  }
  
  public static boolean isSearchActive() {
    if ( TrackSearch2.instance != null && !TrackSearch2.instance.isEmpty()) {
      return true;
    }
    return false;
  }
  
  /**
   * Reopens the existing results without searching again, using paging state 2; returns false when
   * there is nothing to show.
   */
  public final boolean resumeSearch() {
    if (isSearchActive()) {
      firstSearch = false;
      showResults(2);
      return true;
    }
    return false;
  }
  
  /**
   * A change of search type first unregisters from the route listener and clears the ticker, so a
   * running GPS wait ends before the new type is set up.
   */
  public final void itemStateChanged(Item item) {
    if (item == typeGroup) {
      ChoiceGroup source = (ChoiceGroup) item;
      
      RouteListener listener = TrackSearch.instance.getRouteListener();
      if (listener != null) {
        listener.onRouteRemoved(this);
      }      
      setTicker(null);
      
      switch (source.getSelectedIndex()) {
      case 0:
        run();
        break;
        
      case 1: //GPS
        // GPS is only prepared when a route listener exists; on failure the registration and
        // ticker are undone and the exception is logged.
        try {
          if (listener != null) {
            TrackSearch.instance.prepareGps();
            listener.onRouteAdded(this);
            setTicker(new Ticker("Suche Satelliten..."));
          }
        }
        catch (Exception e) {
          if (listener != null) {
            listener.onRouteRemoved(this);
            setTicker(null);
          }
          Log.logException("GPS Connect", e);
        }
        break;
        
      case 2:
        queryField.setConstraints(TextField.ANY);
        queryField.setString("");
        break;
        
      case 3:
        queryField.setConstraints(TextField.ANY);
        queryField.setString("");
        break;
      }
    } else if (item == optionsGroup) {
      buildForm(optionsGroup.isSelected(0));
      GuiMaster.getDisplayHolder().setScreen(SearchForm2.this);
    }
  }
  
  public final int getId() {
    return 1;
  }
  
  /**
   * Resets the query field: empty with the mode's default text type when no origin is known, else
   * the origin's text; it also clears the ticker.
   */
  public final void run() {
    if (origin == null) {
      if (mode == 1) {
        typeGroup.setSelectedIndex(3, true);
      } else {
      typeGroup.setSelectedIndex(2, true);
      }
      queryField.setConstraints(TextField.ANY);
      queryField.setString("");
    } else {
      queryField.setString(origin.toString());
      queryField.setConstraints(TextField.ANY);
    }
    setTicker(null);
  }
  
  /**
   * Only state 1 is handled: its position becomes origin, and once one is present the form is
   * shown and unregisters itself from the source.
   */
  public final void onFixUpdated(GpsSource event, LocationFix result) {
    if (event != null && result != null) {
      switch (event.getState()) {
      case 1:
        origin = result.getPosition();
        if (origin != null) {
          GuiMaster.getDisplayHolder().setScreen(this);
          event.onRouteRemoved(this);
        }
        break;
  
      case 2:
        break;
  
      case 3:
        break;
      }
    }
  }
  
  public final void cancelSearch() {
    RouteListener listener = TrackSearch.instance.getRouteListener();
    if (listener != null) {
      listener.onRouteRemoved(this);
    }      
    setTicker(null);
    GuiMaster.getDisplayHolder().setScreen(GuiMaster.getInstance().currentScreen);
  }
  
  /**
   * The title tells whether the search data was loaded with or without network. The list starts
   * with back, plus new search once firstSearch is false; page commands are added later by
   * showResults.
   */
  private void buildResultList() {
    String title = TrackSearch2.instance.isLoaded() ? "Suchergebnis (mit Netz)" : "Suchergebnis (ohne Netz)";
    if (resultList != null) { 
      resultList.deleteAll();
    }
    resultList = new CommandList(title, 3);
    resultList.setCommandListener(this);
    resultList.setFitPolicy(Choice.TEXT_WRAP_ON);
    
    resultList.removeCommand(prevPageCommand);
    resultList.removeCommand(nextPageCommand);
    resultList.addCommand(backCommand);
    if (!firstSearch) {
      resultList.addCommand(newSearchCommand);
    }
  }
  
  /**
   * Paging keeps TrackSearch2.total as the first index of the page and offset as one past its
   * last, stepped by TrackSearch.getColor(). State 1 goes back, 2 resumes at total and 3 goes
   * forward. With step 10 and 25 tracks, forward from 0..10 gives 10..20, then 20..25 with no next
   * item; back from 20..25 gives 10..20.
   */
  private void showResults(int state) {
    buildResultList();
    
    int count = TrackSearch2.instance.getTrackCount();
    
    Image move = null;
    
    switch (state) {
    case 1:
      //prev results
      TrackSearch2.instance.offset = TrackSearch2.instance.total;
      
      // Clamped at 0, so the previous page can be shorter: start 5 with step 10 gives 0..5.
      TrackSearch2.instance.total = TrackSearch2.instance.total - TrackSearch.getColor();
      if (TrackSearch2.instance.total < 0) {
        TrackSearch2.instance.total = 0;
      }
      // Whenever the page does not start at 0, a previous-page item with the move icon rotated by
      // 180 degrees is put first.
      if (TrackSearch2.instance.total > 0) {
        resultList.addCommand(prevPageCommand);
        
        Image src = IconLoader.loadIcon("move.png");
        move = Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_ROT180);
        resultList.addItem(new MenuItem2(prevPageCommand.getLabel(), move));
        resultOffset = 1;
      } else {
        resultOffset = 0;
      }
      break;
      
    case 2:
      //resume results
      TrackSearch2.instance.offset = TrackSearch2.instance.total;
      TrackSearch2.instance.offset += TrackSearch.getColor();
      if (TrackSearch2.instance.offset > count) {
        TrackSearch2.instance.offset = count;
      }
      if (TrackSearch2.instance.total > 0) {
        resultList.addCommand(prevPageCommand);
        
        Image src = IconLoader.loadIcon("move.png");
        move = Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_ROT180);
        resultList.addItem(new MenuItem2(prevPageCommand.getLabel(), move));
        resultOffset = 1;
      } else {
        resultOffset = 0;
      }
      break;
    case 3:
      //next results
      TrackSearch2.instance.total = TrackSearch2.instance.offset;
      
      TrackSearch2.instance.offset += TrackSearch.getColor();
      if (TrackSearch2.instance.offset > count) {
        TrackSearch2.instance.offset = count;
      }
      if (TrackSearch2.instance.total > 0) {
        resultList.addCommand(prevPageCommand);
        
        Image src = IconLoader.loadIcon("move.png");
        move = Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_ROT180);
        resultList.addItem(new MenuItem2(prevPageCommand.getLabel(), move));
        resultOffset = 1;
      } else {
        resultOffset = 0;
      }
      break;
    }
    
    Image image = null;
    Track2 track;
    int max = TrackSearch2.instance.total;
    boolean licensed = SessionTimer.isLicensed(0);
    
    // One entry per track from total up to offset; missing tracks are skipped. The icon comes from
    // the activity image table by track.monthIndex, falling back to wp.png, and the last flag is
    // set for unflagged tracks when no license is active.
    while (max < TrackSearch2.instance.offset) {
      if ((track = TrackSearch2.instance.getTrack(max)) != null) {
        image = IconLoader.loadImage(SearchOptions.ALL_ACTIVITIES[1][track.monthIndex], true, true, !track.isFlagged() && !licensed);
        if (image == null) {
          image = IconLoader.loadIcon("wp.png");
        }
        
        String distance = "";
        if (origin != null && track.location != null) {
          // Distance is truncated to whole kilometres, e.g. 12800 m gives [12km].
          distance = " [" + (int) (origin.distanceTo(track.location) / 1000.0) + "km]"; 
        }
        
        resultList.addItem(new MenuItem2(track.title + distance, image, track.toString(), track.length + 1));
      }
      max++;
    }
    
    // A trailing next-page item appears only while tracks remain past this page.
    if (TrackSearch2.instance.offset < count) {
      resultList.addCommand(nextPageCommand);
      resultList.addItem(new MenuItem2(nextPageCommand.getLabel(), IconLoader.loadIcon("move.png")));
    }
    
    int size = resultList.size();
    if (size > 1) {
      resultList.setSelectedIndex(0, true);
    }
    GuiMaster.getDisplayHolder().setScreen(resultList);
  }
  
  /**
   * A ticker already on the form means a search is running, so a second start is ignored.
   */
  private void startSearch() {
    if (getTicker() != null) {
      return;
    }

    ticker.setString("Suche gestartet...");
    self.setTicker(ticker);

    SearchForm2 self = this;
    
    TrackSearch2 search = new TrackSearch2();

    // Selected indices go through the SearchOptions value tables, so each table must match its
    // label list in length and order.
    search.searchMode = self.typeGroup.getSelectedIndex();
    search.sortOrder = self.sortGroup.getSelectedIndex();
    search.maxDuration = SearchOptions.DURATION_VALUES[self.durationGroup.getSelectedIndex()];
    search.experience = SearchOptions.DIFFICULTY_VALUES[self.difficultyGroup.getSelectedIndex()];
    search.area = SearchOptions.DISTANCE_VALUES[self.radiusGroup.getSelectedIndex()];

    // Search types 0 and 1 send origin as a formatted coordinate; commandAction only gets here for
    // them when origin is set.
    search.searchText = (search.searchMode == 0 || search.searchMode == 1) ?
                         self.origin.toFormattedString(3) :
                         self.queryField.getString();
    
    search.hasLicense = LicenseManager.getInstance().hasOfflineMapLicense();
    
    // Each checked sport adds its ACTIVITY_FLAGS bit to trackType, e.g. checking entries 0 and 2
    // ORs both bits together.
    boolean[] flags = new boolean[self.sportGroup.size()];
    self.sportGroup.getSelectedFlags(flags);

    for (int i = 0; i < flags.length; i++) {
      if (flags[i]) {
        search.trackType |= SearchOptions.ACTIVITY_FLAGS[i];
      }
    }

    // Published globally; SearchTask2, LocationChoiceDialog and the result handling all read this
    // instance.
    TrackSearch2.instance = search;
    
    // In mode 1 with type 3 the text is first resolved to a place: the chooser gets the /net
    // directory and the query, and its openTrackAt callback starts the search.
    boolean showResolveDialog = (mode == 1) && (TrackSearch2.instance.searchMode == 3);
    if (showResolveDialog) {
        PlaceSearchForm locationChooser = new LocationChoiceDialog(self, PlaceSearchForm.FLAG_SKIP_LOAD | PlaceSearchForm.FLAG_AUTO_OPEN_SINGLE, "Mehrere Orte gefunden, bitte einen auswählen");
        
        Route2 root = new Route2();
        root.add("/net");
        
        locationChooser.setDirectory(root);
        locationChooser.setQuery(TrackSearch2.instance.searchText);
      
    } else {
      runSearchTask();
    }
  }

  /**
   * Also reached from LocationChoiceDialog, so the ticker is set here when it is missing before
   * SearchTask2 is queued.
   */
  private void runSearchTask() {
    if (self.getTicker() == null) {
      ticker.setString("Suche gestartet...");
      self.setTicker(ticker);
    }
    TaskExecutor.execute(new SearchTask2(this));
  }
  
  public final void commandAction(Command cmd, Displayable disp) {
    try {
      if (cmd == backCommand) {
        // On the first search, back from results returns to this form; otherwise it leaves the
        // search and drops the result list.
        if (disp == resultList && firstSearch) {
          GuiMaster.getDisplayHolder().setScreen(self);
        } else {
          cancelSearch();
          resultList = null;
        }
        
        //stop gps
        RouteListener listener = TrackSearch.instance.getRouteListener();
        if (listener != null) {
          listener.onRouteRemoved(this);
        }      
        setTicker(null);
      } else if (cmd == searchCommand) {
        int searchType = typeGroup.getSelectedIndex();
        // Position-based types need an origin; without one the command does nothing, and with one
        // any GPS wait is stopped before searching.
        if (searchType == 0 || searchType == 1) {
          if (origin == null) {
            return;
          }

          RouteListener listener = TrackSearch.instance.getRouteListener();
          if (listener != null) {
            listener.onRouteRemoved(this);
          }      

          setTicker(null);
        }
        
        startSearch();
      } else if (cmd == newSearchCommand) {
        TrackSearch.newSearch();
      } else if (cmd == nextPageCommand) {
        showResults(3);
      } else if (cmd == prevPageCommand) {
        showResults(1);
      } else if (disp == resultList) {
        int pos = resultList.getSelectedIndex();
  
        if (resultList.getString(pos).equals(nextPageCommand.getLabel())) {
          showResults(3);
          return;
        } else if (resultList.getString(pos).equals(prevPageCommand.getLabel())) {
          showResults(1);
          return;
        } else if (!searchedOnce) {
          int index = resultList.getSelectedIndex() - resultOffset + TrackSearch2.instance.total;
          Track2 toLoad = TrackSearch2.instance.getTrack(index);
          if (toLoad != null) {
            TourLoadTask loader = new TourLoadTask(this, toLoad);
            // Flagged tracks, or any track while a license is active, load directly; others go
            // through TrackSearch.start with the loader.
            if (toLoad.isFlagged() || SessionTimer.isLicensed(0)) {
              TaskExecutor.execute(loader);
            } else {
              TrackSearch.start(loader);
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  static SearchForm2 getSelf(SearchForm2 form) {
    return form.self;
  }

  static void runSearchTaskFor(SearchForm2 form) {
    form.runSearchTask();
  }

  static int getMode(SearchForm2 form) {
    return form.mode;
  }

  /**
   * Registers the search-result entry in TrackSearch's registry when results exist and the cached
   * handle is absent from it.
   */
  static void showSearchIcon(SearchForm2 form) {
    Registry registry = TrackSearch.instance.getRegistry();
    
    if (isSearchActive() && (cachedIcon == null || !registry.contains(cachedIcon))) {
      cachedIcon = registry.register("Suchergebnis", "search_res.png", TrackSearch.event, new Integer(2));
      registry.clear();
    }
  }

  static void buildResultListFor(SearchForm2 form) {
    form.buildResultList();
  }

  static void showResultsFor(SearchForm2 form, int state) {
    form.showResults(3);
  }

  /**
   * Returns the new value; TourLoadTask uses searchedOnce as the busy marker.
   */
  static boolean setBusyFlag(SearchForm2 form, boolean busy) {
    return form.searchedOnce = busy;
  }

}
