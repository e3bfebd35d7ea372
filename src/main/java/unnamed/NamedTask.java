package unnamed;

/**
 * Zoom started by a tap on the scale bar (see ScaleBar.hitTest): a positive key zooms in, a
 * negative key zooms out. It runs in the background because opening a zoom map can take a while;
 * the message is shown with the error if it fails.
 */
final class NamedTask extends BackgroundTask {
	private final MapGuiLayer layer;
	private final int key;

	NamedTask(MapGuiLayer layer, String message, int key) {
		super(message);
		this.layer = layer;
		this.key = key;
	}

	public final void execute() throws Exception {
		if (key > 0) {
			layer.refreshMap();
		} else if (key < 0) {
			layer.redrawMap();
		}
	}
}
