package unnamed;

/**
 * Screen contract. show takes a parameter and the menu screen to return to.
 */
public interface GameCanvas {

	boolean hasFocus();

	void repaint(int left, int top, int width, int height);

	void repaint();

	void serviceRepaints();

	int getWidth();

	int getHeight();

	void start();

	boolean isActive();

	boolean isShown();

	void stop();

	void show(Object parameter, MenuScreen returnScreen);

	/** True while the screen is hidden or stopped; repaints are then dropped. */
	boolean isSuspended();

	void setSceneWithFocus(Object scene, MenuScreen focus);

	void invalidateScenes();
}
