package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Items with ids 0 to 5, plus the inherited positionItem.
 */
public abstract class MainMenu extends MenuPane {
    public MemberInfo menuItem;
    public MemberInfo searchItem;
    MemberInfo zoomItem;
    MemberInfo trackItem;
    public MemberInfo waypointItem;
    private MemberInfo nmsItem;

    public MainMenu(int paneWidth, int bottomY) {
        super((MemberInfo[]) null, paneWidth, bottomY);
        this.menuItem = new MemberInfo(0, "menu.png", "MENU", 9);
        this.searchItem = new MemberInfo(1, "search.png", "SUCHE", 9);
        this.zoomItem = new MemberInfo(2, "zoom.png", "ZOOM", 9);
        this.trackItem = new MemberInfo(3, "track.png", "TRACK", 9);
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
            MemberInfo[] items = new MemberInfo[]{this.menuItem, this.searchItem, this.zoomItem, this.trackItem, this.waypointItem, this.nmsItem};
            this.setItems(items);
        } else {
            MemberInfo[] items = new MemberInfo[]{this.menuItem, this.searchItem, this.zoomItem, this.trackItem, this.waypointItem, this.nmsItem, this.positionItem};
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

    public abstract void onZoomChanged(int zoomLevel);

    public abstract int getZoomFactor();

    public final void updateZoomLabel(int itemIndex) {
        MemberInfo item = this.zoomItem;
        ScrollableItemList zoomList;
        if ((zoomList = (ScrollableItemList)item.target) != null) {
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
