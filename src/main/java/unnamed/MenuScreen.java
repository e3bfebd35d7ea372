/*
 * Contract for a screen's top widget: key and pointer queries, update and repaint, size, and a
 * data slot that GuiMaster uses to show and close its progress indicator.
 */
package unnamed;

public interface MenuScreen extends Countable
{
	/**
	 * Key identifier - SOFT1 key
	 */
	int keyLeftSoft = DeviceInfo.getInstance().softKeyLeft;
	
	/**
	 * Key identifier - SOFT2 key
	 */
	int keyRightSoft = DeviceInfo.getInstance().softKeyRight;

	void onEnter();

	void onExit();

	boolean isKeyDown(int keyCode);

	boolean isKeyReleased(int keyCode);

	boolean isKeyPressed(int keyCode);

	boolean isKeyRepeated(int keyCode);

	boolean isPointerPressed(int x, int y);

	boolean isPointerReleased(int x, int y);

	boolean isPointerDragged(int x, int y);

	void update();

	int getWidth();

	int getHeight();

	void repaint();

	void setData(Object scene);

	void close();

	Object getData();
}
