/*
 * Draws a horizontal icon bar along the bottom edge of the screen. The bar is split into a first
 * page of visibleCount items and a second page holding the rest, with positionItem switching
 * between the two. setItems measures the first item's icon to work out how many items fit.
 * paintFocus draws the background and the icons, records each item's touch bounds and, for the
 * selected item, paints its ScrollableItemList as a popup above the icon. Key input (handleKey)
 * and pointer input (onPointerPressed, containsPoint, onPointerReleased) move selectedIndex
 * through moveSelection and start MenuAnimation slides through showTransition, while reversed and
 * scrollOffset record which page is shown and how far it is shifted. Subclasses decide what
 * activating an item does by implementing activate.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuPane implements Focusable, FontHolder {
    /**
     * Created with id 6 and flags 33, so flag 32 is set and paintFocus draws it right-aligned
     * instead of in the left-to-right row.
     */
    public MemberInfo positionItem;
    /**
     * Index into items; keyMode forces it to 0 in paintFocus and handleKey.
     */
    private int selectedIndex;
    private int originX;
    private int originY;
    /**
     * itemHeight and itemWidth come from the first item's icon in setItems; paintFocus overwrites
     * itemWidth with each icon it draws.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * Two rows of paneWidth pixels, drawn as 2-pixel strips with alpha when backlight support is
     * off.
     */
    private int[] shadowBuffer;
    private Font font;

    private MemberInfo[] items;
    /**
     * Number of left-aligned items on the first page; items from this index on belong to the
     * second page.
     */
    int visibleCount;
    /**
     * True while the second page is shown; it is flipped by MenuAnimation.reset and cleared by
     * reset and setPaused.
     */
    protected boolean reversed;
    /**
     * Set by setPaused; while on, only the first item is drawn, selected or hit-tested, and
     * moveSelection never moves.
     */
    private boolean keyMode;
    /**
     * While true, no item is drawn raised and the selected item's list does not take input (see
     * isSelectionActive), except in keyMode.
     */
    protected boolean visibleFlag;
    private boolean visible;
    private int bottomY;
    protected int paneWidth;
    protected int scrollOffset;
    private int leftMargin;
    public boolean drawingFrame;
    /**
     * x of the last pointer release; 0 means no drag is tracked, and setFocused and
     * onPointerPressed reset it to 0.
     */
    int dragStartX;
    /**
     * Set on release when the second page has selectable items; paintFocus then draws the
     * selection raised even while visibleFlag is on.
     */
    private boolean dragging;

    /**
     * The returned value becomes handleKey's result when the fire action hits an item without flag
     * 4 or 8.
     */
    public abstract int activate(MemberInfo item);

    public MenuPane(MemberInfo[] items, int paneWidth, int bottomY) {
        this.positionItem = new MemberInfo(6, "next.png", "Position", 33);
        this.font = GuiMaster.fontLargePlain;
        this.bottomY = bottomY;
        this.paneWidth = paneWidth;
        this.setItems((MemberInfo[])null);
        // Two rows because drawBackground paints strips of height 2 with a scanline length of
        // paneWidth.
        this.shadowBuffer = new int[this.paneWidth << 1];

        // semi-transparent fill used for the bar background
        for(int i = 0; i < this.shadowBuffer.length; ++i) {
            this.shadowBuffer[i] = -1059004192;
        }

    }

    /**
     * Pausing returns to the first page with item 0 selected; unpausing only clears keyMode and
     * leaves the selection as it is.
     */
    public final void setPaused(boolean paused) {
        if (paused) {
            this.reversed = false;
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.moveSelection(0);
        }

        this.keyMode = paused;
    }

    public final void reset() {
        this.reversed = false;
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.moveSelection(0);
    }

    public final void setFont(Font font) {
        this.font = font;
        if (this.items != null) {
            for(int i = 0; i < this.items.length; ++i) {
                ScrollableItemList list;
                MemberInfo item;
                // Lays out again each item list whose font differs from the new one; items without
                // a list are skipped.
                if ((list = (ScrollableItemList)(item = this.items[i]).content) != null && list.font != font) {
                    list.layoutItems();
                }
            }
        }

    }

    public final Font getFont() {
        return this.font;
    }

    public final boolean isSelectionActive() {
        ScrollableItemList list = (ScrollableItemList)this.items[this.selectedIndex].content;
        // True only when the selected item has a list, has flag 4 or 8, and visibleFlag is off or
        // keyMode is on.
        return (!this.visibleFlag || this.keyMode) && list != null && (this.items[this.selectedIndex].hasFlag(4) || this.items[this.selectedIndex].hasFlag(8));
    }

    // always returns the item with id 5, whatever id is passed
    public final MemberInfo findItemById(int id) {
        for(int i = 0; i < this.items.length; ++i) {
            if (this.items[i].id == 5) {
                return this.items[i];
            }
        }

        return null;
    }

    /**
     * Example: paneWidth 240 and a 30-px icon give visibleCount 8. With 6 items and backlight
     * support, 8 - 2 >= 6 holds, so the items are centered with leftMargin (240 - 180) / 2 = 30
     * and visibleCount 6. Otherwise 8*30 + 20 = 260 is more than 236, so visibleCount drops to 7.
     * A null or empty array leaves visibleCount 0 and keeps the previous icon sizes.
     */
    protected final void setItems(MemberInfo[] items) {
        this.leftMargin = 0;
        this.visibleCount = 0;
        if (items != null && items.length > 0) {
            Image image = IconLoader.loadIconNoScale(items[0].eventKey);
            this.itemHeight = image.getHeight();
            this.itemWidth = IconLoader.loadIconNoScale(items[0].eventKey).getWidth();
            this.visibleCount = this.paneWidth / this.itemWidth;
            boolean isFourKey;
            if (isFourKey = this.visibleCount - 2 >= items.length && GuiMaster.backLightSupported) {
                // all items fit: center them in the bar
                this.leftMargin = (this.paneWidth - items.length * this.itemWidth) / 2;
                this.visibleCount = items.length;
            } else if (this.visibleCount * this.itemWidth + (this.itemWidth / 3 << 1) > this.paneWidth - 4) {
                --this.visibleCount;
            }

            // Ownership and content are set up only when the array itself changes, so calling
            // setItems again with the same array does not redo this; each dataKey icon is loaded
            // ahead of first paint.
            if (this.items != items) {
                for(int i = 0; i < items.length; ++i) {
                    MemberInfo item;
                    (item = items[i]).owner = this;
                    if (item.content != null) {
                        item.setContent(item.content);
                    }

                    IconLoader.loadIconNoScale(item.dataKey);
                }
            }
        }

        this.items = items;
    }

    /**
     * A new Rect2 is created only when a coordinate changed, so bounds that stay the same keep the
     * same object across paints.
     */
    private static void setItemBounds(MemberInfo item, int left, int top, int right, int bottom) {
        if (item.bounds == null || item.bounds.left != left || item.bounds.top != top ||
                item.bounds.right != right || item.bounds.bottom != bottom) {
            item.bounds = new Rect2(left, top, right, bottom);
        }
    }

    /**
     * Recomputes the bar's origin from bottomY and itemHeight before drawing. Example: paneWidth
     * 240, leftMargin 30 and visibleCount 6 give a width of 240 - 60 + 6 + 6 = 192.
     */
    private void drawBackground(Graphics graphics) {
        this.originY = this.bottomY - this.itemHeight;
        this.originX = this.leftMargin;
        int left = this.originX + 4;
        int width = this.paneWidth - 2 * this.leftMargin + this.visibleCount + 6;
        if (GuiMaster.backLightSupported) {
            LineUtil.paintOverlay(graphics, -1059004192);
            // When every item fits, the bar is a rounded rectangle with its own border lines and
            // the method returns early; otherwise it is a plain rectangle that shares the lines
            // drawn at the end.
            if (this.visibleCount >= this.items.length) {
                graphics.fillRoundRect(this.originX, this.originY - 3, width, this.itemHeight, 10, 10);
                graphics.setColor(14737632);
                graphics.drawLine(left, this.originY - 3, left + width - 8, this.originY - 3);
                graphics.drawLine(left, this.originY + this.itemHeight - 3, left + width - 8, this.originY + this.itemHeight - 3);
                return;
            }

            graphics.fillRect(this.originX, this.originY - 3, width, this.itemHeight);
        } else {
            int row;
            // resize changes paneWidth without touching the buffer, so the buffer is rebuilt here
            // when its size no longer matches.
            if (this.shadowBuffer.length != this.paneWidth << 1) {
                this.shadowBuffer = new int[this.paneWidth << 1];

                for(row = 0; row < this.shadowBuffer.length; ++row) {
                    this.shadowBuffer[row] = -1059004192;
                }
            }

            for(row = 0; row < this.itemHeight; row += 2) {
                graphics.drawRGB(this.shadowBuffer, 0, this.paneWidth, this.originX + 3, this.originY + row - 2,
                        this.paneWidth - 6, 2, true);
            }
        }

        graphics.setColor(14737632);
        graphics.drawLine(this.originX, this.originY - 3, this.originX + width, this.originY - 3);
        graphics.drawLine(this.originX, this.originY + this.itemHeight - 3, this.originX + width,
                this.originY + this.itemHeight - 3);
    }

    /**
     * Draws the background only when no slide is in progress, because MenuAnimation draws it
     * itself through drawPane. Always returns true.
     */
    public final boolean paintFocus(Graphics graphics) {
        this.originY = this.bottomY - this.itemHeight;
        this.originX = this.leftMargin;
        int left = this.originX;
        int right = this.paneWidth - this.leftMargin;
        if (!this.drawingFrame) {
            drawBackground(graphics);
        }

        int buttonWidth = 0;
        int x = 0;
        int end = this.items.length;
        // keyMode draws only the first item and pins the selection to it.
        if (this.keyMode) {
            this.selectedIndex = 0;
            end = 1;
        }

        for(int i = 0; i < end; ++i) {
            MemberInfo item;
            // Items without flag 3 are not drawn and lose their bounds, so pointer handling skips
            // them.
            if ((item = this.items[i]).hasFlag(3)) {
                // A selected icon is drawn 4 px higher (bottomY - 6 instead of - 2). Anchor 40 is
                // bottom-right and anchor 36 is bottom-left.
                boolean selected = i == this.selectedIndex && (this.dragging || !this.visibleFlag);
                int buttonHeight;
                // items with flag 32 are right-aligned
                if ((item.flags & 32) != 0) {
                    Image image;
                    // An item with flag 16 switches icons: eventKey while selected, dataKey
                    // otherwise.
                    if (item.hasFlag16()) {
                        String iconKey;
                        if (selected) {
                            iconKey = item.eventKey;
                        } else {
                            iconKey = item.dataKey;
                        }

                        image = IconLoader.loadIconNoScale(iconKey);
                        graphics.drawImage(image, right - 4, selected ? this.bottomY - 6 : this.bottomY - 2, 40);
                        setItemBounds(item, right - 3 - image.getWidth(), this.bottomY - 6 - image.getHeight(), right, this.bottomY);
                    } else {
                        image = IconLoader.loadIconNoScale(item.eventKey);
                        // During a slide, the right-aligned icon is never raised and its bounds
                        // are not updated.
                        if (this.drawingFrame) {
                            selected = false;
                        } else {
                            setItemBounds(item, right - 10 - image.getWidth(), this.bottomY - 6 - image.getHeight(), right, this.bottomY);
                        }

                        if (this.reversed) {
                            // Transform 3 rotates the icon by 180 degrees while the second page is
                            // shown.
                            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, right - 4,
                                    selected ? this.bottomY - 6 : this.bottomY - 2, 40);
                        } else {
                            graphics.drawImage(image, right - 4,
                                    selected ? this.bottomY - 6 : this.bottomY - 2,
                                    40);
                        }
                    }

                    this.itemWidth = image.getWidth();
                    buttonWidth = right - 3;
                    x = this.bottomY - 3 - image.getHeight();
                    // Right-aligned items stack leftward from the right edge, each icon plus 1 px.
                    right -= this.itemWidth + 1;
                    buttonHeight = this.itemWidth;
                } else {
                    Image image =
                        IconLoader.loadIconNoScale(item.eventKey);
                    // The second page starts again at originX, so its icons share the x positions
                    // of the first page.
                    if (i == this.visibleCount) {
                        left = this.originX;
                    }

                    // During a slide both pages are drawn, one paneWidth apart and shifted by
                    // scrollOffset, so one page moves in as the other moves out.
                    if (this.drawingFrame) {
                        if (i < this.visibleCount) {
                            if (this.reversed) {
                                graphics.drawImage(image, left + 3 + this.scrollOffset + this.paneWidth, this.bottomY - 2, 36);
                            } else {
                                graphics.drawImage(image, left + 3 + this.scrollOffset, this.bottomY - 2, 36);
                            }
                        } else if (this.reversed) {
                            graphics.drawImage(image, left + 3 + this.scrollOffset, this.bottomY - 2, 36);
                        } else {
                            graphics.drawImage(image, left + 3 + this.scrollOffset - this.paneWidth, this.bottomY - 2, 36);
                        }
                    } else if (this.reversed) {
                        if (i >= this.visibleCount) {
                            ImageCanvas.drawImage(graphics, image, left + 3 + this.scrollOffset - this.paneWidth,
                                    selected ? this.bottomY - 6 : this.bottomY - 2, 36, selected);
                            // Bounds ignore scrollOffset and reach 6 px below the icon's top edge,
                            // so taps hit the resting position.
                            setItemBounds(item, left + 3, this.bottomY - 6 - image.getHeight(),
                                    left + 3 + image.getWidth(), this.bottomY);
                        }
                    } else if (i < this.visibleCount) {
                        ImageCanvas.drawImage(graphics, image, left + 3 + this.scrollOffset,
                                selected ? this.bottomY - 6 : this.bottomY - 2, 36, selected);
                        setItemBounds(item, left + 3, this.bottomY - 6 - image.getHeight(),
                                left + 3 + image.getWidth(), this.bottomY);
                    }

                    this.itemWidth = image.getWidth();
                    // buttonWidth holds the icon's left x and x holds the y just above the icon;
                    // the popup below is placed from these.
                    buttonWidth = left + 3;
                    x = this.bottomY - 3 - image.getHeight();
                    left += this.itemWidth + 1;
                    buttonHeight = this.itemWidth;
                }

                ScrollableItemList list;
                if (selected && !this.drawingFrame && (list = (ScrollableItemList)this.items[i].content) != null) {
                    if (!this.items[i].hasFlag(4) && !this.items[i].hasFlag(8)) {
                        // A selected list without flag 4 or 8 is closed, and only its background
                        // is cleared.
                        list.clearBackground();
                    } else {
                        // Example: on a 240x320 screen the radius is 320 / 50 = 6.
                        int radius = this.paneWidth > this.bottomY ? this.paneWidth / 50 : this.bottomY / 50;
                        // keep the popup inside the pane
                        if (this.paneWidth < buttonWidth + list.getPreferredSize()) {
                            // Example: paneWidth 240, icon at x 200, width 30, list 80 wide: 280 >
                            // 240, so the list starts at 200 + 30 - 80 = 150 and its right edge
                            // lines up with the icon's right edge.
                            if (buttonHeight + buttonWidth >= list.getPreferredSize()) {
                                buttonWidth = buttonWidth + buttonHeight - list.getPreferredSize();
                            } else {
                                buttonWidth = 0;
                            }
                        }

                        if (buttonWidth < radius) {
                            buttonWidth = radius;
                        }

                        list.setCornerRadius(radius);
                        // The list's height is limited to the space above the icon, less the arrow
                        // image height and 30 px more.
                        list.setMaxHeight(x - MapSymbols.arrowImage.getHeight() - 10 - 20);
                        // Painted with its bottom edge one radius above the icon.
                        list.paint(buttonWidth, x - list.getSelectedHeight() - radius, graphics);
                    }
                }
            } else {
                this.items[i].bounds = null;
            }
        }

        return true;
    }

    public final boolean isFocused() {
        return this.visible;
    }

    public final void setFocused(boolean focused) {
        this.dragStartX = 0;
        // visibleFlag is set only when a hidden pane becomes shown, so a freshly opened bar starts
        // with nothing raised.
        if (!this.visible && focused) {
            this.visibleFlag = true;
        } else {
            this.visibleFlag = false;
        }

        this.setActive(focused);
    }

    protected final void setActive(boolean active) {
        // Showing a pane that is already shown, or hiding it, clears visibleFlag. Hiding also
        // clears every list's background.
        if (this.visible || !active) {
            this.visibleFlag = false;
        }

        this.visible = active;
        if (!active) {
            for(int i = 0; i < this.items.length; ++i) {
                ScrollableItemList list;
                if ((list = (ScrollableItemList)this.items[i].content) != null) {
                    list.clearBackground();
                }
            }
        }

    }

    /**
     * positionItem is stepped over with one more move, so key navigation never rests on it.
     */
    private int selectPrevious() {
        this.moveSelection(-1);
        if (this.positionItem == this.items[this.selectedIndex]) {
            this.moveSelection(-1);
        }

        return this.items[this.selectedIndex].id;
    }

    private int selectNext() {
        this.moveSelection(1);
        if (this.positionItem == this.items[this.selectedIndex]) {
            this.moveSelection(1);
        }

        return this.items[this.selectedIndex].id;
    }

    /**
     * Returns 1 for either soft key, a result other than -1 from an open list, the item id or
     * activate's result on fire, and -1 otherwise.
     */
    public final int handleKey(int gameAction, int keyCode) {
        if (this.keyMode) {
            this.selectedIndex = 0;
        }

        ScrollableItemList list = (ScrollableItemList)this.items[this.selectedIndex].content;
        boolean canActivate = this.items[this.selectedIndex].hasFlag(4) || this.items[this.selectedIndex].hasFlag(8);
        if (keyCode == MenuScreen.keyLeftSoft || keyCode == MenuScreen.keyRightSoft) {
            if (canActivate) {
                this.items[this.selectedIndex].removeFlag(4);
            }

            return 1;
        } else {
            if (list != null && canActivate) {
                // An open list gets the key first; -1 from it means the bar should handle the key.
                int handled = list.getPreferredHeight(gameAction);
                if (-1 != handled) {
                    return handled;
                }
            }

            this.visibleFlag = false;
            switch (gameAction) {
                // Game action 1 (UP) opens the selected item's list by setting flag 4.
                case 1:
                    if (list != null) {
                        this.items[this.selectedIndex].addFlag(4);
                    }
                    break;
                // Game action 2 (LEFT). On the second page it steps back and slides home once the
                // selection is inside the first page; on the first page at index 0 it slides to
                // the second page and wraps to the last item.
                case 2:
                    if (canActivate) {
                        this.items[this.selectedIndex].removeFlag(4);
                    }

                    if (this.reversed) {
                        this.selectPrevious();
                        if (this.selectedIndex < this.visibleCount) {
                            this.animatePrevious();
                        }

                        return -1;
                    }

                    if (this.hasSelectableAfter() && this.selectedIndex == 0) {
                        this.animateNext();
                        this.selectPrevious();
                        return -1;
                    }

                    // jump to the last selectable item of the first page
                    for(int index = this.visibleCount - 1; index > 0 && index < this.items.length; --index) {
                        if (!this.items[index].hasFlag(3)) {
                            continue;
                        }

                        if (this.selectedIndex > index) {
                            this.selectedIndex = index;
                            this.moveSelection(0);
                            return -1;
                        }
                        break;
                    }

                    this.selectPrevious();
                    break;
                // Game action 5 (RIGHT).
                case 5:
                    if (canActivate) {
                        this.items[this.selectedIndex].removeFlag(4);
                    }

                    if (this.reversed) {
                        // From positionItem, the search for the next item starts at the end of the
                        // first page.
                        if (this.items[this.selectedIndex] == this.positionItem) {
                            this.selectedIndex = this.visibleCount - 1;
                        }

                        for(int index = this.selectedIndex + 1; index < this.items.length; ++index) {
                            if (!this.items[index].hasFlag(3)) {
                                continue;
                            }

                            // When the next selectable item is the last one in the array, the
                            // selection wraps to index 0 and the bar slides back to the first
                            // page.
                            if (index == this.items.length - 1) {
                                this.selectedIndex = 0;
                                this.moveSelection(0);
                                this.animatePrevious();
                                return -1;
                            }
                            break;
                        }

                        this.selectNext();
                    } else {
                        if (this.hasSelectableAfter()) {
                            for(int index = this.selectedIndex + 1; index < this.items.length; ++index) {
                                if (this.items[index].hasFlag(3)) {
                                    // Reaching the first item of the second page selects it and
                                    // slides the bar over in the same step.
                                    if (index == this.visibleCount) {
                                        this.selectedIndex = index;
                                        this.moveSelection(0);
                                        this.animateNext();
                                        return -1;
                                    }
                                    break;
                                }
                            }
                        }

                        this.selectNext();
                    }
                    break;
                // Game action 8 (FIRE) closes the open list and repaints the screen; items with
                // flag 4 or 8 return their id without calling activate.
                case 8:
                    if (canActivate) {
                        this.items[this.selectedIndex].removeFlag(4);
                    }

                    GuiMaster.getInstance().currentScreen.repaint();
                    return canActivate ? this.items[this.selectedIndex].id : this.activate(this.items[this.selectedIndex]);
            }

            return -1;
        }
    }

    private void focusSelected() {
        ScrollableItemList list;
        if ((list = (ScrollableItemList)this.items[this.selectedIndex].content) != null) {
            list.setFocused(true);
        }

    }

    private boolean hasSelectableAfter() {
        for(int i = this.visibleCount; i < this.items.length; ++i) {
            MemberInfo item;
            if ((item = this.items[i]) != this.positionItem && item.hasFlag(3)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The old item loses flag 4 first, so its popup closes before the selection moves.
     */
    private void moveSelection(int direction) {
        int selectRange;
        if (this.keyMode) {
            selectRange = 0;
        } else {
            selectRange = direction;
        }

        this.items[this.selectedIndex].removeFlag(4);
        this.selectedIndex += selectRange;
        if (selectRange > 0 && this.selectedIndex >= this.items.length) {
            this.selectedIndex = 0;
        }

        if (selectRange < 0 && this.selectedIndex < 0) {
            this.selectedIndex = this.items.length - 1;
        }

        // skip items that cannot be selected
        int originIndex = this.selectedIndex;
        // The scan makes at most length + 1 steps, so it stops even when no item has flag 3.
        // Example: 7 items, moving from 5 to 6 where item 6 lacks flag 3: the step with i = 1
        // gives (6 + 1) % 7 = 0.
        if (selectRange > 0) {
            for(int i = 0; i <= this.items.length && !this.items[this.selectedIndex].hasFlag(3); ++i) {
                this.selectedIndex = (originIndex + i) % this.items.length;
            }
        } else if (selectRange < 0) {
            // Adding i from length downward steps backward modulo length: origin, then origin - 1,
            // and so on.
            for(int i = this.items.length; i > 0 && !this.items[this.selectedIndex].hasFlag(3); --i) {
                this.selectedIndex = (originIndex + i) % this.items.length;
            }
        }

        this.focusSelected();
    }

    /**
     * Only stores the new size and resets the selection. Icon counts are not recomputed here, and
     * the shadow buffer is resized lazily in drawBackground.
     */
    public void resize(int newWidth, int newHeight) {
        this.paneWidth = newWidth;
        this.bottomY = newHeight;
        this.selectedIndex = 0;
    }

    public final boolean onPointerPressed(int x, int y) {
        ScrollableItemList list = (ScrollableItemList)this.items[this.selectedIndex].content;
        this.dragStartX = 0;
        GameScreen screen;
        Animation animation;
        // A press while a MenuAnimation is running flings it a full page toward the other side and
        // is not handled further.
        if ((screen = GuiMaster.getInstance().currentScreen) != null &&
            (animation = (Animation)screen.getPendingScene()) != null &&
            animation instanceof MenuAnimation && animation.isAlive()) {
            if (this.reversed) {
                ((MenuAnimation)animation).fling(-this.paneWidth);
            } else {
                ((MenuAnimation)animation).fling(this.paneWidth);
            }

            return false;
        } else if (this.isSelectionActive() && list.onPress(x, y)) {
            return list.pressed;
        } else {
            MemberInfo item;
            // The hit area is shifted down by the icon's height, so a press on the icon or on the
            // strip above it opens the selected item's list.
            if ((item = this.items[this.selectedIndex]).bounds != null &&
                item.bounds.contains(x, y + item.bounds.getHeight()) && list != null) {
                this.items[this.selectedIndex].addFlag(4);
            }

            return false;
        }
    }

    public final boolean containsPoint(int x, int y) {
        // dragStartX is non-zero only after a release, so drag handling applies only then.
        if (this.dragStartX != 0) {
            ScrollableItemList list = (ScrollableItemList)this.items[this.selectedIndex].content;
            int delta = this.dragStartX - x;
            // While an item's list is open (visibleFlag off), drags go to that list.
            if (!this.visibleFlag && list != null) {
                return list.onDrag(x, y);
            }

            // Example: dragStartX 100 and x 85 give a delta of 15, which starts a page drag when
            // the items do not all fit.
            if (this.dragging && (delta > 10 || delta < -10) && this.visibleCount < this.items.length) {
                GameScreen screen;
                if ((screen = GuiMaster.getInstance().currentScreen) != null) {
                    Animation anim;
                    if ((anim = (Animation)screen.getPendingScene()) == null || !anim.isAlive()) {
                        // A new drag animation turns visibleFlag on so no icon is drawn raised
                        // while the bar follows the finger.
                        this.visibleFlag = true;
                        anim = new MenuAnimation(this, this.originX + 3, this.originY - 7, this.paneWidth - 9,
                                this.itemHeight + 4, 10000, 3);
                        this.showTransition(anim);
                    }

                    if (anim instanceof MenuAnimation && anim.isAlive()) {
                        ((MenuAnimation)anim).onDrag(x);
                    }
                }

                return true;
            }
        }

        return x >= this.originX && x <= this.originX + this.paneWidth &&
               y >= this.originY && y <= this.originY + this.itemHeight;
    }

    /**
     * Returns true when no item was hit or when an item was activated; returns false when an item
     * was hit but only selected.
     */
    public final boolean onPointerReleased(int x, int y) {
        ScrollableItemList list = (ScrollableItemList)this.items[this.selectedIndex].content;
        this.dragging = this.hasSelectableAfter();
        this.dragStartX = x;
        if (this.isSelectionActive() && list.handlePointer(x, y)) {
            return list.pressed;
        } else {
            boolean handled = true;
            boolean consumed = false;
            // In keyMode only the first item is hit-tested.
            int itemCount = this.keyMode ? 1 : this.items.length;
            for(int i = 0; i < itemCount; ++i) {
                MemberInfo item;
                if ((item = this.items[i]).bounds != null) {
                    if (item.bounds.contains(x, y)) {
                        this.visibleFlag = false;
                        handled = false;
                        if (item == this.positionItem) {
                            this.selectedIndex = i;
                            this.moveSelection(0);
                            // A tap on positionItem slides to the other page only when the second
                            // page has selectable items.
                            if (this.hasSelectableAfter() && this.visibleCount < itemCount - 1) {
                                this.visibleFlag = true;
                                if (this.reversed) {
                                    this.animatePrevious();
                                } else {
                                    this.animateNext();
                                }
                                consumed = true;
                            }
                            break;
                        }

                        if (this.reversed && i >= this.visibleCount || !this.reversed && i < this.visibleCount) {
                            // The first tap on a visible-page item selects it; a second tap
                            // activates it unless it has flag 8.
                            if (this.selectedIndex == i) {
                                if (!item.hasFlag(8)) {
                                    this.activate(item);
                                    handled = true;
                                }
                            } else {
                                this.selectedIndex = i;
                                this.moveSelection(0);
                            }
                            consumed = true;
                            break;
                        }
                    }

                    // A tap in the strip above the selected icon is consumed, so the open popup
                    // stays without snapping back.
                    if ((this.reversed && i >= this.visibleCount || !this.reversed && i < this.visibleCount) &&
                        this.selectedIndex == i && item.bounds.contains(x, y + item.bounds.getHeight())) {
                        consumed = true;
                        break;
                    }
                }
            }

            // A release that hits nothing snaps back any running slide; a consumed release
            // triggers a refresh through LineUtil.onRefresh.
            if (!consumed) {
                GameScreen screen;
                Animation pendingScene;
                if ((screen = GuiMaster.getInstance().currentScreen) != null &&
                    (pendingScene = (Animation)screen.getPendingScene()) instanceof MenuAnimation &&
                    pendingScene.isAlive()) {
                    ((MenuAnimation)pendingScene).snapBack();
                }
            } else {
                LineUtil.onRefresh();
            }

            return handled;
        }
    }

    /**
     * index is ignored; items are found by id and shown by setting flag 1.
     */
    public final synchronized void enableItem(int id, int index) {
        MemberInfo item;
        if ((item = this.findItem(id)) != null) {
            item.addFlag(1);
        }

    }

    public final synchronized void disableItem(int id, int index) {
        MemberInfo item;
        if ((item = this.findItem(id)) != null) {
            item.removeFlag(1);
            // Disabling the selected item moves the selection to index 0, even if that item cannot
            // be selected.
            if (item == this.items[this.selectedIndex]) {
                this.selectedIndex = 0;
                this.focusSelected();
            }
        }

    }

    private int indexOfId(int id) {
        for(int i = 0; i < this.items.length; ++i) {
            if (this.items[i].id == id) {
                return i;
            }
        }

        return -1;
    }

    /** The item with this id, null when there is none. */
    public final MemberInfo getPage(int id) {
        return this.findItem(id);
    }

    private MemberInfo findItem(int id) {
        int index;
        return (index = this.indexOfId(id)) < 0 ? null : this.items[index];
    }

    /**
     * Unknown ids leave the selection unchanged.
     */
    public final void selectById(int id) {
        int index;
        if ((index = this.indexOfId(id)) >= 0) {
            this.selectedIndex = index;
            this.focusSelected();
        }
    }

    public String toString() {
        return "MenuPane";
    }

    public void showTransition(Animation animation) {
        GuiMaster.getInstance().currentScreen.setScene(animation);
    }

    private void animateNext() {
        this.showTransition(this.createScroll(this.paneWidth));
    }

    private void animatePrevious() {
        this.showTransition(this.createScroll(-this.paneWidth));
    }

    /**
     * Before the scroll starts, the screen is repainted. The scroll then eases the offset from 0
     * to targetOffset over a distance of |targetOffset|, covering the bar's area enlarged by a few
     * pixels.
     */
    private Animation createScroll(int targetOffset) {
        MathUtil scroller = new MathUtil(0, targetOffset);
        int span = Math.abs(targetOffset);
        GuiMaster.getInstance().currentScreen.repaint();
        return new MenuAnimation(this, this.originX + 3, this.originY - 7, this.paneWidth - 9, this.itemHeight + 4,
                span, 2, scroller);
    }

    /**
     * Gives MenuAnimation access to the private background drawing.
     */
    static void drawPane(MenuPane pane, Graphics graphics) {
        pane.drawBackground(graphics);
    }
}
