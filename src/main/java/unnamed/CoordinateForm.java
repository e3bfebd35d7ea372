/*
 * An abstract Form that lets the user enter a position in one of seven formats chosen from a
 * popup, and converts the position already entered whenever the format changes. itemStateChanged
 * reacts to the popup by calling rebuildFields. That method first reads the fields on screen with
 * readPosition in the previous format (currentFormat), then turns that position into text for the
 * new format, clears and refills the form, and records the new format. Typing in the latitude or
 * longitude field re-parses the text with parseCoordinate and shows the normalized value in the
 * field label. validateInput reads the fields in the selected format into result, and showCleared
 * resets result before showing the form; both rely on the fields built by the constructor's first
 * rebuild.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Diese Klasse liest Positionsdaten (Lat, Lon, ...) ein.<br>
 * Unterstuetzt werden die Lat-Lon-Formate (1-4) sowie UTM (5), Schweizer Koordinaten (6)
 * und MGRS (7).<br>
 * validateInput prueft die Eingabe und liefert im Fehlerfall false, sonst steht die
 * eingelesene Position in result. showCleared setzt result auf null und zeigt die Form.
 */
public abstract class CoordinateForm extends Form implements CommandListener, ItemStateListener{

    /**
     * Both commands are added in the constructor, but this class defines no commandAction, so
     * subclasses handle them.
     */
    public static final Command BACK_COMMAND = new Command("Zurück", Command.BACK,0);//Back;
    public static final Command OK_COMMAND = new Command("Ok", Command.OK,1);//OK;

    /**
     * Die eingelesene Position; null, wenn abgebrochen wurde oder die Eingabe ungueltig war.
     */
    public Coordinate result = null;
    /**
     * Position given to the constructor; readPosition copies it as the base of every new position,
     * and rebuildFields falls back to it when the fields cannot be read.
     */
    private Coordinate initialPosition = null;
    private ChoiceGroup formatChoice = null;
    private ChoiceGroup zoneChoice = null;
    private TextField latField = null;
    private TextField lonField = null;
    /** Zusaetzliche Eingabefelder, die nach den Koordinatenfeldern angezeigt werden. */
    public TextField[] extraFields = null;
    private int defaultFormat = 0;

    /**
     * Format code (1-7) the current lat/lon fields were built for; rebuildFields must read the old
     * fields in this format before replacing them, and it updates the value only after the new
     * fields exist.
     */
    private int currentFormat = 1;

    /**
     * Maps the popup index to a format code: index 0 gives 1 and index 6 gives 7; with no popup
     * yet, or with no selection (-1), it falls back to 1.
     */
    private int selectedFormat() {
        if (formatChoice == null)
            return 1;
        int ret = formatChoice.getSelectedIndex();

        if ( ret >=0 )
                ret = ret + 1; // format codes start at 1

        else
                ret = 1;

        return ret;
    }

    /**
     Retrieves the text from a TextField, converting decimal comma to decimal point
     if necessary: */
    private static String fieldText(TextField field) {

        // Flag 32 marks a decimal comma; the comma becomes a point so that parseCoordinate and
        // Float.valueOf can read the text, e.g. "4712,14" becomes "4712.14".
        if (DeviceInfo.getInstance().hasFlag(32)) { // decimal comma
            return field.getString().replace(',', '.');

        } else {
            return field.getString();
        }
    }

    /**
     * Inverse direction for prefilled text when flag 32 is set: only the first '.' is replaced
     * by ',', e.g. "4712.14" becomes "4712,14". Null, strings of three or fewer characters, and strings
     * without '.' come back unchanged.
     */
    private static String removeDecimalPoint(String val) {
        if(  val == null ||
                !DeviceInfo.getInstance().hasFlag(32) ||
                    val.length() <= 3 )
            return val;

        int i = val.indexOf('.');
       if (i == -1){
            return val;

        }else{
            return val.substring(0,i) + ',' + val.substring(i+1);
        }


    }

