/*
 * Eases a list's content offset from one value to another over a fixed duration, then repaints the
 * list. It also manages the offscreen image the Animation base class draws from. On each frame it
 * sets the owner's circular flag and interpolates contentOffset through MathUtil. reset saves the
 * buffer in the list as its background image, so later animations reuse that image instead of
 * capturing a new one. It also clears circular and shows the list again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ListScrollAnimation
extends Animation {
    private final MathUtil easing;
    private final boolean paintOverlay;
    private final ScrollableItemList scrollList;
    private final ScrollableItemList owner;

    /**
     * Only the position, size and duration (n7) reach Animation. moveSelection passes the same
     * list as both owner and scrollableItemList2, with twice the scroll distance as duration.
     */
    ListScrollAnimation(ScrollableItemList scrollableItemList, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, boolean bl, MathUtil mathUtil, boolean bl2, ScrollableItemList scrollableItemList2) {
        super(n, n2, n3, n4, 0, 15, n7, 2, true);
        this.owner = scrollableItemList;
        this.easing = mathUtil;
        this.paintOverlay = bl2;
        this.scrollList = scrollableItemList2;
    }

    @Override
    public final void drawFrame(Graphics graphics) {
        // Kept true while frames run, which makes the list ignore keys and taps and draw both
        // arrows.
        ScrollableItemList.setCircular(this.owner, true);
        double d = this.easing();
        this.owner.contentOffset = this.easing.interpolate(d);
        // With an overlay, the base class paints its buffer first and the list is drawn over it
        // without its outer frame.
        if (this.paintOverlay) {
            super.drawFrame(graphics);
            this.scrollList.paintItems(this.left, this.top, graphics, false);
            return;
        }
        this.scrollList.paintItems(this.left, this.top, graphics, true);
    }

    @Override
    public final void drawOverlay(Graphics graphics) {
        this.scrollList.setVisible(true);
        ScrollableItemList.setCircular(this.owner, true);
    }

    @Override
    public final Graphics createBuffer() {
        this.enabled = false;
        // A background image kept from an earlier run is reused and no new buffer Graphics is
        // created.
        if (ScrollableItemList.getBackgroundImage(this.scrollList) != null) {
            this.buffer = ScrollableItemList.getBackgroundImage(this.scrollList);
            this.offscreen = false;
            return null;
        }
        Graphics graphics = super.createBuffer();
        // The list is hidden while the base class fills the new buffer; drawOverlay and reset show
        // it again.
        this.scrollList.setVisible(false);
        return graphics;
    }

    @Override
    public final Graphics createSizedBuffer(int n, int n2) {
        this.enabled = false;
        if (ScrollableItemList.getBackgroundImage(this.scrollList) != null) {
            this.buffer = ScrollableItemList.getBackgroundImage(this.scrollList);
            this.offscreen = true;
            return null;
        }
        Graphics graphics = super.createSizedBuffer(n, n2);
        this.scrollList.setVisible(false);
        return graphics;
    }

    @Override
    public final Runnable reset() {
        // Stored before super.reset, since the base class may release its buffer.
        ScrollableItemList.setBackgroundImage(this.scrollList, this.buffer);
        Runnable runnable = super.reset();
        ScrollableItemList.setCircular(this.owner, false);
        this.scrollList.setVisible(true);
        return runnable;
    }
}
