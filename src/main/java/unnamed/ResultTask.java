/*
 * Runnable that finishes handling a track for the layer. It always reapplies the route overlay's
 * anchor and repaints. When not completed, it first resets the menu state, unfocuses navigation
 * and unlocks the overlay. It then puts the overlay in edit mode when recording, or locks it when
 * the track is trivial and its first point has a first note part, or else sets the heading
 * orientation to 0 if navigation is unfocused. Finally it focuses the overlay.
 */
package unnamed;

final class ResultTask implements Runnable {
    private final boolean completed;
    private final Track track;
    private final boolean recording;
    private final MapLayer2D layer;

    ResultTask(MapLayer2D layer, boolean completed, Track track, boolean recording) {
        this.layer = layer;
        this.completed = completed;
        this.track = track;
        this.recording = recording;
    }

    public final void run() {
        final MapLayer2D window = layer;
        if (!completed) {
            MapLayer2D.getListener(window).updateMenuState(false);
            window.navMode.setFocused(false);
            window.routeOverlay.setLocked(false);
            final String expiry = track.getTrackPoint2(0).getNotePart(0);
            if (recording) {
                window.routeOverlay.setEditMode(true);
            } else if (track.isTrivial() && expiry != null) {
                window.routeOverlay.setLocked(true);
            } else if (!window.navMode.isFocused()) {
                HeadingTracker.setOrientation(0);
            }
            window.routeOverlay.setFocused(true);
        }
        window.routeOverlay.applyAnchor();
        window.repaint();
    }
}
