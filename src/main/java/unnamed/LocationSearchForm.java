/*
 * A place-name search screen: the user types a name, picks a directory, and matches are shown ten
 * at a time in a separate List with paging rows. runSearch opens the record store at
 * serviceUrl/directory and positions a SearchCursor on the query. fillResults then steps the
 * cursor forward, while loadNextPage steps it the other way, inserting each record at the front.
 * Both rebuild the list, refill resultItems and set pageIndex to 1 when a previous-page row sits
 * at the top. List indices can thus be mapped to resultItems. Commands from the form and the list
 * go to a ListEditAction, and the static accessors expose private state to helper classes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public abstract class LocationSearchForm extends Form implements CommandListener {
  private TextField nameField;
  private List resultList;
  private Vector resultItems = new Vector();
  /**
   * Holds the most recently constructed form. getInstance returns null until one exists, and
   * otherwise clears its name field first.
   */
  private static LocationSearchForm currentInstance = (LocationSearchForm)null;
  private SearchCursor searchState;
  private String serviceUrl = null;
  private boolean loading = false;
  private ChoiceGroup directoryChoice = null;
  private int pageIndex = 0;
  private static final Command searchCommand;
  private static final Command nextPageCommand;
  private static final Command previousPageCommand;
  private static final Command backCommand;
  private ItemCommandListener itemCommandHandler = new ItemCommandHandler(this);

  public abstract boolean handleResult(MapDescriptorBase request, Coordinate2 location);

  public abstract void onResultsReady();

  public abstract MapDescriptorBase createRequest();

   public static LocationSearchForm getInstance() {
    if(currentInstance != null) {
      currentInstance.nameField.setString("");
    }

    return currentInstance;
  }

   /**
    * Each element of directories must be a String and becomes one directory choice. rebuildList
    * runs here so that resultList exists before showWaiting or runSearch uses it.
    */
   public LocationSearchForm(String serviceUrl, Enumeration directories) {
    super("Ortsuche");
    currentInstance = this;
    this.serviceUrl = serviceUrl;
    this.nameField = new TextField("Ortsname", "", 32, 0);
    this.append(this.nameField);
    this.append(new Spacer(5, 5));
    this.directoryChoice = new ChoiceGroup("Ortsverzeichnis", 1);
    this.append(this.directoryChoice);

    while(directories.hasMoreElements()) {
      String directory = (String)directories.nextElement();
      this.directoryChoice.append(directory, (Image)null);
    }

    this.nameField.addCommand(searchCommand);
    this.nameField.setItemCommandListener(this.itemCommandHandler);
    this.rebuildList();
    this.addCommand(backCommand);
    this.setCommandListener(this);
  }

   public final void show() {
    DisplayManager.getDisplayCanvas().setCurrent(this);
    this.loading = false;
  }

   /**
    * Creates a new List on every call and empties the old one. List type 3 is IMPLICIT, and fit
    * policy 1 is TEXT_WRAP_ON.
    */
   private void rebuildList() {
    if(this.resultList != null) {
      this.resultList.deleteAll();
    }

    this.resultList = new List("Ortsliste", 3);
    this.resultList.setCommandListener(this);
    this.resultList.setFitPolicy(1);
    this.resultList.addCommand(backCommand);
  }

   /**
    * Resets pageIndex and resultItems, then adds up to pageSize forward matches. With fromStart, a
    * previous-page row goes in before filling if the cursor reports nextExact.
    */
   private void fillResults(boolean fromStart) {
    byte pageSize = 10;
    this.pageIndex = 0;
    this.rebuildList();
    this.resultItems.removeAllElements();
    if(fromStart && this.searchState.nextExact) {
      this.resultList.addCommand(previousPageCommand);
      this.resultList.insert(0, previousPageCommand.getLabel(), (Image)null);
      this.pageIndex = 1;
    }

    int count = 0;

    while(this.searchState.exact) {
      SearchCursor state = this.searchState;
      if(!state.exact) {
        throw new NoSuchElementException();
      }

      // The cursor shifts one step: lastNode takes firstNode and firstNode takes the cursor, so
      // the record shown is the one the cursor stood on.
      state.lastNode = state.firstNode;
      state.firstNode = state.cursor;
      LinkedRecord next;
      // at the end of the loaded records, continue with the record store
      if((next = state.cursor.next) == null && state.tree.nextOffset != -1) {
        next = FileRecordStore.readRecordFrom(state.tree, state.tree.nextOffset);
      }

      state.cursor = next;
      state.updateMatch();
      NamedData item = state.firstNode;
      this.resultList.append(item.name, (Image)null);
      this.resultItems.addElement(item);
      ++count;
      // This caps a page at ten. With 25 matches, the first page shows 10 names plus a next-page
      // row.
      if(count == pageSize) {
        break;
      }
    }

    // Without fromStart, the previous-page row is added after filling, and pageIndex becomes 1
    // because it was reset to 0 above.
    if(!fromStart && this.searchState.nextExact) {
      this.resultList.addCommand(previousPageCommand);
      this.resultList.insert(0, previousPageCommand.getLabel(), (Image)null);
      if(this.pageIndex == 0) {
        this.pageIndex = 1;
      }
    }

    // The next-page row is appended last, so its index is pageIndex plus resultItems.size().
    if(this.searchState.exact) {
      this.resultList.addCommand(nextPageCommand);
      this.resultList.append(nextPageCommand.getLabel(), (Image)null);
    }

    DisplayManager.getDisplayCanvas().setCurrent(this.resultList);
  }

   /**
    * Replaces the list content with a waiting row. This relies on resultList, which the
    * constructor already created.
    */
   public final void showWaiting() {
    this.resultList.deleteAll();
    this.resultList.append("Warten...", IconLoader.loadIcon("hourglass.png"));
    DisplayManager.getDisplayCanvas().setCurrent(this.resultList);
    this.loading = true;
    this.pageIndex = 0;
  }

   public void commandAction(Command command, Displayable displayable) {
    (new ListEditAction(this, "0078 Positionieren fehlgeschlagen!", command, displayable)).start();
  }

   static Command getSearchCommand() {
    return searchCommand;
  }

   static LocationSearchForm getCurrentInstance() {
    return currentInstance;
  }

   static Command getBackCommand() {
    return backCommand;
  }

   static List getResultList(LocationSearchForm form) {
    return form.resultList;
  }

   static boolean isLoading(LocationSearchForm form) {
    return form.loading;
  }

   static TextField getNameField(LocationSearchForm form) {
    return form.nameField;
  }

   static void openDetails(LocationSearchForm form, Coordinate2 location) {
    new LocationSelectHandler(form, location, form.createRequest(), location).show();
  }

   /**
    * The store path is serviceUrl, "/" and the selected directory name. A cursor that is not exact
    * means no match, so a message row is shown instead of results.
    */
   static void runSearch(LocationSearchForm form, String query) {
    form.searchState = FileRecordStore.open(new StringBuffer()
                                                  .append(form.serviceUrl)
                                                  .append("/")
                                                  .append(form.directoryChoice
                                                            .getString(form.directoryChoice
                                                                         .getSelectedIndex()))
                                                  .toString()).openRecord(query);
    if(!form.searchState.exact) {
      form.resultList.deleteAll();
      form.resultList.append(new StringBuffer().append("Keine Treffer'").append(query).append("'").toString(), (Image)null);
      DisplayManager.getDisplayCanvas().setCurrent(form.resultList);
    } else {
      form.fillResults(true);
    }
  }

   /**
    * The value argument is ignored, and the result is always false.
    */
   static boolean clearLoading(LocationSearchForm form, boolean value) {
    form.loading = false;
    return false;
  }

   static Command getNextPageCommand() {
    return nextPageCommand;
  }

   /**
    * The value argument is ignored. This always refills forward without a leading previous-page
    * row.
    */
   static void showResults(LocationSearchForm form, boolean value) {
    form.fillResults(false);
  }

   static Command getPreviousPageCommand() {
    return previousPageCommand;
  }

   /**
    * Walks back up to ten matches: each step moves cursor to firstNode, firstNode to lastNode, and
    * lastNode to findMatch(). Each step inserts firstNode at index 0, so resultItems ends up in
    * forward order before the names are appended.
    */
   static void loadNextPage(LocationSearchForm form) {
    byte pageSize = 10;
    form.pageIndex = 0;
    form.rebuildList();
    form.resultItems.removeAllElements();
    int count = 0;

    while(form.searchState.nextExact) {
      SearchCursor state = form.searchState;
      if(!state.nextExact) {
        throw new NoSuchElementException();
      }

      state.cursor = state.firstNode;
      state.firstNode = state.lastNode;
      state.lastNode = state.findMatch();
      state.updateMatch();
      LinkedRecord record = state.firstNode;
      form.resultItems.insertElementAt(record, 0);
      ++count;
      if(count == pageSize) {
        break;
      }
    }

    for(int i = 0; i < form.resultItems.size(); ++i) {
      NamedData item = (NamedData)form.resultItems.elementAt(i);
      form.resultList.append(item.name, (Image)null);
    }

    if(form.searchState.nextExact) {
      form.resultList.addCommand(previousPageCommand);
      form.resultList.insert(0, previousPageCommand.getLabel(), (Image)null);
      form.pageIndex = 1;
    }

    if(form.searchState.exact) {
      form.resultList.addCommand(nextPageCommand);
      form.resultList.append(nextPageCommand.getLabel(), (Image)null);
    }

    DisplayManager.getDisplayCanvas().setCurrent(form.resultList);
  }

   static int getPageIndex(LocationSearchForm form) {
    return form.pageIndex;
  }

   static Vector getResultItems(LocationSearchForm form) {
    return form.resultItems;
  }

   /**
    * The bytes are decoded with the platform charset and split on "(", ";" and ")". So
    * "(48.1;11.5)" gives latitude 48.1 and longitude 11.5. A missing value becomes -1.0 and raises
    * "Location DB Error!". Parse errors propagate unchecked through sneakyThrow.
    */
   static Coordinate2 parseLocation(LocationSearchForm form, byte[] data) {
    try {
      String text = new String(data);
      DelimitedTokenizer tokenizer;
      double latitude;
      if((tokenizer = new DelimitedTokenizer(text, "(;)")).hasMoreTokens()) {
        latitude = Double.parseDouble(tokenizer.nextToken(false));
      } else {
        latitude = -1.0D;
      }

      double longitude;
      if(tokenizer.hasMoreTokens()) {
        longitude = Double.parseDouble(tokenizer.nextToken(false));
      } else {
        longitude = -1.0D;
      }

      if(latitude == -1.0D || longitude == -1.0D) {
        throw new Exception("Location DB Error!");
      } else {
        return new Coordinate2(latitude, longitude, -1.0F);
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown unchanged. The RuntimeException
    // return type lets callers write "throw sneakyThrow(e)".
    throw (T) thrown;
  }

   static {
    Font.getFont(0, 0, 8);
    // Command type 1 is Command.SCREEN and type 2 is Command.BACK.
    searchCommand = new Command("Suche", 1, 1);
    nextPageCommand = new Command("Vorbl\u00e4ttern", 1, 1);
    previousPageCommand = new Command("Zur\u00fcckbl\u00e4ttern", 1, 1);
    backCommand = new Command("Zur\u00fcck", 2, 2);
  }
}
