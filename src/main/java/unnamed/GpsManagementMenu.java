package unnamed;

/**
 * The GPS menu ("Gps Management" list with Verbinden/Trennen/Suche Geräte/Zeige GPS Daten) opened
 * from the main menu. The list itself is GpsListScreen's; subclasses do the work on the GPS
 * source. The last one built is kept so the menu can be shown again.
 */
public abstract class GpsManagementMenu extends GpsListScreen {

	private static GpsManagementMenu instance;

	/**
	 * The context is not needed by the list.
	 */
	protected GpsManagementMenu(final NavContext navContext) {
		super(null);
		instance = this;
	}

	public static GpsManagementMenu getInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public abstract void doConnect();

	public abstract void doDisconnect();

	/** Runs the device search ("Suche Geräte"). */
	public abstract void onIdle();

	public abstract void attachListener(FixListener listener);

	public abstract void detachListener(FixListener listener);

	public final void connect() {
		doConnect();
	}

	public final void disconnect() {
		doDisconnect();
	}

	public final void search() {
		onIdle();
	}

	public final void addListener(final FixListener listener) {
		attachListener(listener);
	}

	/**
	 * GpsListScreen's constructor also calls this, before the subclass is set up; the listener
	 * then goes straight to the current GPS source.
	 */
	public final void removeListener(final FixListener listener) {
		if (instance == this) {
			detachListener(listener);
		} else {
			GpsSource.removeListener(listener);
		}
	}
}