    /**
     * Called for user edits; a format change rebuilds every field and then re-runs this method for
     * the new latitude and longitude fields, so their labels show the converted values at once.
     */
    public void itemStateChanged(Item field) {
        if (field == formatChoice) {
            // New format selected
            rebuildFields(selectedFormat());
            // Must come after rebuildFields, because latField and lonField now refer to the newly
            // created TextFields.
            itemStateChanged(latField);
            itemStateChanged(lonField);

        } else if (field == latField) {
            String val = null;
            try {

                // For the grid formats the label stays as built, since parseCoordinate only
                // handles formats 1 to 4.
                int coordFormat = selectedFormat();
                // not UTM, Swiss grid or MGRS
                if(coordFormat != 5 &&
                        coordFormat != 6 &&
                        coordFormat != 7 )
                {
                    val = fieldText(latField);
                    double lat = parseCoordinate(val, coordFormat);
                    String s = "Breite " + Coordinate.formatCoordinate(lat, coordFormat) + "\n";
                    latField.setLabel(s);

                }
            } catch (Exception e) {
            	// Any parse error resets the label to the bare name instead of propagating; an
            	// empty field is one such error, because parseCoordinate fails on its first
            	// character.
            	Log.logError("Latitude: setLabel" + e +" val=" + val);
                try { latField.setLabel("Breite\n"); } catch (Exception ee) {}
            }

        } else if (field == lonField) {
            try {

                int coordFormat = selectedFormat();
                // not UTM, Swiss grid or MGRS
                if(coordFormat != 5 &&
                        coordFormat != 6 &&
                        coordFormat != 7 )
                {
                    // Same label refresh as for latitude, applied to the longitude text.
                    double lon = parseCoordinate(fieldText(lonField), coordFormat);
                    String s = "Länge "+ Coordinate.formatCoordinate(lon, coordFormat)+ "\n";
                    lonField.setLabel(s);

                }

            } catch (Exception e) {
                Log.logError("Longitude: setLabel" + e);
                try { lonField.setLabel("Länge\n"); } catch (Exception ee) {}
            }

        }

    }


