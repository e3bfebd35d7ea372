/*
 * Rearranges the main canvas panes when run, then applies the track anchor and repaints. Unless
 * skipped, it hides the reticle and menu, unlocks the track pane and picks one of three layouts. A
 * forced reload starts navigation, and a track whose first point has a note locks the track pane.
 * Otherwise the map view becomes active with the track pane focused.
 */
package unnamed;

final class ScreenUpdater implements Runnable {
    private final MainCanvas canvas;
    private final boolean skipUpdate;
    private final boolean forceReload;
    private final Track track;

    ScreenUpdater(MainCanvas mainCanvas, boolean skip, boolean forceReload, Track tr) {
        canvas = mainCanvas;
        skipUpdate = skip;
        this.forceReload = forceReload;
        track = tr;
    }
    
    public final void run() {
        if(! skipUpdate) {
            canvas.reticlePane.setVisible(false);
            
            canvas.mapMenu.setVisible(false);
            canvas.trackPane.setLocked(false);

            if(forceReload) {
                canvas.setActivePane(canvas.trackPane);
                canvas.trackPane.updateNavigation(true);
                canvas.reticlePane.setVisible(false);
            }
            else if(track.getTotalCount() > 0 && track.getPoint(0).hasNote()) {
                canvas.setActivePane(canvas.trackPane);
                canvas.trackPane.setLocked(true);
                canvas.reticlePane.setVisible(false);
            }
            else {
                canvas.setActivePane(canvas.mapView);
                canvas.trackPane.setFocused(true);
            }
        }
        
        // Runs even when the update is skipped, so the anchor and repaint happen in every case.
        canvas.trackPane.applyAnchor();
        canvas.repaint();
    }
}
