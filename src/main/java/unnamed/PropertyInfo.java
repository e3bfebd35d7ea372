/*
 * Describes one setting for PropertyManager: a flags bitmask that listProperties filters on, a
 * type code, a level, label, tooltip, optional validator and change listener. The main constructor
 * fills in defaults: integer settings without a validator share an IntRangeValidator whose 0..0
 * bounds accept any parsable int. Color settings (type 5) become integer settings validated by an
 * OptionField over the eight color names, so the stored value is a color index that getColor maps
 * to a color value. Every other constructor delegates to the main one.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class PropertyInfo {
    public int flags;
    public int type;
    public int level;
    public String label;
    public String tooltip;
    private Validator validator;
    SettingListener changeListener;
    public static int[] cachedColors;
    public static Command[] cachedCommands;
    private static final String[] colorNames;
    private static final int[] colorValues;
    private static IntRangeValidator intValidator;
    private static OptionField colorValidator;

    public static void resetCache() {
        cachedColors = new int[]{};
        cachedCommands = new Command[0];
    }

    public static int getColor(int index) {
        // Out-of-range indexes fall back to entry 0, e.g. getColor(8) or getColor(-1) returns
        // colorValues[0].
        if (index < 0 || index >= colorValues.length) {
            index = 0;
        }

        return colorValues[index];
    }

    public PropertyInfo(int flags, int type, int level, String label, Validator validator, String tooltip, SettingListener changeListener) {
        this.flags = flags;
        this.type = type;
        this.level = level;
        this.label = label;
        this.tooltip = tooltip;
        this.validator = validator;
        // This check runs before the type 5 rewrite, so a color setting always ends up with
        // colorValidator, even if a validator was passed in.
        if (this.validator == null && this.type == 3) {
            this.validator = intValidator;
        }

        if (this.type == 5) {
            this.type = 3;
            this.validator = colorValidator;
        }

        this.changeListener = changeListener;
    }

    public PropertyInfo(int flags, int type, int level, String label, Validator validator) {
        this(flags, type, level, label, validator, (SettingListener)null);
    }

    public PropertyInfo(int flags, int type, int level, String label, Validator validator, SettingListener changeListener) {
        this(flags, type, level, label, validator, (String)null, changeListener);
    }

    /**
     * Passes a null tooltip to the main constructor and then sets it, giving the same result as
     * the constructor that takes a tooltip directly.
     */
    public PropertyInfo(int flags, int type, int level, String label, Validator validator, SettingListener changeListener, String toolTip) {
        this(flags, type, level, label, validator, (String)null, changeListener);
        this.tooltip = toolTip;
    }

    public PropertyInfo(int flags, int type, int level, String label, Validator validator, String toolTip) {
        this(flags, type, level, label, validator, (SettingListener)null);
        this.tooltip = toolTip;
    }

    public PropertyInfo(int flags, int type, int level, String label) {
        this(flags, type, level, label, (Validator)null);
    }

    public PropertyInfo(int flags, int type, int level) {
        this(flags, type, level, (String)null);
    }

    /**
     * Defaults are flags 0, String type, level 4 and no label; PropertyManager uses one of these
     * as the type for keys that were never defined.
     */
    public PropertyInfo() {
        this(0, 1, 4);
    }

    public final String getTypeName() {
        switch (this.type) {
            case 1:
                return "String";
            case 2:
                return "Boolean";
            case 3:
                return "Integer";
            case 4:
                return "Filename";
            // The constructor rewrites 5 to 3, so this label appears only if type is set to 5
            // afterwards.
            case 5:
                return "Color";
            default:
                return new StringBuffer().append("Unkown(").append(this.type).append(")").toString();
        }
    }

    /** The value last entered for the property in the settings form. */
    public String value;

    public final void setValue(String value) {
        this.value = value;
    }

    public final Validator getValidator() {
        return this.validator;
    }

    /**
     * Never returns false: a rejected value throws IllegalArgumentException carrying the
     * validator's message, and without a validator every value passes.
     */
    public final boolean validate(String value) {
        if (this.validator != null && !this.validator.validate(value)) {
            throw new IllegalArgumentException(this.validator.name);
        }

        return true;
    }

    static {
        cachedColors = new int[0];
        cachedCommands = new Command[0];
        colorNames = new String[]{"Magenta", "Rot", "Blau", "Grün", "Gelb", "Orange", "Schwarz", "Weiß"};
        // Parallel to colorNames by index; getColor returns these entries by position.
        colorValues = new int[]{-1594875664, -1594876157, -1610612496, -1605632252, -1594232829, -165092, -16777216, -1};
        intValidator = new IntRangeValidator();
        colorValidator = new OptionField(colorNames);
    }
}