    /**
     * Converts the position held by the old fields into text for coordFormat. It then rebuilds the
     * form in a fixed order: popup, coordinate fields, extra fields, then focus on latitude.
     */
    private void rebuildFields(int coordFormat) {
        String latitude = "";
        String longitude = "";

        StringBuffer info = new StringBuffer();
        Coordinate pos = null;

            // Reads with currentFormat, not coordFormat, because the fields still hold text in the
            // old format; during the constructor latField is still null, so this returns null and
            // initialPosition is used.
            pos = readPosition(currentFormat, info);
            if (pos == null) pos = initialPosition; // e.g. if format could not be read


        if ( pos != null) {
                try{

                    // UTM and Swiss grid show whole metres, truncated by the int cast; the second
                    // value goes into the N field and the first into the E field.
                    if (coordFormat == 5) { // UTM
                        double[] xy = GridConverter.toUtm(pos.getLatitude(), pos.getLongitude());
                        latitude = String.valueOf((int)xy[1]);
                        longitude = String.valueOf((int)xy[0]);

                    }else if(coordFormat == 6) // Swiss grid
                    {
                        double[] xy = SwissGridProjection.toSwiss(pos.getLatitude(), pos.getLongitude());
                        latitude = String.valueOf((int)xy[1]);
                        longitude = String.valueOf((int)xy[0]);

                    }else if (coordFormat == 7) { // MGRS
                        // MGRS is one string in the latitude field; longitude stays empty here and
                        // gets the "-" placeholder below.
                        latitude = GridConverter.formatMgrs(pos.getLatitude(), pos.getLongitude(), true, ' ');
                        longitude = "";

                    } else {
                        // Uses this class's formatCoordinate; a format outside 1-4 throws
                        // IllegalArgumentException, which the catch logs, leaving both strings
                        // empty.
                        latitude = formatCoordinate(pos.getLatitude(), coordFormat);
                        longitude = formatCoordinate(pos.getLongitude(), coordFormat);
                    }

                }catch (Exception e){
                    Log.logException("Prozessing presetValue", e);
                }
        }

        // This map position only feeds the UTM zone preselection; the field texts stay empty when
        // no position was read.
        if(pos == null){
            try {
                pos = AppContext.instance.getRenderer().getLocation();
            }
            catch (Exception ee) {
                Log.logException("Position von Karte holen fehlgeschlagen!", ee);
            }
        }

        // Removes every item, including the old extra fields, which are appended again below.
        deleteAll();
        formatChoice = new ChoiceGroup("Format", ChoiceGroup.POPUP, Coordinate.formatCodes, null);
        // The popup index is the format code minus one, so coordFormat must lie between 1 and 7.
        formatChoice.setSelectedIndex(coordFormat - 1, true);
        append(formatChoice);

        if (coordFormat == 5) { // UTM has special fields
            latField = new TextField("N", removeDecimalPoint(latitude), 13, TextField.DECIMAL);
            lonField = new TextField("E", removeDecimalPoint(longitude), 13, TextField.DECIMAL);
            latField.setLayout(Item.LAYOUT_EXPAND);
            lonField.setLayout(Item.LAYOUT_EXPAND);
            append(latField);
            append(lonField);

            // Zone labels run from "1" to "60"; index i stands for zone i+1, which readPosition
            // reverses with 1 + getSelectedIndex().
            String[] zones = new String[60];
            for (int i = 0; i < zones.length; i++) {
                zones[i] = "" + (i + 1);
            }
            zoneChoice = new ChoiceGroup("Zone", ChoiceGroup.POPUP, zones, null);
            zoneChoice.setLayout(Item.LAYOUT_EXPAND);
            if (pos != null) {
                int zone = GridConverter.zoneForLongitude(pos.getLongitude());
                // Preselects the zone that matches the position's longitude.
                zoneChoice.setSelectedIndex(zone - 1, true);
            }
            append(zoneChoice);
        }
        else if (coordFormat == 6) { // Swiss grid
            latField = new TextField("N", removeDecimalPoint(latitude), 13, TextField.DECIMAL);
            lonField = new TextField("E", removeDecimalPoint(longitude), 13, TextField.DECIMAL);
            latField.setLayout(Item.LAYOUT_EXPAND);
            lonField.setLayout(Item.LAYOUT_EXPAND);
            append(latField);
            append(lonField);
        } else if (coordFormat == 7) { // USNG/MGRS
            // The "-" text keeps lonField non-empty, so the empty check in readPosition passes
            // even though only latField is shown; removeDecimalPoint leaves "-" unchanged because
            // it is shorter than four characters.
            latField = new TextField("Coord (MGRS).", removeDecimalPoint(latitude), 20, TextField.ANY);
            // lonField is created but not shown in this format
            lonField = new TextField("E", removeDecimalPoint("-"), 20, TextField.ANY);
            latField.setLayout(Item.LAYOUT_EXPAND);
            lonField.setLayout(Item.LAYOUT_EXPAND);
            append(latField);

        } else { // Traditional latitude/longitude formats
            String strLat = "";
            String strLon = "";

            // The label gets the parsed value only when both strings are longer than one
            // character, which also keeps parseCoordinate away from empty text.
            if (latitude != null && longitude != null && latitude.length() >1 && longitude.length() >1) {
                double lat = parseCoordinate(latitude, coordFormat);
                double lon = parseCoordinate(longitude, coordFormat);
                strLat = " " + Coordinate.formatCoordinate(lat, coordFormat);
                strLon = " " + Coordinate.formatCoordinate(lon, coordFormat);
            }


            latField = new TextField("Breite" + strLat +"\n", removeDecimalPoint(latitude), 13, TextField.DECIMAL);
            lonField = new TextField("Länge" + strLon +"\n", removeDecimalPoint(longitude), 13, TextField.DECIMAL);

            latField.setLayout(Item.LAYOUT_EXPAND);
            lonField.setLayout(Item.LAYOUT_EXPAND);
            append(latField);
            append(lonField);
        }  // if-else latitude fields
        // Set only now that fields for coordFormat exist, so the next rebuild reads them in the
        // right format.
        currentFormat = coordFormat;
        // add extraFields
        if (extraFields != null) {
            for (int i = 0; i < extraFields.length; i++) {
                if (extraFields[i] != null) {
                    // Each extra field is replaced by a new TextField with the same label, text,
                    // maximum size and constraints, so text typed before the rebuild survives;
                    // null slots are skipped.
                    extraFields[i] = new TextField(extraFields[i].getLabel(),
                                                extraFields[i].getString(),
                                                extraFields[i].getMaxSize(),
                                                extraFields[i].getConstraints());
                    append(extraFields[i]);
                }
            }
        } // in case, add extraFields

        // Focus the latitude field
        if (latField != null) {
            // Moves input focus to the latitude field of the new layout.
            ScreenManager dh = GuiMaster.getDisplayHolder();
            dh.display.setCurrentItem(latField);
        }
    }


