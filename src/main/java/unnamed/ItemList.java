/*
 * Vertical list of widgets with one selected child. Each added item is placed below the last with
 * a gap, growing the list's height, and the first visible item is selected automatically.
 * handleKey moves the selection with wrap-around or reports the selected child through onValue,
 * which forwards it to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ItemList extends Panel implements ValueCallback {
	private int selected2 = -1;

	private int offset;

	public int maxItemHeight;

	private ValueCallback listener;

	public int maxImageWidth;

	public final void setListener(ValueCallback cb3) {
		listener = cb3;
	}

	/**
	 * Wraps at both ends: with 3 visible items, selection 2 and delta +1 give 0, and selection 0
	 * with delta -1 gives 2.
	 */
	private void moveSelection(int delta) {
		int next = selected2 + delta;
		if (delta > 0 && next >= countVisible()) {
			next = 0;
		}
		if (delta < 0 && next < 0) {
			next = countVisible() - 1;
		}
		this.select(next, true);
	}

	public final void clearChildren() {
		super.clear2();
		selected2 = -1;
		offset = 0;
		maxItemHeight = 0;
		maxImageWidth = 0;
	}

	public final void addChild(Widget cb1) {
		addItemWithGap(cb1, 2);
	}

	/**
	 * Items stack by y: with height 20 and gap 2, the first sits at 0, the second at 22, and the
	 * list height becomes 44. maxItemHeight records the largest item width seen.
	 */
	public final void addItemWithGap(Widget item, int gap) {
		super.addChild(item, false);
		item.parent = this;
		if (this.width != 0) {
			item.width = this.width;
		}
		item.y = offset;
		offset += item.height + gap;
		this.height = offset;
		if (maxItemHeight < item.width) {
			maxItemHeight = item.width;
		}
		MenuItem menuItem;
		if (item instanceof MenuItem) {
			menuItem = (MenuItem)item;
			Image img;
			if ((img = menuItem.icon) != null && maxImageWidth < img.getWidth()) {
				maxImageWidth = menuItem.icon.getWidth();
			}
		}
		// Selects index 0 only while nothing is selected; select ignores an index with no visible
		// child.
		if (selected2 < 0) {
			this.select(0, true);
		}
	}

	public final void addImageItem(Image img, String text, Object handle) {
		MenuItem item = new MenuItem(img, text, handle);
		addItemWithGap(item, 2);
	}

	public final void select(int index, boolean b) {
		Widget item;
		if ((item = getVisibleChild(index)) != null) {
			selected2 = index;
			setActiveChild(item);
		}
	}

	public final int getSelectedIndex() {
		return selected2;
	}

	public final void resetItemHeights() {
		for (int i = 0; i < countVisible(); i++) {
			getVisibleChild(i).width = maxItemHeight + 2;
		}
	}

	/**
	 * Visible children are cast to MenuItem, so any other widget type throws ClassCastException
	 * here and in setText and getData.
	 */
	public final String getText(int index) {
		MenuItem item;
		if ((item = (MenuItem)getVisibleChild(index)) != null) {
			return item.getLabel();
		}
		return null;
	}

	public final void setText(int index, String text) {
		MenuItem item;
		if ((item = (MenuItem)getVisibleChild(index)) != null) {
			item.setLabel(text);
		}
	}

	public final Object getData(int index) {
		MenuItem item;
		if ((item = (MenuItem)getVisibleChild(index)) != null) {
			return item.userData;
		}
		return null;
	}

	public void onValue(Object obj, int id) {
		if (this.listener != null) {
			listener.onValue(obj, id);
		}
	}

	/**
	 * Returns 0 when the key is consumed and -1 otherwise; code 8 reports the child at the current
	 * index together with that index.
	 */
	public final int handleKey(int keyCode) {
		Widget sel;
		switch (keyCode) {
			case 1:
				moveSelection(-1);
				return 0;
			case 6:
				moveSelection(1);
				return 0;
			case 8:
				sel = getVisibleChild(selected2);
				this.onValue(sel, selected2);
				return 0;
		}
		return -1;
	}

	public final String getSelectedText() {
		if (selected2 != -1) {
			return getText(selected2);
		}
		return null;
	}

	public ItemList() {
		super();
	}
}
