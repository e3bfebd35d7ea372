/*
 * Shows a form with a search field and a multi-select list of message records that NmsStore finds
 * for the search text. Through TaskExecutor, navigate schedules run(), which rebuilds the list
 * rows and the entries array in the same order and then displays the form. Commands open the first
 * selected record in NmsEditForm or start a new one. They can also clear the selected records or
 * delete all of them, and each delete is followed by a refresh. Back executes the parent task that
 * was passed to getInstance. One shared form is kept.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The address form displays a list of message addresses.
 */
public final class AddressBookForm extends Form
    implements Runnable, CommandListener {

    /////////////////////////////////// instance data ///////////////////////////////

    // shared commands
    private static Command backCommand = new Command("Zur\u00fcck", Command.BACK, 2);
    private static Command openCommand = new Command("\u00d6ffnen", Command.ITEM, 10);
    private static Command newCommand = new Command("Neu", Command.ITEM, 11);
    private static Command deleteCommand = new Command("L\u00f6schen", Command.ITEM, 12);
    private static Command deleteAllCommand = new Command("Alle l\u00f6schen", Command.ITEM, 13);

    // singleton instance
    private static AddressBookForm instance = null;

    /**
     * Row i shows entries[i], because run appends one row per entry in order; getSelectedEntries
     * and the delete command rely on this pairing.
     */
    private ChoiceGroup addressList;
    private TextField searchField;
    private NmsMessage[] entries;
    /**
     * The task executed on Back; it is replaced on every getInstance call.
     */
    private AsyncTask parent;

    ///////////////////////////////// public functions //////////////////////////////

    public static AddressBookForm getInstance(AsyncTask back) {
        if(AddressBookForm.instance == null) {
            AddressBookForm.instance = new AddressBookForm();
        }
        // Each call rebinds the shared form to the latest caller's task, so Back returns to
        // whoever asked last; that task also gets the form as its result.
        AddressBookForm.instance.parent = back;
        back.result = AddressBookForm.instance;
        return AddressBookForm.instance;
    }

    private AddressBookForm() {
        super("Nav. Message");
        AddressBookForm.instance = this;

        this.searchField = new TextField("Adressensuche:", "", 32, TextField.ANY);
        this.append(this.searchField);
        this.addressList = new ChoiceGroup("Adressen:", Choice.MULTIPLE);
        this.append(this.addressList);

        this.addCommand(backCommand);
        this.addCommand(openCommand);
        this.addCommand(newCommand);
        this.addCommand(deleteCommand);
        this.addCommand(deleteAllCommand);
        this.setCommandListener(this);
        this.setItemStateListener(new ItemStateHandler(this));

    }

    /**
     * Counts the selected rows first to size the array exactly, then copies the matching entries
     * in list order. For example, rows 0 and 2 of 3 selected gives {entries[0], entries[2]}. It
     * returns null, not an empty array, when nothing is selected.
     */
    public final NmsMessage[] getSelectedEntries() {
        int selectedCount = 0;
        for(int index = 0; index < this.addressList.size(); index++) {
            if(this.addressList.isSelected(index)) {
                selectedCount++;
            }
        }
        NmsMessage[] result = null;
        if(selectedCount != 0) {
            result = new NmsMessage[selectedCount];
            int segment = 0;
            for(int index = 0; index < this.addressList.size(); index++) {
                if(this.addressList.isSelected(index)) {
                    result[segment++] = this.entries[index];
                }
            }
        }
        return result;
    }

    /**
     * Command handling of address book form.
     */
    public final void commandAction(Command command, Displayable d) {
        // back to the parent
        if(command.getCommandType() == Command.BACK) {
            this.parent.execute();
        } else {
            if(command == openCommand) {
                // opens the first selected entry in the message editor
                NmsMessage[] selected = this.getSelectedEntries();
                if(selected == null || selected.length == 0)
                    return;
                NmsEditForm nmsEoitor = NmsEditForm.getInstance(new ReloadMapCommand(this));
                nmsEoitor.showMessage(selected[0]);
            } else if(command == newCommand) {
                NmsEditForm.getInstance(new RedrawMapCommand(this)).refresh();
            } else if(command == deleteCommand) {
                // Clears the segments of each selected record by row index; the refresh below then
                // rebuilds the list from the store.
                for(int index = 0; index < this.addressList.size(); index++) {
                    if(this.addressList.isSelected(index)) {
                        this.entries[index].clearSegments();
                    }
                }
                instance.navigate(true, 0);
            } else if(command == deleteAllCommand) {
                // Delete all entries from the NMS store
                NmsStore.deleteRecords(32, 0);
                instance.navigate(true, 0);
            }
        }
    }

    public final void show() {
        navigate(true, 0);
    }

    /**
     * Executes a list refresh.
     */
    public final void run() {
        try {
            // The list is emptied before the query, so a failed or empty query leaves no rows; if
            // findRecords returns null, entries stays null and the list stays empty.
            this.addressList.deleteAll();
            this.entries = NmsStore.findRecords(32, this.searchField.getString());
            if(this.entries != null) {
                for(int index = 0; index < this.entries.length; index++) {
                    this.addressList.append(this.entries[index].getSubject() + " " + this.entries[index].getAddress(), null);
                }
            }
        } catch(Exception e) {
            Log.logAndShowException("0077 Konnte NMS store nicht öffnen", e);
        }
        // Runs after the try block, so the form is displayed even when the store could not be
        // read.
        DisplayManager.getDisplayCanvas().setDisplayable(this);
    }

    ////////////////////////// private functions //////////////////////////////////////

    /**
     * Refreshes the list after wait milliseconds if validate is set,
     * else only displays the form.
     */
    private void navigate(boolean validate, int wait) {
        if(validate) {
            // Runs run() through TaskExecutor after wait milliseconds; show and the delete
            // commands pass 0.
            TaskExecutor.execute(this, 0, wait);
        } else {
            DisplayManager.getDisplayCanvas().setDisplayable(this);
        }
    }

    ////////////////////////// static interface ////////////////////////////////////////

    static TextField getSearchField(AddressBookForm that) {
        return that.searchField;
    }

    static void refreshView(AddressBookForm that, boolean validate, int wait) {
        // Schedules run() to rebuild the list 1000 ms from now.
        that.navigate(true, 1000);
    }

    static AddressBookForm peekInstance() {
        return AddressBookForm.instance;
    }

}
