package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * Multiple-selection choice group listing optional statistic values. It
 * provides the current settings as a flag array.
 */
public final class FlagChoiceGroup
        extends ChoiceGroup {

    /** The entry texts as given, which reset puts the values after. */
    private final String[] options;

    /**
     * Creates a new FlagChoiceGroup.
     *
     * @param options Texts of the entries.
     * @param statePattern Initial selection state of the entries.
     */
    public FlagChoiceGroup(String[] options, boolean[] statePattern) {

        // list without title and images which allows multiple selections
        super("", Choice.MULTIPLE, options, null);
        this.options = options;
        // statePattern needs one entry per option, as ChoiceGroup.setSelectedFlags requires.
        setSelectedFlags(statePattern);
    }

    /**
     * Returns a new array sized to the current entry count. Index n is true when entry n is
     * selected.
     */
    public final boolean[] getSelectedFlags2() {
        boolean[] value = new boolean[size()];

        getSelectedFlags(value);
        return value;
    }

    /**
     * Shows each entry's value text after its name; the selection stays.
     */
    public final void reset(String[] values) {
        for (int n = 0; n < values.length; n++) {
            set(n, options[n] + ": " + values[n], null);
        }
    }
}
