/*
 * Task that applies a zoom request to the canvas. When the current target is an atlas, it also
 * switches the atlas level and navigates to that level's map.
 */
package unnamed;

final class ZoomTask extends Task {

	private final int zoom;
	private final MapLayer2D mapCanvas;

	ZoomTask (MapLayer2D mapCanvas2D, int viewMode) {
		this.mapCanvas = mapCanvas2D;
		this.zoom = viewMode;
	}

	public final void run() {
		int step = 1, zl = zoom;
		// A negative value becomes a step at level 0. For example, -4 gives step 4 at level 0, and
		// 3 gives step 1 at level 3. Steps of 8 or more do nothing.
		if (zl < 0) {
			step = (zoom * -1);
			zl = 0;
		}
		if (step < 8) {
			mapCanvas.setZoom2(step);
			if ((mapCanvas.currentTarget instanceof MapAtlas)) {
				MapAtlas ad = (MapAtlas) mapCanvas.currentTarget;
				MapAtlas atlas = ad;
				int currentIndex = atlas.currentIndex;
				try {
					ad.setIndex(zl);
					MapDescriptor mapDescriptor = ad.asMapDescriptor();
					mapCanvas.doNavigate(true, mapDescriptor,
							mapCanvas.getLocation(), step);
				} catch(Exception ex1) {
					// On failure the previous index is restored, so the atlas stays on the map
					// that was open.
					Log.logAndShowException(PathUtil.interleave("0128 \u00d6ffnen der Karte \"@\" aus Atlas fehlgeschlagen!",new String[] {"zoom_" + currentIndex}),ex1);
					ad.setIndex(currentIndex);
				}
			}
		}	
	}

}
