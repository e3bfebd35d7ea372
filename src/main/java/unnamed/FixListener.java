package unnamed;

/**
 *
 * <p>Title: FixListener</p>
 *
 * <p>Description: Empfaenger fuer neue Positionsdaten einer GPS-Quelle.</p>
 */

public abstract interface FixListener {

    /** Wird mit der Quelle und den neuen Positionsdaten aufgerufen. */
    public abstract void onFixUpdated(GpsSource source, LocationFix info);
    /** Kennung dieses Listeners. */
    public abstract int getId();

 }
