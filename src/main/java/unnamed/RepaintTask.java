/*
 * Hides the menu panel and repaints the nested canvas. If the menu panel was the nested canvas's
 * current panel, it first puts back the overlay, or the map view when there is no overlay.
 */
package unnamed;

final class RepaintTask implements Runnable {
	private final MainCanvas owner;

	RepaintTask(MainCanvas mc) {
		owner = mc;
	}

	public final void run() {
		((owner).menuPanel).setVisible(false);
		if (owner.nestedCanvas.getCurrentPanel() == (owner).menuPanel) {
			if ((owner).overlay == null) {
				MainCanvas x = owner.nestedCanvas;
				MapView view2 = owner.mapView;
				x.setMapView(view2);
			} else {
				MainCanvas x = owner.nestedCanvas;
				Overlay view2 = owner.overlay;
				x.setView(view2);
			}
		}
		owner.nestedCanvas.repaint();
	}
}
