/*
 * Rectangle handler that shows each hint as a message through the canvas's listener, with -1
 * passed along.
 */
package unnamed;

final class MapSearchHandler extends MapRectangle {

	private final MapLayer2D canvas;

	MapSearchHandler(MapLayer2D canvas2d) {
		this.canvas = canvas2d;
	}

	public final void showHint(String str) {
		MapLayer2D.getListener(canvas).showMessage(str, -1);
	}

}
