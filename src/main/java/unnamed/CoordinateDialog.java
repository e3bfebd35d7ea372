package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * This class is used to input lat/long info from text fields named
 * Breite and Länge.
 *
 * Additional text fields can be added with addEntry and their values
 * retrieved by calling getEntries.
 */
public final class CoordinateDialog extends MessageForm {

    /////////////////////////////////// types /////////////////////////////////////////////////////////////

    // Back command
    private final static Command backCommand=new Command("Zur\u00fcck",Command.BACK,0);
    // Ok command
    private final static Command okCommand=new Command("Ok",Command.OK,1);

    /////////////////////////////////// instance data /////////////////////////////////////////////////////

    /**
     * The result of a validateCoordinates() call is stored here.
     * If result is not null the entered result was valid.
     */
    private Coordinate2 result=null;
    /**
     * This Coordinate is only passed to the constructor and if not null
     * it is used as template for the first entry fields.
     */
    private Coordinate2 initial=null;
    // The textinput field for the width
    private TextField widthField=null;
    // The textinput field for the length
    private TextField lengthField=null;
    // The text fields entered from outside
    private TextField[] entryFields=null;
    /**
     * The entries count contain the number of entries which have
     * been added to the list so far.
     */
    private int entryCount=0;

    /////////////////////////////////// public functions ///////////////////////////////////////////////////

    /**
     * Return the Coordinate2 value last validated. If the input was
     * not validated or was invalid the returned value is null.
     */
    public final Coordinate2 getCoordinate() {
        // Null after show() or getResult(), since both clear the result, and also after a failed
        // validation.
        return result;
    }

    /** Same as getCoordinate: the coordinate confirmed with Ok, null after Back. */
    public final Coordinate2 getResult3() {
        return getCoordinate();
    }

    /**
     * Back: the dialog closes without a coordinate.
     */
    public final void goBack() {
        this.result=null;
        hide();
    }

    /**
     * Has one slot for each entry reserved in the constructor. Slots not filled by addEntry stay
     * null.
     */
    public final String[] getEntries() {
        String[] result=new String[entryFields.length];
        for(int index=0; index<result.length; index++) {
            result[index]=null;
            TextField entry=entryFields[index];
            if(entry!=null) {
                result[index]=entry.getString();
            }
        }
        return result;
    }

    /**
     * entries fixes how many extra fields addEntry can add.
     */
    public CoordinateDialog(String header, Coordinate2 wpt, int entries) {
        super("", header, 99);
        this.initial=wpt;
        // Append widgets
        this.addCommand(CoordinateDialog.backCommand);
        this.addCommand(CoordinateDialog.okCommand);

        // length holds the latitude text and width the longitude text. They fill the Breite and
        // Länge fields in that order.
        String length="";
        String width="";
        if(wpt!=null) {
            length=Coordinate2.formatCoordinate(wpt.getLatitude(), 1);
            width=Coordinate2.formatCoordinate(wpt.getLongitude(), 1);
        }
        // Input is limited to 13 characters.
        this.widthField=new TextField("Breite", length, 13, TextField.ANY);
        this.lengthField=new TextField("L\u00e4nge", width, 13, TextField.ANY);
        this.append(widthField);
        this.append(lengthField);

        // create the input handler to accept back and ok commands
        this.setCommandListener(new PointEditorCommands(this));

        // create the entries for additional fields
        this.entryFields=new TextField[entries];
    }

    /**
     * Add a text field with the given caption.
     */
    public final void addEntry(String caption, String value, int length, int type) throws Exception {
        // Throws once every slot reserved in the constructor is taken.
        if(this.entryCount >= this.entryFields.length) {
            throw new MessageException("0030 CoordinateDialog::addEntry() index out of bounds!" +
                    " @ max: @", new String[] { "" + this.entryCount, "" + this.entryFields.length });
        }

        this.entryFields[this.entryCount] = new TextField(caption, value, length, type);
        this.append(this.entryFields[this.entryCount++]);
    }

    /**
     * Like addEntry, for callers that reserved the slot: a field beyond the reserved slots is
     * left out instead of throwing.
     */
    public final void addEntry2(String caption, String value, int length, int type) {
        if(this.entryCount < this.entryFields.length) {
            this.entryFields[this.entryCount] = new TextField(caption, value, length, type);
            this.append(this.entryFields[this.entryCount++]);
        }
    }

    /////////////////////// private functions /////////////////////////////
    //

    /**
     * Validate parameters. If parameters are ok set result and return true.
     * If parameters are not valid a message is displayed and result is discarded (== null).
     */
    private boolean applyInput() {
        // preset result, optionally from the initial coordinate
        this.result=new Coordinate2(0, 0, -1.0f);
        // Copying initial keeps the values this dialog does not edit. Without it the third value
        // stays -1.0f.
        if(this.initial!=null) {
            this.result.copyFrom(initial);
        }

        // Latitude is parsed first. If it fails, longitude is not read and result stays null.
        try {
            this.result.setLatitude(Coordinate2.parseCoordinate(this.widthField.getString()));
        } catch (Exception e) {
            this.result=null;
            Log.logFormattedError("0031 Ung\u00fcltige Breite: @", new String[] { this.widthField.getString() }, e);
            return false;
        }

        try {
            this.result.setLongitude(Coordinate2.parseCoordinate(this.lengthField.getString()));
        } catch (Exception e) {
            this.result=null;
            Log.logFormattedError("0032 Ung\u00fcltige L\u00e4nge: @", new String[] { this.lengthField.getString() }, e);
            return false;
        }
        // all input ok, return with result set
        return true;
    }

    ////////////////////////// static interfaces //////////////////////////////

    static Command getBackCommand() {
        // The same static commands are added to every dialog, so listeners can compare them by
        // reference.
        return CoordinateDialog.backCommand;
    }

    static Command getOkCommand() {
        return CoordinateDialog.okCommand;
    }

    /**
     * Validate parameters. If parameters are ok set result and return true.
     * If parameters are not valid a message is displayed and result is discarded (== null).
     */
    static boolean validate(CoordinateDialog that) {
        // Gives classes outside the dialog access to the private applyInput.
        return that.applyInput();
    }

    /////////////////////////////// overwritten function /////////////////////////////////////

    public final void show() {
        // Clears the previous coordinate so that a new showing cannot return a stale value.
        this.result=null;
        super.show();
    }

    public final int getResult() {
        // Also clears the coordinate, so read getCoordinate before calling getResult.
        this.result=null;
        return super.getResult();
    }

}
