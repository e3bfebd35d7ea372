/*
 * A vertical list of menu rows, stacked by placeItem and layoutItems at increasing y and scrolled
 * through contentOffset, which stays at zero or below. paintItems draws only the rows in view, an
 * optional rounded frame and up and down arrow buttons. Key codes arrive through
 * getPreferredHeight, which moves the selection with moveSelection or fires the selected row.
 * Pointer input goes through handlePointer, onDrag and onRelease, which select rows, page with the
 * arrows or hand scrolling to a FlingScroller. When a key move leaves the new row out of view, a
 * ListScrollAnimation eases contentOffset to it, and circular stays set while it runs. Choices go
 * to an Event stored in the row, otherwise to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableItemList
extends Panel
implements Registry, ResultHandler {
    /**
     * Gap in pixels that add() leaves below each row; placeItem raises any gap to at least
     * MenuItem.hasLargeMinHeight().
     */
    private static int defaultSpacing = 2;
    /**
     * -1 while the list has no rows; placeItem selects row 0 as soon as one is placed.
     */
    private int selectedIndex = -1;
    /**
     * Running bottom of the stacked rows, gaps included. placeItem puts the next appended row
     * there and copies it into height.
     */
    private int totalExtent;
    private ResultHandler listener;
    public int maxItemWidth;
    private int padding;
    /**
     * Set only through setCircular, by ListScrollAnimation while it runs. When true,
     * getPreferredHeight ignores keys, handlePointer skips row picks and arrow paging, and
     * paintItems draws both arrows.
     */
    private boolean circular;
    private boolean hasLabel;
    private String label;
    public boolean compactFont;
    public int itemWidth;
    public boolean enabled;
    public boolean hidden;
    /**
     * Half of it becomes the frame thickness in paintItems; setCornerRadius caps it at 16.
     */
    private int cornerRadius = -1;
    /**
     * Set only when the current screen at construction is a GameScreen; without it moveSelection
     * starts no scroll animation.
     */
    private GameScreen animator;
    /**
     * When true, onRelease rejects a release over a different row than the last one if more than
     * 500 ms passed since the press.
     */
    public boolean selectOnTouch = false;
    private ArrowButton leftArrow;
    private ArrowButton rightArrow;
    public boolean pressed = false;
    /** Key navigation wraps from the last row to the first and back; false stops at the ends. */
    public boolean wrapEnabled = true;
    /**
     * Offscreen image kept from the last ListScrollAnimation, reused by later ones until
     * clearBackground drops it.
     */
    private Image image;
    /**
     * Created by onDrag. While it exists, taps do not select rows and key moves start no
     * animation; clearScroller drops it.
     */
    private FlingScroller scroller;
    private int pressedIndex = -1;
    /**
     * lastTouchTime, touchStartY and scrollStartOffset are recorded by handlePointer and read by
     * onDrag and onRelease.
     */
    private long lastTouchTime;
    private int touchStartY;
    private int scrollStartOffset;

    public ScrollableItemList() {
        this(GuiMaster.getInstance().currentScreen);
    }

    private ScrollableItemList(Object object) {
        this.hasLabel = DeviceInfo.isVendor(5);
        this.leftArrow = new ArrowButton(true);
        this.rightArrow = new ArrowButton(false);
        if (object instanceof GameScreen) {
            this.animator = (GameScreen)object;
        }
    }

    /**
     * Height of the first row plus the minimum gap, or 0 for an empty list.
     */
    public final int getFirstItemExtent(int n) {
        int n2 = 0;
        if (this.countVisible() > 0) {
            Widget widget = this.getVisibleChild(0);
            n2 = widget.height + MenuItem.hasLargeMinHeight();
        }
        return n2;
    }

    /**
     * Rounds the limit down to whole rows before removing one gap. Example: row 20 and gap 2 give
     * extent 22, so 100 becomes 88, then 86.
     */
    public final void setMaxHeight(int n) {
        int n2 = this.getFirstItemExtent(0);
        if (n2 > 0) {
            n -= n % n2;
        }
        super.setMaxHeight(n - MenuItem.hasLargeMinHeight());
    }

    /**
     * A row's screen top is offsetY + y + contentOffset. The test is true when the row is at least
     * partly inside the window. Example: window 0..100, row y 120 and height 20, offset -30 gives
     * top 90 and bottom 110, so true.
     */
    private boolean overlapsFocus(int n) {
        Widget widget = this.getVisibleChild(n);
        int n2 = widget.getEffectiveHeight();
        int n3 = this.offsetY + this.getEffectiveHeight();
        int n4 = this.offsetY + widget.y + this.contentOffset;
        int n5 = n4 + n2;
        if (this.offsetY - n2 < n4 && n4 < n3 && this.offsetY < n5 && n5 < n3 + n2) {
            return true;
        }
        return false;
    }

    /**
     * Same test with only 2 pixels of slack, so true only when the row lies fully in view. False
     * for an index with no row.
     */
    private boolean isItemNearCursor(int n) {
        Widget widget = this.getVisibleChild(n);
        if (widget != null) {
            int n2 = widget.getEffectiveHeight();
            int n3 = this.offsetY + this.getEffectiveHeight();
            int n4 = this.offsetY + widget.y + this.contentOffset;
            int n5 = n4 + n2;
            if (this.offsetY - 2 < n4 && n4 < n3 && this.offsetY < n5 && n5 < n3 + 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bottom of the last row, or 0 when there is none.
     */
    public final int getContentLength() {
        Widget widget = this.getVisibleChild(this.countVisible() - 1);
        if (widget != null) {
            return widget.y + widget.height;
        }
        return 0;
    }

    /**
     * First row at least partly on screen, or 0 when none is.
     */
    private int findFirstFocused() {
        int n = this.countVisible();
        int n2 = 0;
        while (n2 < n) {
            if (this.overlapsFocus(n2)) {
                return n2;
            }
            ++n2;
        }
        return 0;
    }

    /**
     * Scans from the last row down; the post-decrement means n + 1 is the row just tested. Returns
     * the last index when nothing is on screen.
     */
    private int findLastFocused() {
        int n = this.countVisible() - 1;
        do {
            if (n >= 0) continue;
            return this.countVisible() - 1;
        } while (!this.overlapsFocus(n--));
        return n + 1;
    }

    public final void clearBackground() {
        this.image = null;
    }

    /**
     * Has effect only on vendor 5 devices. A non-null label makes paintItems skip the white
     * triangle.
     */
    public final void setLabel(boolean bl, String string) {
        if (DeviceInfo.isVendor(5)) {
            this.hasLabel = true;
            this.label = string;
        }
    }

    /**
     * padding + 5, plus max(half the first row's height, 15) + 5 when rows exist. Example: padding
     * 82 and a 30-pixel row give 87 + 15 + 5 = 107.
     */
    public final int getPreferredSize() {
        int n = this.padding + 5;
        if (this.countVisible() > 0) {
            Widget widget = this.getVisibleChild(0);
            int n2 = widget.height / 2;
            if (n2 < 15) {
                n2 = 15;
            }
            n += n2 + 5;
        }
        return n;
    }

    public final void setCornerRadius(int n) {
        this.cornerRadius = n > 16 ? 16 : n;
    }

    public final int getCornerRadius() {
        return this.cornerRadius;
    }

    public final void paint(int n, int n2, Graphics graphics) {
        this.paintItems(n, n2, graphics, true);
    }

    /**
     * bl chooses whether the outer rounded frame is drawn; ListScrollAnimation passes false when
     * it paints over its buffer. The stored offsets are what the hit tests and scroll checks use
     * afterwards.
     */
    public final void paintItems(int n, int n2, Graphics graphics, boolean bl) {
        int n9 = this.countVisible();
        if (n9 == 0 || !this.visible) {
            return;
        }
        this.offsetX = n;
        this.offsetY = n2;
        Widget widget = this.getVisibleChild(0);
        int n10 = graphics.getColor();
        // With a frame, n4 is half the corner radius; otherwise it centres the arrow icon in the
        // first row. Example: a 30-pixel row and 10-pixel icon give 15 - 5 = 10.
        int n4 = this.hasLabel ? this.cornerRadius / 2 : widget.height / 2 - this.leftArrow.iconSize / 2;
        int n11 = this.getEffectiveHeight();
        int n7 = n4 / 2;
        if (bl && this.hasLabel) {
            LineUtil.onPause();
            graphics.setColor(-2039584);
            LineUtil.setThickness(n7);
            graphics.drawRoundRect(n - n7, n2 - n7, this.width + n4 * 3 + 1, n11 + n4, this.cornerRadius + n7, this.cornerRadius + n7);
            LineUtil.setThickness(1);
            LineUtil.onPause();
        }
        // Narrows super.paint to the rows from the first to the last one on screen.
        int n5 = this.findFirstFocused();
        int n6 = this.findLastFocused();
        if (n5 < 0) {
            this.firstIndex = 0;
        } else {
            this.firstIndex = n5;
        }
        this.setVisibleLimit(n6);
        super.paint(n, n2, graphics);
        if (this.hasLabel) {
            int n8 = n11 / 2;
            LineUtil.setThickness(n4);
            graphics.setColor(14737632);
            graphics.drawRoundRect(n, n2, this.width + (n4 << 1) + 1, n11, this.cornerRadius, this.cornerRadius);
            graphics.drawRoundRect(n, n2, this.width - 1, n11, this.cornerRadius, this.cornerRadius);
            LineUtil.setThickness(1);
            graphics.fillRoundRect(n + this.width - 3, n2, n4 * 3 + 1, n11, this.cornerRadius, this.cornerRadius);
            if (this.label != null) {
                graphics.setColor(-12342046);
                LineUtil.onStart();
            } else {
                graphics.setColor(16777215);
                graphics.fillTriangle(n + this.width + 2, n2 + n8 - (n4 << 1), n + this.width + 2, n2 + n8 + (n4 << 1), n + this.width + (n4 << 1), n2 + n8);
                graphics.setColor(10526880);
                graphics.drawLine(n + this.width + 2, n2 + n8 + (n4 << 1), n + this.width + (n4 << 1), n2 + n8);
            }
        }
        if (n9 > 1) {
            // Arrows sit at least 10 pixels in from the top and bottom edges.
            int n3 = n4 < 10 ? 10 : n4;
            if (this.circular) {
                this.leftArrow.x = this.width;
                this.leftArrow.y = n3;
                this.leftArrow.paint(n, n2, graphics);
                this.rightArrow.x = this.width;
                this.rightArrow.y = n11 - n3;
                this.rightArrow.paint(n, n2, graphics);
            } else {
                // Each arrow appears only while its end row is not fully in view, so a list that
                // fits shows neither.
                boolean bl2 = this.isItemNearCursor(0);
                boolean bl3 = this.isItemNearCursor(this.countVisible() - 1);
                if (!bl2 || !bl3) {
                    if (!bl2) {
                        this.leftArrow.x = this.width;
                        this.leftArrow.y = n3;
                        this.leftArrow.paint(n, n2, graphics);
                    }
                    if (!bl3) {
                        this.rightArrow.x = this.width;
                        this.rightArrow.y = n11 - n3;
                        this.rightArrow.paint(n, n2, graphics);
                    }
                }
            }
        }
        // Restores the caller's colour, which the frame and arrows changed.
        graphics.setColor(n10);
    }

    private int findItemAt(int n, int n2) {
        int n3 = this.countVisible();
        int n4 = 0;
        while (n4 < n3) {
            Widget widget = this.getVisibleChild(n4);
            // The point must be inside both the row and the list, and the row must be on screen,
            // so scrolled-out rows cannot be hit.
            if (widget.contains(n, n2) && this.containsInBounds(n, n2) && this.overlapsFocus(n4)) {
                return n4;
            }
            ++n4;
        }
        return -1;
    }

    public final boolean onPress(int n, int n2) {
        return this.onRelease(n, n2, 0.0f);
    }

    /**
     * A release more than 100 ms after the press that moved over 10 pixels becomes a fling with
     * velocity f. Otherwise any fling stops and the release counts as a tap. With two or more
     * rows, a tap that moved over half the minimum row height is rejected.
     */
    public final boolean onRelease(int n, int n2, float f) {
        long l = System.currentTimeMillis();
        int n3 = Math.abs(this.touchStartY - n2);
        if (this.scroller != null) {
            if (l - this.lastTouchTime > 100 && n3 > 10) {
                this.scroller.fling(f);
                return true;
            }
            this.scroller.cancelFling();
        }
        int n4 = this.countVisible();
        if (n4 <= 0 || n4 > 1 && n3 > MenuItem.getMinItemHeight() / 2) {
            return false;
        }
        n4 = this.findItemAt(n, n2);
        boolean bl = n4 != this.pressedIndex;
        this.pressedIndex = n4;
        if (bl && this.selectOnTouch && l - this.lastTouchTime > 500) {
            return false;
        }
        if (n4 >= 0) {
            if (this.listener == null) {
                LineUtil.onRefresh();
            }
            // Fires the row as if FIRE were pressed; getPreferredHeight(8) calls handle with true.
            this.selectItem(n4, true);
            this.getPreferredHeight(8);
            this.pressed = true;
            return true;
        }
        return false;
    }

    /**
     * New offset = offset at press + vertical movement, clamped to 0 at the top and to
     * -(contentLength - visible height) at the bottom. Example: from -40 with a 30-pixel upward
     * drag gives -70, which stays inside -100 for 200 of content in a 100-pixel view.
     */
    public final boolean onDrag(int n, int n2) {
        int n3 = this.scrollStartOffset + (n2 - this.touchStartY);
        if (n3 > 0) {
            n3 = 0;
        } else {
            int n4 = this.getContentLength() - this.getEffectiveHeight();
            if (n3 < n4 * -1) {
                n3 = n4 * -1;
            }
        }
        boolean bl = this.containsInBounds(n, n2);
        if (this.scroller != null) {
            this.scroller.dragTo(n3, n2);
        } else if (bl) {
            boolean bl2 = this.isItemNearCursor(0);
            boolean bl3 = this.isItemNearCursor(this.countVisible() - 1);
            // A scroller is created only when the drag is inside the list and an end row is cut
            // off.
            if (!bl2 || !bl3) {
                this.scroller = new FlingScroller(this);
                this.scroller.flingTo(n3);
            }
        }
        return bl;
    }

    /**
     * Records the press for onDrag and onRelease and stops any fling. A press during an animation
     * or with a scroller is consumed without action.
     */
    public final boolean handlePointer(int n, int n2) {
        this.lastTouchTime = System.currentTimeMillis();
        this.touchStartY = n2;
        this.scrollStartOffset = this.contentOffset;
        if (this.scroller != null) {
            this.scroller.cancelFling();
        }
        if (this.countVisible() <= 0) {
            return false;
        }
        if (!this.circular && this.scroller == null) {
            this.pressed = true;
            int n3 = this.findItemAt(n, n2);
            if (n3 >= 0) {
                this.selectItem(n3, true);
                this.pressed = false;
                return true;
            }
            n3 = 0;
            if (this.countVisible() >= 2) {
                // number of items that fit into one page
                n3 = (int)((float)this.getEffectiveHeight() / (this.getVisibleChild(1).y - this.getVisibleChild(0).y) + 0.5f);
            }
            // At least one row is paged, even when the page estimate rounds to 0.
            int n4 = n3;
            if (n3 <= 0) {
                n4 = 1;
            }
            // Paging starts from the top visible row going back, or from the bottom visible row
            // going forward, clamped at the ends.
            if (this.leftArrow.contains(n, n2)) {
                LineUtil.onRefresh();
                this.selectItem(this.findFirstFocused(), true);
                this.moveSelection(-n4, true);
                this.pressed = false;
                return true;
            }
            if (this.rightArrow.contains(n, n2)) {
                LineUtil.onRefresh();
                this.selectItem(this.findLastFocused(), true);
                this.moveSelection(n4, true);
                this.pressed = false;
                return true;
            }
            return false;
        }
        this.pressed = false;
        return true;
    }

    public final void setListener(ResultHandler resultHandler) {
        this.listener = resultHandler;
    }

    /**
     * Moves by n rows. Past the ends it clamps when bl is true; otherwise it wraps to the other
     * end and returns true. A row already fully visible needs no scroll.
     */
    private boolean moveSelection(int n, boolean bl) {
        if (this.countVisible() <= 0) {
            return false;
        }
        boolean bl2 = false;
        // selectedIndex holds the unclamped value until selectItem stores n2.
        int n2 = this.selectedIndex += n;
        if (n > 0 && n2 >= this.countVisible()) {
            if (bl) {
                n2 = this.countVisible() - 1;
            } else {
                n2 = 0;
                bl2 = true;
            }
        }
        if (n < 0 && n2 < 0) {
            if (bl) {
                n2 = 0;
            } else {
                n2 = this.countVisible() - 1;
                bl2 = true;
            }
        }
        this.selectItem(n2, true);
        if (this.isItemNearCursor(this.selectedIndex)) {
            return bl2;
        }
        boolean bl3 = n < 0;
        // after wrapping around, the item is aligned to the opposite edge
        boolean bl4 = bl2 ? !bl3 : bl3;
        Widget widget = this.getVisibleChild(this.selectedIndex);
        // Aligns the row's top with the window top, or its bottom with the window bottom. Example:
        // row y 120, height 20, window 100 gives -(140 - 100) = -40.
        int n3 = bl4 ? -widget.y : -(widget.y + widget.getEffectiveHeight() - this.getEffectiveHeight());
        if (this.contentOffset != n3 && this.scroller == null && this.animator != null) {
            // Duration is twice the distance; scrolling from 0 to -40 gives 80.
            int n4 = Math.abs(n3 - this.contentOffset) << 1;
            this.animator.setScene(new ListScrollAnimation(this, this.offsetX, this.offsetY, this.width + this.leftArrow.iconSize, this.getEffectiveHeight(), 0, 15, n4, 2, true, new MathUtil(this.contentOffset, n3), !GuiMaster.getInstance().currentScreen.updateTopWidget(), this));
        }
        return bl2;
    }

    public final void clear() {
        this.layoutItems();
    }

    /**
     * Indexes with no row are ignored. handle gets false, which only tells the listener that the
     * selection changed.
     */
    public final void selectItem(int n, boolean bl) {
        if (this.countVisible() <= 0) {
            return;
        }
        Widget widget = this.getVisibleChild(n);
        if (widget != null) {
            this.selectedIndex = n;
            this.setActiveChild(widget);
            this.handle(false, widget, this.selectedIndex);
        }
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Besides the parent's clearing, resets selection, extent, widest icon and scroll to the empty
     * state.
     */
    public final void clear2() {
        super.clear2();
        this.selectedIndex = -1;
        this.totalExtent = 0;
        this.maxItemWidth = 0;
        this.contentOffset = 0;
    }

    /**
     * layoutItems sets contentOffset to 0, so the old offset is restored shifted by the removed
     * height and clamped at 0. Example: offset -60 after removing a 22-pixel row becomes -38.
     */
    public final void addItem(Widget widget) {
        int n = this.contentOffset;
        super.remove(widget);
        this.layoutItems();
        this.contentOffset = n + widget.getEffectiveHeight();
        if (this.contentOffset > 0) {
            this.contentOffset = 0;
        }
    }

    public final void add(Widget widget) {
        this.placeItem(widget, defaultSpacing, false);
    }

    public final void insertItem(Widget widget, int n) {
        this.placeItem(widget, n, false);
    }

    /**
     * bl true inserts at the top: the row goes to y 0, every other row moves down by its height
     * plus the gap, and row 0 is selected. A lone row is appended instead. Example: 20-pixel rows
     * with gap 2 get y 0, 22, 44 and totalExtent 66.
     */
    private void placeItem(Widget widget, int n, boolean bl) {
        super.addChild(widget, bl);
        if (this.countVisible() == 1 && bl) {
            bl = false;
        }
        if (n < MenuItem.hasLargeMinHeight()) {
            n = MenuItem.hasLargeMinHeight();
        }
        widget.parent = this;
        if (this.itemWidth != 0) {
            widget.width = this.itemWidth;
        }
        if (bl) {
            widget.y = 0;
            int n2 = 1;
            while (n2 < this.countVisible()) {
                Widget widget2 = this.getVisibleChild(n2);
                widget2.y += widget.height + n;
                ++n2;
            }
            this.selectItem(0, true);
        } else {
            widget.y = this.totalExtent;
        }
        this.height = this.totalExtent += widget.height + n;
        if (this.selectedIndex < 0) {
            this.selectItem(0, true);
        }
    }

    public final void addImageItem(Image image, String string, Object object) {
        this.add(new MenuItem(image, string, object));
    }

    public final void addObjectItem(Object object) {
        // The row is added without a position; layoutItems places it. The cast throws
        // ClassCastException for anything but a MenuItem.
        super.addChild((MenuItem)object, this.countVisible() != 0);
    }

    /**
     * Rows go to the top once the list has rows, with the minimum gap. Icons are dropped when rows
     * are under 12 pixels high. The {event, object} pair is what handle fires on a choice.
     */
    public final Object register(String string, String string2, Event event, Object object) {
        boolean bl = this.countVisible() != 0;
        if (MenuItem.getMinItemHeight() < 12) {
            string2 = null;
        }
        MenuItem menuItem = new MenuItem(string2 != null ? IconLoader.loadIconNoScale(string2) : null, string, new Object[]{event, object});
        this.placeItem(menuItem, 0, bl);
        return menuItem;
    }

    /**
     * Selects row 0, then removes object; returns false for null.
     */
    public final boolean appendObject(Object object) {
        this.selectItem(0, true);
        if (object == null) {
            return false;
        }
        return this.remove(object);
    }

    /**
     * The font comes from the host pane, else this list's font, else the large plain font. Widths
     * are measured in the matching menu font and cached per row while the font is unchanged.
     */
    public final void layoutItems() {
        int n = this.countVisible();
        if (n <= 0) {
            return;
        }
        FontHolder host = this.getHost();
        Font font = null;
        if (host != null) {
            font = host.getFont();
        }
        if (font == null) {
            font = this.font == null ? GuiMaster.fontLargePlain : this.font;
        }
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        this.contentOffset = 0;
        int n5 = MenuItem.hasLargeMinHeight();
        String string = "";
        MenuItem menuItem = null;
        int n6 = GuiMaster.instance.currentScreen.getScreenWidth();
        int n7 = GuiMaster.instance.currentScreen.getScreenHeight();
        // 90% of the shorter screen side; a 240 by 320 screen allows 216.
        int n8 = n6 > n7 ? n7 - n7 / 10 : n6 - n6 / 10;
        Font font2 = font == GuiMaster.fontSmallPlain ? GuiMaster.fontSmallMenu : (font == GuiMaster.fontMediumPlain ? GuiMaster.fontMediumMenu : (font == GuiMaster.fontLargePlain ? GuiMaster.fontLargeMenu : font));
        int n9 = 0;
        while (n9 < n) {
            if ((menuItem = (MenuItem)this.getVisibleChild(n9)) != null) {
                String string2 = menuItem.getLabel();
                if (string2 != null) {
                    int n10;
                    if (this.font == font && menuItem.cachedWidth != -1) {
                        n10 = menuItem.cachedWidth;
                    } else {
                        n10 = font2.stringWidth(string2);
                        menuItem.cachedWidth = n10;
                    }
                    if (n10 > n2) {
                        string = string2;
                        n2 = n10;
                    }
                }
                int n11;
                if (menuItem.icon != null && (n11 = menuItem.icon.getWidth()) > n3) {
                    n3 = n11;
                    n4 = menuItem.icon.getHeight();
                }
            }
            ++n9;
        }
        // fall back to smaller fonts when the widest row does not fit the screen
        if (n2 + n3 > n8) {
            n2 = GuiMaster.fontMediumBold.stringWidth(string);
            if (!this.compactFont && n2 + n3 > n8) {
                n2 = GuiMaster.fontSmallBold.stringWidth(string);
                font = GuiMaster.fontSmallPlain;
            } else {
                font = GuiMaster.fontMediumPlain;
            }
        }
        this.font = font;
        // Still true when even the smaller font overflows; each row is told through layout.
        boolean bl = n2 + n3 > n8;
        n2 += 10;
        int n12 = font.getHeight();
        // Row pitch is the tallest of font height, widest icon's height and the minimum row
        // height, plus the gap.
        int n13 = n12 > n4 ? n12 : n4;
        if (n13 < MenuItem.getMinItemHeight()) {
            n13 = MenuItem.getMinItemHeight();
        }
        // A fixed itemWidth leaves itemWidth minus icon width for text, or 10 when that is
        // negative.
        if (this.itemWidth > 0 && (n2 = this.itemWidth - n3) < 0) {
            n2 = 10;
        }
        int n14 = 0;
        int n15 = 0;
        while (n15 < n) {
            // Rows are laid out again only when their y, font or widest-label reference changed.
            if ((menuItem = (MenuItem)this.getVisibleChild(n15)) != null && (menuItem.y != n14 || menuItem.font != font || menuItem.altLabel != string)) {
                menuItem.y = n14;
                menuItem.font = font;
                menuItem.altLabel = string;
                menuItem.layout(n2, n12, n3, n4, bl);
            }
            n14 += n13 + n5;
            ++n15;
        }
        if (host != null && host.getFont() != font) {
            host.setFont(font);
        }
        // menuItem is the last row, so width and height follow from it.
        if (menuItem != null) {
            this.maxItemWidth = n3;
            this.padding = menuItem.width + 2;
            this.width = menuItem.width + 2;
            this.height = this.totalExtent = menuItem.y + menuItem.height + n5;
        }
    }

    public final String getItemText(int n) {
        MenuItem menuItem = (MenuItem)this.getVisibleChild(n);
        if (menuItem != null) {
            return menuItem.getLabel();
        }
        return null;
    }

    public final void setItemText(int n, String string) {
        MenuItem menuItem = (MenuItem)this.getVisibleChild(n);
        if (menuItem != null) {
            menuItem.setLabel(string);
        }
    }

    @Override
    public boolean handle(boolean bl, Object object, int n) {
        Object[] objectArray;
        // the action of a disabled item is dropped
        if (bl && object instanceof MenuItem && !((MenuItem)object).enabled) {
            return true;
        }
        if (bl && object instanceof MenuItem && ((MenuItem)object).userData instanceof Object[] && (objectArray = (Object[])((MenuItem)object).userData).length == 2 && objectArray[0] instanceof Event) {
            ((Event)objectArray[0]).fire(objectArray[1]);
            return true;
        }
        if (this.listener != null) {
            return this.listener.handle(bl, object, n);
        }
        return false;
    }

    @Override
    public final int getPreferredHeight(int n) {
        if (this.countVisible() <= 0) {
            return -1;
        }
        if (this.circular) {
            return -1;
        }
        switch (n) {
            case 8: {
                if (this.handle(true, this.getVisibleChild(this.selectedIndex), this.selectedIndex)) {
                    return 1;
                }
                break;
            }
            case 1: {
                this.moveSelection(-1, !this.wrapEnabled);
                break;
            }
            case 6: {
                this.moveSelection(1, !this.wrapEnabled);
            }
        }
        return -1;
    }

    /** Number of rows. */
    public final int getItemCount() {
        return this.countVisible();
    }

    /** Same as getItemCount. */
    public final int size() {
        return this.countVisible();
    }

    /** Index of the last row, -1 for an empty list. */
    public final int getLastIndex() {
        return this.countVisible() - 1;
    }

    public final Widget getItem(int index) {
        return this.getVisibleChild(index);
    }

    /** Takes the row out of the list (addItem(Widget) does the removal). */
    public final void removeItem(Widget item) {
        this.addItem(item);
    }

    /** Same as addImageItem. */
    public final void addItem(Image icon, String label, Object data) {
        this.addImageItem(icon, label, data);
    }

    /** Same as insertItem. */
    public final void insert(MenuItem item, int gap) {
        this.insertItem(item, gap);
    }

    /** Same as register: a row whose choice fires event with data. */
    public final Object addCommand(String label, String icon, Event event, Object data) {
        return this.register(label, icon, event, data);
    }

    /**
     * The row whose label is label. When there is none, a detached row is returned, so calls on
     * the result change nothing in the list.
     */
    public final MenuItem findItem(String label) {
        Widget item = this.getChildByName(label);
        if (item instanceof MenuItem) {
            return (MenuItem) item;
        }
        return new MenuItem(null, label, null);
    }

    /** Lays the rows out again after items were added, removed or changed. */
    public final void refresh() {
        this.layoutItems();
        if (this.animator != null) {
            this.animator.repaint();
        }
    }

    /** Same as refresh, after a batch of additions. */
    public final void commit() {
        this.refresh();
    }

    /** Selects the last row, which scrolls it into view. */
    public final void scrollToEnd() {
        if (this.countVisible() > 0) {
            this.selectItem(this.countVisible() - 1, true);
        }
    }

    /** The pane the list pops up from; it provides the font. */
    public final void setParent(FontHolder pane) {
        this.setHost(pane);
    }

    /** A focused list shows its selected row highlighted. */
    public final void setFocused(boolean focused) {
        this.hidden = !focused;
    }

    /** Takes the list off the screen. */
    public final void hide() {
        this.setVisible(false);
    }

    /** Height the list takes on the screen. */
    public final int getSelectedHeight() {
        return this.getEffectiveHeight();
    }

    static ArrowButton getLeftArrow(ScrollableItemList scrollableItemList) {
        return scrollableItemList.leftArrow;
    }

    /**
     * Draws only the outer frame at the last painted offsets. Unlike paintItems, the arcs use
     * cornerRadius without the thickness added.
     */
    static void paintHeader(ScrollableItemList scrollableItemList, Graphics graphics) {
        if (scrollableItemList.hasLabel) {
            scrollableItemList.getVisibleChild(0);
            int n = graphics.getColor();
            int n2 = scrollableItemList.cornerRadius / 2;
            int n3 = scrollableItemList.getEffectiveHeight();
            int n4 = n2 / 2;
            int n5 = scrollableItemList.offsetX;
            int n6 = scrollableItemList.offsetY;
            LineUtil.onPause();
            graphics.setColor(-2039584);
            LineUtil.setThickness(n4);
            graphics.drawRoundRect(n5 - n4, n6 - n4, scrollableItemList.width + n2 * 3 + 1, n3 + n2, scrollableItemList.cornerRadius, scrollableItemList.cornerRadius);
            LineUtil.setThickness(1);
            LineUtil.onPause();
            graphics.setColor(n);
        }
    }

    static Image setBackgroundImage(ScrollableItemList scrollableItemList, Image image) {
        scrollableItemList.image = image;
        return scrollableItemList.image;
    }

    static boolean setCircular(ScrollableItemList scrollableItemList, boolean bl) {
        scrollableItemList.circular = bl;
        return scrollableItemList.circular;
    }

    static Image getBackgroundImage(ScrollableItemList scrollableItemList) {
        return scrollableItemList.image;
    }

    /**
     * After this, the next drag inside a cut-off list creates a new scroller, and taps select rows
     * again.
     */
    static FlingScroller clearScroller(ScrollableItemList scrollableItemList, FlingScroller flingScroller) {
        scrollableItemList.scroller = null;
        return null;
    }

    static GameScreen getAnimator(ScrollableItemList scrollableItemList) {
        return scrollableItemList.animator;
    }
}