    /**
     * extraFieldCount sets the size of extraFields; the first rebuild uses Coordinate.outputType
     * as the format, so it must be a code from 1 to 7.
     */
    public CoordinateForm(String title, Coordinate pos, int extraFieldCount){
        super(title);
        initialPosition = pos;
        addCommand(BACK_COMMAND);
        addCommand(OK_COMMAND);
        this.setItemStateListener(this);
        this.setCommandListener(this);
        extraFields = new TextField[extraFieldCount];
        // Must run after extraFields is allocated, since rebuildFields appends its non-null
        // entries.
        rebuildFields(Coordinate.outputType);
    }


    /**
     * Only slot 0 is ever filled; a second call replaces the reference in slot 0 and appends
     * another item, while the earlier item stays in the form until the next rebuild. With zero
     * extra fields nothing happens.
     */
    public final void addExtraField(String label, String value, int maxLen, int textConstraints) {
        if (0 < extraFields.length) {
            extraFields[0] = new TextField(label, value, maxLen, textConstraints);
            append(extraFields[0]);
        }
    }


    /**
     * Parses an "encoded" coordinate string and returns the corresponding floating point value
     *
     * @param val The string to be parsed
     * @param format Format code (1-4)
     * @return The floating point value of the coordinate, 0.0 for an unknown format
     * @throws IllegalArgumentException if the string is too short or not valid for the format
     */
    private static double parseCoordinate(String val, int format) {
        // Each format handles a leading "-" itself; an empty string makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        val = val.trim();
        int decimalPos = val.indexOf('.');
        final int len = val.length();
        boolean negative = val.charAt(0) == '-';

        switch (format) {
            case 1: // DDMMSS
                if (decimalPos >= 0) {
                    throw new IllegalArgumentException("0153 \"Im Koordinaten-Format \"DD:MM:SS\" kannst du kein Dezimaltrennzeichen verwenden, bitte verwende das Format \"DD:MM:SS.SSS\"");
                }
                // The minimum of five digits (six with a sign) leaves at least one degree digit
                // before the four minute and second digits.
                if (len < 5 && !negative || len < 6 && negative) {
                    throw new IllegalArgumentException("0155 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS\" muss mindestens 5 Zeichen lang sein. z.B.: 471214");
                }
                //
                // ....-dddmmss
                //
                String s = val.substring(len - 2);
                // Digits are taken from the right: the last two are seconds, the two before them
                // minutes, the rest degrees; "471214" gives 47 + 12/60 + 14/3600 = 47.20389.
                String m = val.substring(len - 4, len - 2);
                String d;
                if (negative) {
                    d = val.substring(1, len - 4);
                }
                else {
                    d = val.substring(0, len - 4);
                }
                double deg = Double.valueOf(d).doubleValue() +
                        Double.valueOf(m).doubleValue() / 60.0 +
                        Double.valueOf(s).doubleValue() / 3600.0;

                return negative ? -deg : deg;

            case 2: // DDMM.MMMMM
                //
                // ....-dddmm.mmmmm
                //
                if (len < 5 && !negative || len < 6 && negative) {
                    throw new IllegalArgumentException("0157 \"Eine Koordinate im Koordinaten-Format \"DD:MM.MMMMM\" muss mindestens 5 Zeichen lang sein. z.B.: 4712.14");
                }
                // Without a point, "471214" becomes "4712.14", and "-471214" becomes "-4712.14",
                // since the sign shifts the position by one.
                if (decimalPos < 0) {
                    // No decimal point given: insert it after the minutes
                    decimalPos = negative ? 5 : 4;
                    StringBuffer sb = new StringBuffer(val);
                    sb.insert(decimalPos, '.');
                    val = sb.toString();
                }

                // Everything from two digits before the point counts as minutes: "4712.14" gives
                // degrees "47" and minutes "12.14", so 47 + 12.14/60 = 47.20233.
                s = val.substring(decimalPos - 2);
                if (negative) {
                    d = val.substring(1, decimalPos - 2);
                }
                else {
                    d = val.substring(0, decimalPos - 2);
                }
                deg = Double.valueOf(d).doubleValue() + Double.valueOf(s).doubleValue() / 60.0;

                return negative ? -deg : deg;

            case 3: // DD.DDDDD
                // "47203" becomes "47.203" and "-47203" becomes "-47.203"; Double.valueOf reads
                // the sign itself, so no negation follows.
                if (decimalPos < 0) {
                    // No decimal point given: insert it after the degrees
                    int p = negative ? 3 : 2;
                    StringBuffer sb = new StringBuffer(val);
                    sb.insert(p, '.');
                    val = sb.toString();
                }
                return Double.valueOf(val).doubleValue();

            case 4: // DDMMSS.S
                //
                // ....-dddmmss.s
                //
                if (len < 7 && !negative || len < 8 && negative) {
                    throw new IllegalArgumentException("0158 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS.SSSS\" muss mindestens 7 Zeichen lang sein. z.B.: 471214.0");
                }
                // Example: "4712145" becomes "471214.5".
                if (decimalPos < 0) {
                    // No decimal point given: insert it after the seconds
                    decimalPos = negative ? 7 : 6;
                    StringBuffer sb = new StringBuffer(val);
                    sb.insert(decimalPos, '.');
                    val = sb.toString();
                }

                // "471214.5" splits into seconds "14.5", minutes "12" and degrees "47".
                s = val.substring(decimalPos - 2);
                m = val.substring(decimalPos - 4, decimalPos - 2);
                if (negative) {
                    d = val.substring(1, decimalPos - 4);
                }
                else {
                    d = val.substring(0, decimalPos - 4);
                }
                deg = Double.valueOf(d).doubleValue() +
                        Double.valueOf(m).doubleValue() / 60.0 +
                        Double.valueOf(s).doubleValue() / 3600.0;

                return negative ? -deg : deg;
        }

        // Formats other than 1-4 fall through the switch and give 0.0 rather than an exception.
        return 0.0;//default coordinate

    }


