package unnamed;

/**
 * Labels of the menu lists. A list shows its label only on platforms without soft key labels
 * (vendor 5, see ScrollableItemList.setLabel).
 */
public final class ListStyle {

    /** Label of the main menu list. */
    public static String getDefault() {
        return "Men\u00fc";
    }
}
