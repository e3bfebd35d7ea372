/*
 * Task that steps the atlas with move(-1) and navigates the canvas to the atlas's map at the
 * current location. When move(-1) returns false, it sets the zoom to twice the stored level and
 * repaints.
 */
package unnamed;

final class MapLoadTask extends Task {

	private final MapAtlas atlasDescriptor;
	private final int zoomLevel;
	private final MapLayer2D mapCanvas;

	MapLoadTask(MapLayer2D mapCanvas2D, String key, MapAtlas atlasDescriptor,
			int zoomLevel) {
		super(key);
		this.mapCanvas = mapCanvas2D;
		this.atlasDescriptor = atlasDescriptor;
		this.zoomLevel = zoomLevel;
	}

	public final void doWork() throws InterruptedException {
		boolean stop = !atlasDescriptor.move(-1);
		mapCanvas.doNavigate(true, atlasDescriptor.asMapDescriptor(),
				mapCanvas.getLocation(), 1);
		if (stop) {
			mapCanvas.setZoom2(zoomLevel << 1);
			mapCanvas.repaint();
		}
	}

}