    /**
     * Formatiert einen zweistelligen Eintrag, d.h. haengt ggf. eine
     * fuehrende Null an.
     */
    private static void appendTwoDigits(int s, StringBuffer buf) {
        if (s < 10){
            buf.append("0");
        }
        buf.append(String.valueOf(s));
    }

    /**
     * Rounds half up by scaling with 10^dec and truncating through long: round(12.34567, 4) =
     * 123457 / 10000.0 = 12.3457. Callers here pass only non-negative values.
     */
    private static double round(double val, int dec) {
        double f = 1;
        for (int i = 0; i < dec; i++) {
            f *= 10;
        }
        val = (long) (val * f + .5) / f;
        return val;
    }

    /**
     * Pads the integer part below 10 with a zero so minutes and seconds keep two digits: 5.25
     * gives "05.25".
     */
    private static void appendRounded(double val, int dec, StringBuffer buf) {
        val = round(val, dec);
        if (val < 10) {
            buf.append("0");
        }
        buf.append(String.valueOf(val));
    }


    /**
     * Formats a numeric value according to the specified format.
     *
     * @param value The numeric value to be formatted
     * @param format Format code (1-4)
     * @return The formatted value
     * @throws IllegalArgumentException If the format is not supported
     */
    private static String formatCoordinate(double value, int format) {
        StringBuffer buf = new StringBuffer();
        // The sign is split off, so every part is built from the magnitude and a single "-" is
        // added at the end, or directly for format 3.
        boolean neg = value < 0.0;

        if(neg)
            value = -value;

        switch(format){

            case 1: // DDMMSS
                // Minutes and seconds are truncated, not rounded: 47.5 gives 47 degrees, 30.0
                // minutes and 0 seconds, so "473000".
                int degree = (int) value;
                double d = (value - degree) * 60.0;
                int min = (int) d;
                int sec = (int) ((d - min) * 60.0);
                buf.append(String.valueOf(degree));
                appendTwoDigits(min, buf);
                appendTwoDigits(sec, buf);
                break;

            case 3: // DD.DDDDD
                String rounded = String.valueOf(round(value, 4));
                return neg ? "-" + rounded : rounded;

            case 2: // DDMM.MMMMM
                degree = (int) value;
                d = (value - degree) * 60.0;
                buf.append(String.valueOf(degree));
                // 47.2 degrees gives about 12.0 minutes, which are appended after the degrees as
                // "4712.0".
                appendRounded(d, 4, buf);
                break;

            case 4: // DDMMSS.S
                degree = (int) value;
                d = (value - degree) * 60.0;
                min = (int) d;
                double ds = (d - min) * 60.0;

                buf.append(String.valueOf(degree));
                appendTwoDigits(min, buf);
                // Seconds keep two decimals and are padded to two integer digits.
                appendRounded(ds, 2, buf);
                break;

            default:
                throw new IllegalArgumentException("convertCoordinate2String, unsupported format "+format);
        }
        if (neg) {
            buf.insert(0, "-");
        }
        return buf.toString();
    }


