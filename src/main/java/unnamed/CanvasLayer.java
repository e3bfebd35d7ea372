/*
 * Base for layers that live on the shared game screen and forward control, size, pointer and
 * repaint calls to it. The constructor binds both canvas and screen to GuiMaster's current screen.
 * setCanvas later replaces only canvas, so widget and size calls go to the new canvas while
 * repaint, suspension, data and close calls stay on the original screen. onEnter registers the
 * layer and shows the screen, onExit unregisters it, and repaints are skipped while the screen is
 * suspended.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class CanvasLayer implements MenuScreen 
{
	/** canvas. */
	protected GameScreen canvas;
	protected GameCanvas screen;
	private int backgroundColor = 0x00FFFFFF;

	public CanvasLayer () {
		// initialize canvas
		canvas = GuiMaster.getInstance().currentScreen;
		screen = canvas;
	}


	//--------------------------------------------------------------------------
	// CONTROL
	//--------------------------------------------------------------------------
	/**
	 * Whether the canvas is displayed and contains this layer.
	 */
	public final boolean isActiveLayer () {
		if (canvas.isCurrentDisplay() && canvas.containsWidget(this)) {
			return true;
		}
		return false;
	}

	
	public void onEnter() {
		// The layer is registered first, so the repaint issued at the end covers it.
		canvas.addWidget(this);
		GuiMaster.getDisplayHolder()
			.setScreen(GuiMaster.getInstance().currentScreen);
		repaint();
	}



	public final void onExit() {
		// The guard keeps a layer that was never entered, or has already left, from triggering a
		// repaint.
		if (canvas.containsWidget(this)) {
			canvas.removeWidget(this);
			repaint();
		}
	}

	public final void remove() {
		// This removes the layer from GuiMaster's current screen, which can differ from canvas
		// after setCanvas.
		GuiMaster.getInstance().currentScreen.removeWidget(this);
	}


	//--------------------------------------------------------------------------
	// KEY LISTENERS
	//--------------------------------------------------------------------------

	public boolean isKeyDown(int keyCode) {
		return false;
	}
	

	public boolean isKeyReleased(int keyCode) {
		// By default, released and pressed keys are reported as handled, while down and repeated
		// keys are not.
		return true;
	}


	public boolean isKeyPressed(int keyCode) {
		return true;
	}

	public boolean isKeyRepeated(int keyCode) {
		return false;
	}


	//--------------------------------------------------------------------------
	// POINTER LISTENERS 
	//--------------------------------------------------------------------------


	public boolean isPointerPressed(int x, int y) {
		return false;
	}


	public boolean isPointerReleased(int x, int y) {
		return false;
	}

	public boolean isPointerDragged(int x, int y) {
		return false;
	}




	public final float getX() {
		// This returns the pointer velocity tracked by the canvas, not a position; getY does the
		// same for the vertical axis.
		return canvas.pointerHistory.velocityX;
	}

	public final float getY() {
		return canvas.pointerHistory.velocityY;
	}




	//--------------------------------------------------------------------------
	// PAINT LAYER
	//--------------------------------------------------------------------------


	public void paint(Graphics g) {
	}



	public final int getGameAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}


	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void update() {
	}




	//--------------------------------------------------------------------------
	// dimension
	//--------------------------------------------------------------------------

	public final int getWidth() {
		return canvas.screenWidth;
	}

	public final int getHeight() {
		return canvas.screenHeight;
	}



	//--------------------------------------------------------------------------
	// Repainting, skipped while the canvas is suspended
	//--------------------------------------------------------------------------



	public final void repaintRegion(int x, int y, int width, int height) {
		if (!screen.isSuspended()) {
			screen.repaint(x, y, width, height);
		}
	}


	public final void repaint() {
		if (!screen.isSuspended()) {
			screen.repaint();
		}
	}


	public final void serviceRepaints() {
		if (!screen.isSuspended()) {
			screen.serviceRepaints();
		}
	}




	public final void setFullScreen(boolean value) {
		canvas.setFullScreenMode(value);
	}





	public final boolean isShown() {
		return screen.isShown();
	}



	public final void setCanvas (GameScreen c) {
		canvas = c;
	}

	public final GameScreen getCanvas() {
		return canvas;
	}




	public final boolean isPaused () {
		return screen.isSuspended();
	}



	public final void setData(Object data) {
		if (screen == null) {
			return;
		}
		else {
			// The data is handed to the screen together with this layer. Nothing happens when no
			// screen was bound at construction.
			screen.setSceneWithFocus(data, this);
		}
	}



	public final void close() {
		if (screen == null) {
			return;
		}
		else {
			screen.invalidateScenes();
		}
	}



	/**
	 * @see #setData
	 */
	public Object getData() {
		// This returns null unless a subclass overrides it.
		return null;
	}

	public int size2() {
		return 2;
	}


	public String toString() {
		return "CanvasLayer";
	}
}
