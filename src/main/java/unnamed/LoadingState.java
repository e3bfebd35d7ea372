package unnamed;

final class LoadingState extends MapView {
	private final MainCanvas owner;

    LoadingState(MainCanvas mainCanvas, MapDescriptor desc, int w, int h, ZoomableView dataProvider) {
		// The view takes its size from the screen, so w and h are not passed on.
		super(desc, null);
		owner = mainCanvas;
	}

	/**
	 * Shows or clears the loading message.
	 */
	public final void onLoadingChanged(boolean z) {
		final MainCanvas canvas = owner.canvas;
	    canvas.messageForm.showMessage(z ? "Laden..." : null, 1);
	    if(z) {
	        // The repainting flag blocks a nested synchronous repaint. serviceRepaints waits until
	        // the message has been drawn.
	        if(! canvas.repainting) {
	            canvas.repainting = true;
	            canvas.repaint();
	            canvas.serviceRepaints();
	            canvas.repainting = false;
	        }
	    } else canvas.repaint();
	}

	
}
