/*
 * Shows a pop-up list of image items above a bar with two soft-key labels, and sends keys and
 * pointer events either to that list or to a sub-menu of extra commands. Commands are kept in a
 * Vector: the first belongs to the left soft key and the second to the right one, and from the
 * third on, every command after the first goes into a sub-menu that the right key opens. onEnter
 * starts a slide-in animation that moves scrollY from the content top to zero while it repaints
 * through paint. Item results come back through handle, which fires the default command or the
 * chosen sub-menu command to commandListener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WmList extends CanvasLayer implements ResultHandler, FontHolder {

	/**
	 * Main item list; the private constructor makes this object its host and result listener.
	 */
	public ScrollableItemList items = new ScrollableItemList();
	private ScrollableItemList subMenu;
	/**
	 * While true, paint and all input go to subMenu instead of items.
	 */
	private boolean subMenuOpen = false;

	/**
	 * addItem only lays out and sizes the list while this is true.
	 */
	private boolean active = true;

	public CommandListener commandListener;
	public Command defaultCommand;

	private Vector commands = new Vector();

	private Font font = GuiMaster.fontLargePlain;
	/**
	 * Left and right halves of the soft-key bar, set in paint, so pointer tests use the last
	 * painted position.
	 */
	private Rect2 upArea = new Rect2(), downArea = new Rect2();
	/**
	 * Vertical offset added to both the list and the bar; the slide animation moves it to 0.
	 */
	protected int scrollY = -50;
	/**
	 * Makes the extra layout pass in addItem run at most once.
	 */
	private boolean sizeAdjusted;
	private boolean scrollEnabled = true;

	/**
	 * When set, choosing an item stores 1 in storage under that item's text.
	 */
	public boolean clickSound;

	public void onEnter () {
		// Read before super.onEnter so the slide only starts when the layer was not already
		// active.
		boolean wasActiveLayer = isActiveLayer();
		super.onEnter();
		scrollY = 0;

		if (!wasActiveLayer && scrollEnabled) {

			scrollY = getContentTop();
			MathUtil curve = new MathUtil(scrollY, 0);

			// Duration is twice the slide distance, e.g. a content top of 200 gives 400.
			int duration = Math.abs(scrollY) << 1;
			int width = getHeight();
			// E.g. height 320, scrollY 200 and corner radius 6 give top 108; the animation covers
			// from there to the screen bottom.
			int top = width - scrollY - (items.getCornerRadius() << 1);
			boolean drawBase = !GuiMaster.getInstance().currentScreen.isAlive();

			Animation slide = new WmListAnimation(this, 0, top, getWidth(), GuiMaster.getScreenHeight() - top, 15, duration, 2, true, drawBase, curve, this);
			slide.alive = true;
			slide.enabled = false;

			GuiMaster.getInstance().currentScreen.addAnimation(slide);

		}

	}

	public final void setFont (Font font) {
		this.font = font;
	}

	public final Font getFont () {
		return font;
	}

	public void reset () {
		items.clearBackground();
		close();
		super.onExit();
	}

	/**
	 * Reserves a sixth of the width, at least 17, e.g. width 240 gives itemWidth 200 and width 60
	 * gives 43.
	 */
	private void computeLayout () {

		int small = getWidth() / 6;
		small = (small < 17 ? 17 : small);
		int large = getWidth() - small;
		items.itemWidth = large;

	}

	private WmList (byte dummy) {

		computeLayout();
		items.compactFont = true;
		items.setListener(this);
		items.setHost(this);
		// The corner radius is the larger screen side divided by 50, e.g. 320x240 gives 6.
		items.setCornerRadius(getWidth() > getHeight() ? (getWidth() / 50) : (getHeight() / 50));

	}

	public WmList () {
		this((byte) 0);
	}

	/**
	 * Returns the new item count; while active, it lays out again and caps the list height at the
	 * screen height minus the bar and 30 pixels.
	 */
	public final int addItem (String label, Image icon) {
		items.addImageItem(icon, label, null);
		if (active) {
			items.layoutItems();
			int visible = getHeight() - WmList.getBarHeight() - 30;

			// limit the visible height to whole pages when a page count is set
			int pageHeight;
			// E.g. pageIndex 3 with a first item extent of 40 caps the height at 120 when that is
			// below the normal limit.
			if (pageIndex > 0 && (pageHeight = items.getFirstItemExtent(0) * pageIndex) > 0 && pageHeight < visible) {
				visible = pageHeight;
			}

			items.setMaxHeight(visible);

			if (!sizeAdjusted && items.getContentLength() > visible) {
				computeLayout();
				items.layoutItems();
				sizeAdjusted = true;
			}
		} // active

		return items.getItemCount();

	}

	public void clearSelection () {
		items.clear2();
	}

	/**
	 * The first two commands are only stored; the third creates the sub-menu and adds command 1
	 * first, so sub-menu index i maps to command i + 1 as handle expects.
	 */
	public final void addCommand (Command command) {
		commands.addElement(command);
		int size = commands.size();
		if (size <= 2) return;

		if (subMenu == null) {
			subMenu = new ScrollableItemList();
			subMenu.setHost(this);
			subMenu.setCornerRadius(getWidth() > getHeight() ? (getWidth() / 50) : (getHeight() / 50));
			subMenu.enabled = false;
			subMenu.setListener(this);

			Command c = ((Command) commands.elementAt(1));
			// Skips the entry when the same Command object is already at index 1, so it is not
			// listed twice.
			if (c != command) {
				if (c instanceof IconCommand) {
					subMenu.addImageItem(((IconCommand) c).icon, c.getLabel(), null);
				} else {
					subMenu.addImageItem(null, c.getLabel(), null);
				}
			}
		}

		if (command instanceof IconCommand) {
			subMenu.addImageItem(((IconCommand) command).icon, command.getLabel(), null);
		} else {
			subMenu.addImageItem(null, command.getLabel(), null);
		}
		subMenu.layoutItems();
	}

	public int pageIndex = 0;
	/**
	 * Sets pageIndex to the largest n with minItemHeight * n below cutoff, e.g. cutoff 100 and
	 * height 30 give 3; a cutoff of 0 or less gives -1, which addItem ignores.
	 */
	public final void updatePageIndex (int cutoff) {
		int itemHeight = MenuItem.getMinItemHeight();
		if (itemHeight == 0) return;
		pageIndex = 0;
		while (cutoff > itemHeight * pageIndex) {
			pageIndex++;
		}
		pageIndex--;
	}

	protected void paintItems (Graphics g) {

		int gap = getHeight() / 50;
		int offset;

		// Puts the list bottom gap + 1 pixels above the bar once scrollY is 0.
		offset = scrollY + getHeight() - getContentTop() - 1;
		int ySpace = -gap;
		items.paint(gap, offset + ySpace, g);
	}

	public final void paint (Graphics g) {

		try {

			if (subMenuOpen) {
				int gap = getHeight() / 50;
				// The sub-menu sits just above the bar and does not follow scrollY.
				subMenu.paint(gap, getHeight() - getBarHeight() - subMenu.getEffectiveHeight() - gap, g);
			} else {

				paintItems(g);

			} // subMenuOpen

			int menuHeight = WmList.getBarHeight();
			String left = null, right = null;
			commands.size();
			// The left label is the first command; the right one is the second command with
			// exactly two, the default command with one, or "Mehr..." with more.
			if (commands.size() > 0) {
				left = ((Command) commands.elementAt(0)).getLabel();
			}
			if (commands.size() == 2) {
				right = ((Command) commands.elementAt(1)).getLabel();
			} else if (commands.size() == 1 && defaultCommand != null) {
				right = defaultCommand.getLabel();
			} else if (commands.size() > 2) {
				right = "Mehr...";
			}

			int width = getWidth() - 10;

			int hOverlap = 5, vOverlap = 5;

			int boxHeight = GuiMaster.fontMediumBold.getHeight() + vOverlap * 2;

			g.setColor(0xffffff);

			// The bar follows scrollY, so it slides in with the list.
			int y = scrollY + getHeight() - menuHeight;
			if (GuiMaster.backLightSupported) LineUtil.paintOverlay(g, 0xc0e0e0e0);
			g.fillRoundRect(hOverlap, y, width, boxHeight, 10, 10);

			g.setColor(0xe0e0e0);
			g.drawRoundRect(hOverlap, y, width, boxHeight, 10, 10);

			g.setColor(GuiMaster.buildNumber);
			g.setFont(GuiMaster.fontMediumBold);
			int pad = 15;
			if (left != null) {
				// Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT.
				g.drawString(left, pad, y + vOverlap + 2, 20);
			}
			if (right != null) {
				g.drawString(right, width + hOverlap - 10, y + vOverlap + 2, 24);
			}

			upArea.setBounds(hOverlap, y, width / 2, menuHeight);
			downArea.setBounds(hOverlap + width / 2, y, width / 2, menuHeight);

		} catch (Exception e) {
			Log.logException("WMList", e);
		}
	}

	public static int getBarHeight () {
		return GuiMaster.fontMediumBold.getHeight() + 15;
	}

	/**
	 * When the back flag is set, an open sub-menu closes and fires its selected command, otherwise
	 * the default command fires; both return true.
	 */
	public final boolean handle (boolean back, Object source, int result) {
		if (back) {
			if (subMenuOpen) {
				subMenuOpen = false;
				fireCommandAt(subMenu.getSelectedIndex() + 1);
			} else {
				fireCommand(defaultCommand);
			}
			return true;
		}

		if (!subMenuOpen && clickSound) {
			Storage s = App.host.getStorage();
			s.putInt(items.getItemText(result), 1);
		}

		return false;
	}

	private void fireCommand (Command command) {
		if (commandListener != null) {

			LineUtil.onRefresh();

			commandListener.commandAction(command, null);
		}
	}

	/**
	 * Returns false when no command sits at index, so isKeyDown can fall back to the list.
	 */
	private boolean fireCommandAt (int index) {
		if (commands.size() <= index) {
			return false;
		} else {
			fireCommand(((Command) commands.elementAt(index)));
		}
		return true;
	}

	/**
	 * Taps on the list or the bar halves only trigger a repaint; a tap outside them resets the
	 * layer without a repaint.
	 */
	public boolean isPointerPressed (int x, int y) {
		if (subMenuOpen) {
			subMenu.handlePointer(x, y);
		} else if (items.handlePointer(x, y)) {

		} else if (upArea.contains(x, y)) {

		} else if (downArea.contains(x, y)) {

		} else {
			reset();
			return true;
		}
		repaint();
		return true;
	}

	public final boolean isKeyRepeated (int action) {
		return true;
	}

	public final boolean isPointerDragged (int x, int y) {
		if (subMenuOpen) {
			subMenu.onDrag(x, y);
			repaint();
		} else if (items.onDrag(x, y)) {
			repaint();
		}
		return true;
	}

	public boolean isPointerReleased (int x, int y) {
		if (subMenuOpen) {
			if (!subMenu.onPress(x, y)) {
				subMenuOpen = false;
			}
		} else if (upArea.contains(x, y)) {
			// Bar taps go through isKeyDown, so a tap acts like the matching soft key.
			isKeyDown(MenuScreen.keyLeftSoft);
		} else if (downArea.contains(x, y)) {
			isKeyDown(MenuScreen.keyRightSoft);
		} else {
			getX();
			items.onRelease(x, y, getY());
		}

		repaint();
		return true;
	}

	/**
	 * With exactly one command, the right soft key fires command 0, finds no command 1, and then
	 * also sends game action 8 (FIRE) to the list.
	 */
	public final boolean isKeyDown (int key) {
		if (subMenuOpen) {
			if (key == MenuScreen.keyLeftSoft || key == MenuScreen.keyRightSoft) {
				subMenuOpen = false;
			} else {
				// Other keys reach the open sub-menu as game actions.
				subMenu.getPreferredHeight(getGameAction(key));
			}
			repaint();
			return true;
		}

		if (key == MenuScreen.keyLeftSoft || commands.size() == 1 && key == MenuScreen.keyRightSoft) {
			fireCommandAt(0);
		}
		if (key == MenuScreen.keyRightSoft) {
			if (subMenu != null) subMenuOpen = true;
			else if (!fireCommandAt(1)) items.getPreferredHeight(8); // dispatch to list
		} else {
			int action = getGameAction(key);
			items.getPreferredHeight(action);
		}
		repaint();
		return true;
	}

	protected int getContentTop () {
		// This is also the slide distance that onEnter starts from.
		return items.getEffectiveHeight() + getBarHeight();
	}

	public String toString () {
		return "WmList";
	}

}
