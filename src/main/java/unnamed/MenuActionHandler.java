/*
 * Map view whose state-change callback drives the layer's UI, and which ignores every state while
 * the logo view is focused. State 1 repaints. State 2 shows a loading message and starts a guarded
 * refresh, and state 3 clears the message and repaints; both happen only while the layer is
 * inactive. State 4 only tests conditions while holding the layer's lock and takes no further
 * action whatever the result. Any other state is ignored.
 */
package unnamed;

final class MenuActionHandler extends MapView {
    private final MapLayer2D layer;

    MenuActionHandler(MapLayer2D layer, MapDescriptor descriptor, Focusable focusable) {
        super(descriptor, focusable);
        this.layer = layer;
    }

    public final void onStateChanged(int state) {
        if (layer.logoView.isFocused()) {
            return;
        }
        switch (state) {
            case 1:
                layer.repaint();
                break;
            case 2: {
                if (!MapLayer2D.isActive(layer)) {
                    MapLayer2D.getListener(layer).showMessage("Laden...", 1);
                    MapLayer2D.refreshGuarded(layer);
                }
            }
            break;
            case 3: {
                if (!MapLayer2D.isActive(layer)) {
                    MapLayer2D.getListener(layer).showMessage(null, 1);
                    layer.repaint();
                }
            }
            break;
            case 4:
                synchronized (MapLayer2D.getSelf(layer)) {
                    if (MapLayer2D.getPendingCalls(layer) > 1
                            || MapLayer2D.isActive(layer) || layer.busy
                            || !layer.navMode.isFocused()) {
                        return;
                    }
                }
                break;
        }
    }
}