    /**
     * Liest die Position aus den Eingabefeldern im angegebenen Format.
     * Liefert null und haengt eine Fehlermeldung an errorInfo an, wenn die Eingabe ungueltig ist.
     */
    private Coordinate readPosition(int coordFormat, StringBuffer errorInfo) {
        // Starts from a copy of initialPosition so its other values carry over; only latitude and
        // longitude are overwritten below.
        Coordinate newPos = new Coordinate(0.0, 0.0, -1.0F);
        if (initialPosition != null) {
            newPos.copyFrom(initialPosition);
        }
        // Both fields must be non-empty in every format; MGRS passes the longitude check through
        // its "-" placeholder.
        if (latField == null || latField.getString().length() == 0 ) {
            if (errorInfo != null) {
                errorInfo.append("0152 Kein Wert eingegeben!");
            }
            return null;
        }
        if (lonField == null || lonField.getString().length() == 0) {
            if (errorInfo != null) {
                errorInfo.append("0152 Kein Wert eingegeben!");
            }
            return null;
        } // nothing is set
        if (coordFormat == 5) { // UTM
            try {
                // Both values are parsed as float; the lonField (E) value is passed to fromUtm
                // first and the latFiel d (N) value second, together with the zone from the popup.
                double lat = Float.valueOf(fieldText(latField)).floatValue();
                double lon = Float.valueOf(fieldText(lonField)).floatValue();
                int zone = 1 + zoneChoice.getSelectedIndex();
                double[] pos = GridConverter.fromUtm(lon, lat, zone);
                // Index 0 of the result holds latitude and index 1 longitude, the same as for the
                // Swiss and MGRS converters.
                newPos.setLatitude(pos[0]);
                newPos.setLongitude(pos[1]);
                return newPos;
            } catch (Exception e) {
                if (errorInfo != null) {
                    errorInfo.append("0151 Ungültige UTM Coordinate! " + e.toString());
                }
                return null;
            }

        }else if( coordFormat == 6) // Swiss grid
        {
            try {
                double lat = Float.valueOf(fieldText(latField)).floatValue();
                double lon = Float.valueOf(fieldText(lonField)).floatValue();

                double[] pos = SwissGridProjection.fromSwiss( lon, lat);
                newPos.setLatitude(pos[0]);
                newPos.setLongitude(pos[1]);
                return newPos;

            } catch (Exception e) {
                if (errorInfo != null) {
                    errorInfo.append("0151 Ungültige UTM Coordinate! " + e.toString());
                }
                return null;
            }

        } else if (coordFormat == 7) { // MGRS (U.S. military grid)
            try {
                // MGRS reads the raw text without comma conversion, since this field accepts any
                // characters.
                String val = latField.getString();
                double[] pos = GridConverter.parseMgrs(val);
                newPos.setLatitude(pos[0]);
                newPos.setLongitude(pos[1]);
                return newPos;
            } catch (Exception e) {
                if (errorInfo != null) {
                    errorInfo.append("0151 Ungültige UTM Coordinate! " + e.toString());
                }
                return null;
            }

        }else{ // traditional formats
            try {
                // Latitude and longitude are parsed separately, so the message names the value
                // that failed; the first failure returns null without trying the second.
                newPos.setLatitude(parseCoordinate(fieldText(latField), coordFormat));
            } catch (Exception e) {
                if (errorInfo != null) {
                    errorInfo.append(PathUtil.interleave("0031 Ungültige Breite: @", new String[] {fieldText(latField)}) + " " + e.toString());
                }
                return null;
            }
            try {
                newPos.setLongitude(parseCoordinate(fieldText(lonField), coordFormat));
            } catch (Exception e) {
                if (errorInfo != null) {
                    errorInfo.append(PathUtil.interleave("0032 Ungültige Länge: @", new String[] {lonField.getString()}) + " " + e.toString());
                }
                return null;
            }
            return newPos; // all ok
        }
    }


    /**
     * On failure result is null and the collected message goes to the console; on success result
     * holds the new position.
     */
    public final boolean validateInput() {
        StringBuffer errorInfo = new StringBuffer();
        result = readPosition(selectedFormat(), errorInfo);
        if (result == null) {
            Log.logErrorToConsole(errorInfo.toString());
            return false;
        }
        return true;
    }


    /**
     * Clears any earlier result before showing the form again, so a later read of result reflects
     * only a new validateInput call.
     */
    public final void showCleared() {
        result = null;
        GuiMaster.getDisplayHolder().setScreen(this);
    }


}
