/*
 * Shows the address list from NmsMessage as a paged list of 44 contacts per page and gathers the
 * contacts the user marks into a selection vector. A caller gets the one shared screen through
 * open(), which hands the screen back through the holder's value and resets selection and paging.
 * reload() then runs run() on TaskExecutor to fetch the list, optionally jump to the first contact
 * matching a search text set by SearchForm, and draw the first page with showPage(). The page
 * commands redraw in place, search opens SearchForm, and any other command leaves the screen by
 * calling the holder's reset().
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AddressBookScreen extends CommandList implements Runnable, CommandListener {
    private static final Command backCommand = GuiMaster.backCommand;
    private static final Command searchCommand = new Command("Suche Adresse", Command.ITEM, 3);
    /**
     * Holder passed to open(); its value receives this screen, and its reset() is called when the
     * screen is left or when no address list exists.
     */
    private ObjectHolder callback;
    /**
     * Full address list as KeyValue entries from the last load; null until run() has fetched it.
     */
    private Vector contacts;
    /**
     * Lowercased prefix to jump to on the next load; it is cleared once it has been matched.
     */
    private String searchText;
    /**
     * Contacts picked so far, kept across page changes; each contact is added at most once.
     */
    private Vector selected;
    private static AddressBookScreen instance = null;

    private static final Command pageForwardCommand = new Command("Vorblättern", Command.SCREEN, 1);
    private static final Command pageBackCommand = new Command("Zurückblättern", Command.SCREEN, 1);
    /**
     * The visible page covers the contact indexes from pageStart up to, but not including,
     * pageEnd.
     */
    private int pageStart;
    /**
     * Index of the first contact matching searchText, or the list size when none matched;
     * showPage() uses it once and then resets it to 0.
     */
    private int searchOffset;
    private int pageEnd;
    /**
     * Job for run(), where 2 means load; it is set by loadOrShow() and cleared as run() starts.
     */
    private int pendingAction;

    public static void clearInstance() {
        instance = null;
    }

    public static AddressBookScreen open(ObjectHolder callback) {
        if (instance == null) {
            instance = new AddressBookScreen();
        }

        instance.callback = callback;
        callback.value = instance;
        // A fresh vector on every open, so contacts picked in an earlier session are not returned
        // again.
        instance.selected = new Vector();
        instance.pageStart = 0;
        instance.searchOffset = 0;
        return instance;
    }

    private AddressBookScreen() {
        super("Adressen", 2);
        setTicker(null);
        AddressBookScreen.instance = this;
        this.addCommand(backCommand);
        this.addCommand(searchCommand);
        this.setCommandListener(this);
    }

    public final Vector getSelected() {
        return this.selected;
    }

    public final void commandAction(Command c, Displayable d) {
        NmsMessage.cancelImport();
        int selected_index;
        int indexInPage;

        // Before any command is acted on, rows ticked on the visible page are copied into
        // selected, so picks survive paging. The row index restarts at 0 for each page while i
        // runs over the contact indexes, and the size check keeps elementAt within the list.
        if (NmsMessage.isAddressListLoaded() && this.contacts != null) {
            selected_index = this.contacts.size();
            indexInPage = 0;
            for (int i = this.pageStart; i < this.pageEnd; i++) {
                if (this.isSelected(indexInPage) && i < selected_index) {
                    Object element = this.contacts.elementAt(i);
                    if (!this.selected.contains(element)) {
                        this.selected.addElement(element);
                    }
                }

                indexInPage++;
            }
        }

        if (c == searchCommand) {
            GuiMaster.getDisplayHolder().setScreen(new SearchForm(this));
        } else if (c == pageForwardCommand) {
            this.showPage();
        } else if (c == pageBackCommand) {
            // The previous page ends where the current one starts and begins 44 earlier, clamped
            // at 0. For example, pageStart 88 gives 44..88, and a page opened by a search at 30
            // goes back to 0..30.
            if (this.pageStart > 0) {
                this.deleteAll();
                this.pageEnd = this.pageStart;
                this.pageStart -= 44;

                if (this.pageStart < 0) {
                    this.pageStart = 0;
                }

                if (this.pageStart > 0) {
                    this.addCommand(pageBackCommand);
                } else {
                    this.removeCommand(pageBackCommand);
                }

                for (int i = this.pageStart; i < this.pageEnd; i++) {
                    KeyValue kv = (KeyValue) this.contacts.elementAt(i);
                    MenuItem2 item = new MenuItem2(kv.key, IconLoader.loadIconNoScale("dot.png"), kv.value);
                    this.addItem(item);
                }

                if (this.pageEnd < this.contacts.size()) {
                    this.addCommand(pageForwardCommand);
                } else {
                    this.removeCommand(pageForwardCommand);
                }

                GuiMaster.getDisplayHolder().setScreen(this);
            }
        } else {
            this.callback.reset();
        }
    }

    public final void reload() {
        this.loadOrShow(true);
    }

    /**
     * totalContacts is the list size, and pageEnd is capped at that value.
     */
    private void showPage() {
        int totalContacts = this.contacts.size();

        // Nothing is redrawn when the last page is already shown, so a forward press there has no
        // effect.
        if (this.pageEnd < totalContacts) {
            this.deleteAll();

            // A pending search match starts the page at that contact; for example, searchOffset
            // 100 gives pageStart 100 and pageEnd 144 before capping. Resetting searchOffset makes
            // the next forward press page on from pageEnd.
            if (this.searchOffset > 0) {
                this.pageStart = this.searchOffset;
                if (this.pageStart <= 44) {
                    this.pageEnd = 44;
                } else {
                    this.pageEnd = this.pageStart + 44;
                }

                this.searchOffset = 0;
            } else if (totalContacts <= 44) {
                this.pageEnd = 44;
            } else {
                // Otherwise the next page starts where the last one ended. Starting from run()'s
                // pageEnd of 0 with 100 contacts, this gives 0..44, then 44..88, then 88..132 cut
                // to 100.
                this.pageStart = this.pageEnd;
                this.pageEnd += 44;
            }

            if (this.pageEnd > totalContacts) {
                this.pageEnd = totalContacts;
            }

            if (this.pageStart > 0) {
                this.addCommand(pageBackCommand);
            } else {
                this.removeCommand(pageBackCommand);
            }

            for (int pageIndex = this.pageStart; pageIndex < this.pageEnd; pageIndex++) {
                KeyValue contact = (KeyValue) this.contacts.elementAt(pageIndex);
                MenuItem2 menuItem = new MenuItem2(contact.key, IconLoader.loadIconNoScale("dot.png"), contact.value);
                this.addItem(menuItem);
            }

            if (this.pageEnd < totalContacts) {
                this.addCommand(pageForwardCommand);
            } else {
                this.removeCommand(pageForwardCommand);
            }

            GuiMaster.getDisplayHolder().setScreen(this);
        }
    }

    @Override
    public final void run() {
        // The action is read and cleared first, so each request performs one load.
        int action = this.pendingAction;
        this.pendingAction = 0;
        switch (action)
        {
            case 2: {
                try
                {
                    this.contacts = NmsMessage.getAddressList();
                    this.searchOffset = 0;
                    this.pageStart = 0;

                    if (this.contacts != null)
                    {
                        // Keys are lowercased before matching, so searchText must already be
                        // lowercase, as SearchForm supplies it.
                        boolean lookForMatch = this.searchText != null && this.searchText.length() != 0;
                        if (lookForMatch)
                        {
                            Enumeration e = this.contacts.elements();

                            KeyValue kv;

                            // The loop stops right after consuming the first contact whose key
                            // starts with the text, without counting it, so searchOffset becomes
                            // that contact's index. With no match it becomes the list size, and
                            // entries with a null key never match.
                            while (e.hasMoreElements() && ((kv = (KeyValue) e.nextElement()).key == null || !kv.key.toLowerCase().startsWith(this.searchText)))
                            {
                                this.searchOffset++;
                            }

                            // Clearing the text makes later reloads start at the first contact
                            // again.
                            this.searchText = null;
                        }

                        // This dialog appears when the search matched no contact or the
                        // address list is empty.
                        if (this.contacts.size() == this.searchOffset)
                        {
                            Dialogs.showConfirm("Kontaktsuche", "Kein Kontakt gefunden!");
                            return;
                        }

                        // Setting pageEnd to pageStart, which is 0 here, lets showPage()'s pageEnd
                        // < size check pass and start the first page at index 0.
                        this.pageEnd = this.pageStart;
                        this.showPage();
                    }
                    else
                    {
                        // Without an address list the screen is abandoned and the caller resumes
                        // through the holder.
                        AddressBookScreen.instance.setTicker(null);
                        this.callback.reset();
                        return;
                    }
                } catch (Exception e)
                {
                    // A failed load is only logged; the display stays as it was.
                    Log.logException("can't load PIM", e);
                }

                break;
            }
        }
    }

    /**
     * With load true the fetch runs in the background through run(); with false the screen is
     * simply shown again.
     */
    private void loadOrShow(boolean load) {
        if (load) {
            this.pendingAction = 2;
            TaskExecutor.execute(this);
            return;
        }
        GuiMaster.getDisplayHolder().setScreen(this);
    }

    static Command getBackCommand() {
        return backCommand;
    }

    static AddressBookScreen getInstance() {
        return instance;
    }

    static String setSearchText(AddressBookScreen screen, String text) {
        screen.searchText = text;
        return text;
    }

    /**
     * The flag and value arguments are not read; this always starts a load.
     */
    static void startLoad(AddressBookScreen screen, boolean flag, int value) {
        screen.loadOrShow(true);
    }
}
