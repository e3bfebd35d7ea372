package unnamed;

import java.util.Hashtable;

/**
 * The menu of a MainCanvas (the older map screen, cf. MainMenu): its entries are PreferenceFields,
 * and handleState runs the chosen one by its type. Entries are disabled and enabled again by type
 * (while navigating, ActiveState disables types 1 and 4), and the menu as a whole can be hidden.
 */
public abstract class MapMenu {

	/** The canvas the menu belongs to. */
	final MainCanvas listener;

	/** The main entry "MENU"; its listener is the list of main commands. */
	PreferenceField menuItem = new PreferenceField(0, "menu.png", "MENU", 9);

	protected int x;
	protected int y;
	private boolean visible = true;

	/** Types of the disabled entries. */
	private final Hashtable disabled = new Hashtable();

	public MapMenu(MainCanvas canvas, int x, int y) {
		this.listener = canvas;
		this.x = x;
		this.y = y;
	}

	/**
	 * Runs the entry; returns 1 to make the map view active again, 2 to keep the active view and
	 * -1 when the menu was closed.
	 */
	public abstract int handleState(PreferenceField field);

	/** Disables the entries of the type; index is not used. */
	public final void scaleAroundCenter(int type, int index) {
		disabled.put(new Integer(type), Boolean.TRUE);
	}

	/** Enables the entries of the type again; index is not used. */
	public final void centerOn(int type, int index) {
		disabled.remove(new Integer(type));
	}

	public final boolean isEnabled(PreferenceField field) {
		return !disabled.containsKey(new Integer(field.type));
	}

	/** Runs the entry unless its type is disabled; returns handleState's result, or 2. */
	public final int select(PreferenceField field) {
		return isEnabled(field) ? handleState(field) : 2;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}
}
