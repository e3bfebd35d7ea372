/*
 * Abstract list screen of NMS messages; subclasses decide where back leads, how a message is
 * placed at a map location and what the current location is. The last constructed screen is kept
 * in a static field that the helper tasks reach through getCurrent(). NmsLoadTask fills items and
 * rows in the background, and the commands open, create, delete or locate messages. While loading
 * is true, only the back command is handled.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class NmsListScreen extends CommandList implements CommandListener {
    private static final Command showMapCommand;
    private static final Command backCommand;
    private static final Command openCommand;
    private static final Command newCommand;
    private static final Command deleteCommand;
    private static final Command deleteAllCommand;
    /**
     * Messages backing the rows, in the same order as the list; NmsLoadTask replaces them and
     * delete shortens them.
     */
    private NmsMessage[] items;
    /**
     * Compose form passed to the last loadItems() call; it is used once for the next priority
     * message and then dropped.
     */
    private ComposeForm actionMenu;
    /**
     * Set by showWaiting() and cleared when a load finishes or the screen is redisplayed, so
     * commands are ignored while the waiting row is shown.
     */
    private boolean loading;
    /**
     * Coordinate from setListener(). When it is set, priority messages open their compose form at
     * it, and returning from that form goes to onBack() instead of the main list.
     */
    private Coordinate listener2;
    private static NmsListScreen instance;

    public abstract void onBack();

    public abstract boolean placeItem(MapDescriptorBase var1, NmsMessage var2);

    public abstract MapDescriptorBase currentLocation();

    public NmsListScreen() {
        super("NMS", 3);
        this.loading = false;
        this.setTicker(null);
        NmsListScreen.instance = this;
        this.setCommandListener(this);
        this.addCommand(NmsListScreen.backCommand);
        this.addCommand(NmsListScreen.openCommand);
        this.addCommand(NmsListScreen.showMapCommand);
        this.addCommand(NmsListScreen.newCommand);
        this.addCommand(NmsListScreen.deleteCommand);
        this.addCommand(NmsListScreen.deleteAllCommand);
    }

    public static void clearInstance() {
        NmsListScreen.instance = null;
    }

    public static NmsListScreen getInstance() {
        return NmsListScreen.instance;
    }

    /**
     * Always loads from the store with the given mask and shows the result.
     */
    public final void reload(final int mask, final boolean showScreen) {
        this.loadItems(mask, true, null);
    }

    public final void loadItems(final int mask, final boolean showResult, final ComposeForm menu) {

        // A positive mask clears the rows and starts NmsLoadTask, whose constructor receives
        // showResult as its load-from-store flag. Zero or less only redisplays the current rows
        // and clears loading.
        if (mask > 0) {
            this.deleteAll();
            this.actionMenu = menu;
            TaskExecutor.execute(new NmsLoadTask(this, showResult, mask));
        } else {
            GuiMaster.getDisplayHolder().setScreen(this);
            this.loading = false;
        }
    }

    public final void showWaiting() {
        this.deleteAll();
        this.append("Warten...", IconLoader.loadIcon("hourglass.png"));
        this.loadItems(0, true, null);
        // loading is set after loadItems(0, ...) because that call clears it.
        this.loading = true;
    }

    public final void showMain() {
        this.setTitle("NMS");
        this.loadItems(36863, true, null);
    }

    public void commandAction(final Command c, final Displayable d) {
        final int selectedIndex = this.getSelectedIndex();
        final int commandType = c.getCommandType();
        // Command type 2 is BACK in lcdui; it is handled even while loading and drops items and
        // the listener before leaving.
        if (commandType == 2) {
            this.items = null;
            this.listener2 = null;
            this.setTicker(null);
            this.onBack();
            return;
        }
        if (this.loading) {
            return;
        }
        if (this.items != null && selectedIndex != -1 && c == NmsListScreen.openCommand) {
            // The opened message is locked before editing, and returning from the form reloads the
            // main list.
            this.items[selectedIndex].setLocked(true);
            final ComposeForm composeForm = ComposeForm.open(new ReturnToMainTask(this));
            composeForm.showMessage(this.items[selectedIndex]);
            composeForm.refresh();
            return;
        }
        if (c == NmsListScreen.newCommand) {
            final ComposeForm composeForm = ComposeForm.open(new ShowMainTask(this));
            composeForm.refresh();
            return;
        }
        // This command and newCommand are both SCREEN commands, so they are tested before the
        // generic OK/SCREEN handling below and are not taken as a row action. After every file is
        // deleted, showMain() reloads the list.
        if (c == NmsListScreen.deleteAllCommand) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].deleteFile();
            }
            this.showMain();
            return;
        }
        // OK or SCREEN on a priority message opens it in the compose form given to loadItems(), or
        // else in a new one placed at listener2 whose return goes through ReloadOrShowTask.
        if (this.items != null && selectedIndex != -1 && (commandType == 4 || commandType == 1) && this.items[selectedIndex].isPriority()) {
            final ComposeForm composeForm = (this.actionMenu != null) ? this.actionMenu : ComposeForm.openAt(new ReloadOrShowTask(this), this.listener2);
            composeForm.showMessage(this.items[selectedIndex]);
            composeForm.refresh();
            this.actionMenu = null;
            return;
        }
        if (commandType == 4 || commandType == 1) {
            // For other messages, a defined location starts OpenTrackTask with a LocateCallback
            // for the row; without one the command does nothing.
            if (this.items != null && selectedIndex != -1 && this.items.length > selectedIndex && this.items[selectedIndex].getLocation() != null && this.items[selectedIndex].getLocation().isDefined()) {
                NmsListScreen.instance.showWaiting();
                final LocateCallback callback = new LocateCallback(this, selectedIndex);
                TaskExecutor.execute(new OpenTrackTask(this, selectedIndex, callback));
            }
            return;
        }
        if (c == NmsListScreen.deleteCommand && this.items != null && selectedIndex != -1 && this.items.length > selectedIndex) {
            this.items[selectedIndex].deleteFile();
            this.items[selectedIndex] = null;
            // The deleted row is left out of a copy one element shorter, so deleting index 1 of
            // three items keeps items 0 and 2. The list row is removed too, and the screen is
            // redisplayed without reloading.
            final NmsMessage[] array = new NmsMessage[this.items.length - 1];
            int n = 0;
            for (int j = 0; j < this.items.length; ++j) {
                if (j != selectedIndex) {
                    array[n++] = this.items[j];
                }
            }
            this.items = array;
            this.delete(selectedIndex);
            this.loadItems(0, true, null);
        }
    }

    public final void setListener(final Coordinate listener2) {
        this.listener2 = listener2;
    }

    static NmsMessage[] setItems(final NmsListScreen nmsListScreen, final NmsMessage[] items) {
        return nmsListScreen.items = items;
    }

    static NmsMessage[] getItems(final NmsListScreen nmsListScreen) {
        return nmsListScreen.items;
    }

    /**
     * Rewrites underscores by their order: the first two become '.', the third stays '_', the
     * fourth becomes ':' and later ones are kept, so "a_b_c_d_e" becomes "a.b.c_d:e".
     */
    static String formatName(final NmsListScreen nmsListScreen, final String s) {
        final StringBuffer sb = new StringBuffer(s);
        int n = 0;
        for (int i = 0; i < sb.length(); ++i) {
            final char char1 = sb.charAt(i);
            if (char1 == '_') {
                switch (n) {
                    case 0: {
                        sb.setCharAt(i, '.');
                        break;
                    }
                    case 1: {
                        sb.setCharAt(i, '.');
                        break;
                    }
                    case 2: {
                        sb.setCharAt(i, '_');
                        break;
                    }
                    case 3: {
                        sb.setCharAt(i, ':');
                        break;
                    }
                }
                ++n;
            }
        }
        return sb.toString();
    }

    static NmsListScreen getCurrent() {
        return NmsListScreen.instance;
    }

    /**
     * Always stores false, whatever the second argument is.
     */
    static boolean clearLoading(final NmsListScreen nmsListScreen, final boolean loading) {
        return nmsListScreen.loading = false;
    }

    static Coordinate getListener(final NmsListScreen nmsListScreen) {
        return nmsListScreen.listener2;
    }

    static {
        // The command types are lcdui constants: 4 is OK, 8 is ITEM and 1 is SCREEN.
        backCommand = GuiMaster.backCommand;
        showMapCommand = new Command("Karte zeigen", 4, 2);
        openCommand = new Command("Öffnen", 8, 10);
        newCommand = new Command("Neue Vorlage", 1, 11);
        deleteCommand = new Command("Löschen", 8, 14);
        deleteAllCommand = new Command("Alle löschen", 1, 15);
        NmsListScreen.instance = null;
    }
}
