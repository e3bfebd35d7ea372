/*
 * Callback for a finished autosave on owner3, acting only when a progress display exists. An id of
 * 0 starts an ApplyNavigationAction carrying a failure message. The progress is then cleared to 0
 * and target switches to owner3's map view.
 */
package unnamed;

final class AutosaveHandler extends ItemList {
    private final MainCanvas target;

    final MainCanvas owner3;

    AutosaveHandler(MainCanvas mc2, MainCanvas target) {
        super();
        owner3 = mc2;
        this.target = target;
    }

    public final void onValue(Object obj, int id) {
        if (owner3.progress != null) {
            owner3.progress.setBusy(false);
            if (id == 0) {
                new ApplyNavigationAction(this, "0091 Autosave failed!").start();
            }
            owner3.progress.clearProgress();
            owner3.progress.setProgress(0);

            MapView mv = owner3.mapView;
            target.setMapView(mv);
        }
    }
}
