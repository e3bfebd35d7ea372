package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Items with ids 0 to 5, plus the inherited positionItem.
 */
public abstract class MainMenu extends MenuPane {
    public MemberInfo menuItem;
    public MemberInfo searchItem;
    MemberInfo zoomPage;
    MemberInfo trackPage;
    public MemberInfo waypointItem;
    private MemberInfo nmsItem;
    /** Zoom factor of the map, set by the map layer. */
    public int scale = 1;
    /** While pinned (edit mode), the menu stays open over the map. */
    public boolean pinned;

    public MainMenu(int paneWidth, int bottomY) {
        super((MemberInfo[]) null, paneWidth, bottomY);
        this.menuItem = new MemberInfo(0, "menu.png", "MENU", 9);
        this.searchItem = new MemberInfo(1, "search.png", "SUCHE", 9);
        this.zoomPage = new MemberInfo(2, "zoom.png", "ZOOM", 9);
        this.trackPage = new MemberInfo(3, "track.png", "TRACK", 9);
        this.waypointItem = new MemberInfo(4, "wp.png", "WP", 9);
        this.nmsItem = new MemberInfo(5, "nms.png", "NMS", 9);
        this.buildItems(paneWidth);
    }

    public final void resize(int paneWidth, int bottomY) {
        super.resize(paneWidth, bottomY);
        this.buildItems(paneWidth);
    }

    private void buildItems(int widthHint) {
        Image icon = IconLoader.loadIconNoScale(this.searchItem.eventKey);
        int iconCount;
        // the position item is only needed when not all items fit
        if ((iconCount = widthHint / icon.getWidth()) > 7 && GuiMaster.backLightSupported) {
            MemberInfo[] items = new MemberInfo[]{this.menuItem, this.searchItem, this.zoomPage, this.trackPage, this.waypointItem, this.nmsItem};
            this.setItems(items);
        } else {
            MemberInfo[] items = new MemberInfo[]{this.menuItem, this.searchItem, this.zoomPage, this.trackPage, this.waypointItem, this.nmsItem, this.positionItem};
            this.setItems(items);
        }

    }

    /**
     * 6 is the first value positionItem is built with. If positionItem is not in the bar, nothing
     * changes.
     */
    public final void setMenuFocus(boolean focusing) {
        if (focusing) {
            this.visibleFlag = false;
        } else {
            this.selectById(6);
        }

    }

    public final void resetToMenu() {
        this.visibleFlag = false;
        this.reset();
        this.selectById(0);
    }

    public final boolean isOpen() {
        return this.isFocused();
    }

    public final void setOpen(boolean open) {
        this.setFocused(open);
    }

    public final void paint(Graphics graphics) {
        this.paintFocus(graphics);
    }

    public final boolean handlePress(int x, int y) {
        return this.onPointerPressed(x, y);
    }

    public final boolean handleRelease(int x, int y) {
        return this.onPointerReleased(x, y);
    }

    /** A drag over the bar; true when the bar takes it. */
    public final boolean handleDrag(int x, int y) {
        return this.containsPoint(x, y);
    }

    /** True while the selected item's list is open and takes the input. */
    public final boolean isItemSelected() {
        return this.isSelectionActive();
    }

    /**
     * Opened by a key, the selected item shows raised and takes the keys; opened by a tap, the
     * position item is selected and nothing is raised until an icon is tapped.
     */
    public final void setKeyboardMode(boolean on) {
        this.setMenuFocus(on);
    }

    /**
     * Edit mode pins the menu open with only the MENU item (which then holds the save/back
     * list).
     */
    public final void setEditMode(boolean on) {
        this.pinned = on;
        this.setPaused(on);
    }

    /** Back to the first page with the MENU item selected. */
    public final void collapse() {
        this.resetToMenu();
    }

    public final void selectFirst() {
        this.selectById(0);
    }

    public final void showItem(int id, int index) {
        this.enableItem(id, index);
    }

    public final void hideItem(int id, int index) {
        this.disableItem(id, index);
    }

    /** Selects the zoom level row itemIndex of the zoom page. */
    public final void setZoomIndex(int itemIndex) {
        this.updateZoomLabel(itemIndex);
    }

    public abstract void onZoomChanged(int zoomLevel);

    public abstract int getZoomFactor();

    public final void updateZoomLabel(int itemIndex) {
        MemberInfo item = this.zoomPage;
        ScrollableItemList zoomList;
        if ((zoomList = (ScrollableItemList)item.content) != null) {
            int nextLevel;
            // The label shows double the current factor: 2 gives 4x and 3 gives 6x. From 4 up, or
            // at 0 or below, the last text is kept.
            if ((nextLevel = this.getZoomFactor()) > 1 && nextLevel << 1 < 8) {
                zoomList.setItemText(zoomList.getItemCount() - 1, new StringBuffer().append("Zoom(+) ")
                        .append(nextLevel << 1).append("x").toString());
            } else if (nextLevel == 1) {
                zoomList.setItemText(zoomList.getItemCount() - 1, "Zoom(+) 2x");
            }

            zoomList.selectItem(itemIndex, true);
        }

    }
}
