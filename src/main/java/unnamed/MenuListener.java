package unnamed;

/**
 * Receives the data of a menu item added for this listener when the item is selected.
 */
public interface MenuListener {
    public void onMenuItemSelected(Object data);
}
