/*
 * Slides a MenuPane bar between its first page of items and the rest, either following a finger
 * drag or easing between two offsets. Each frame writes the pane's scrollOffset (from the drag
 * position in onDrag, or from the MathUtil interpolator in drawFrame) and then repaints the icons
 * through paintFocus. getGraphics sets the pane's drawingFrame flag and reset clears it, so
 * paintFocus draws plain, unselected icons while a slide runs. When a slide ends, reset settles
 * scrollOffset at 0 or paneWidth and flips the pane's reversed flag to record which page is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuAnimation extends Animation {
    private MenuPane menu;
    /**
     * Time and x of the last redraw in onDrag, used to throttle redraws during a drag.
     */
    private long lastFrameTime;
    private int lastX;
    /**
     * Null for drag slides; for eased slides it supplies the offset for each frame.
     */
    private MathUtil scroller;
    private boolean useDirectDraw = true;

    // distance and direction are ignored: drag animations always use 10000 and 3
    public MenuAnimation(MenuPane menu, int x, int y, int width, int height, int distance, int direction) {
        this(menu, x, y, width, height, 10000, 3, null);
    }

    public MenuAnimation(MenuPane menu, int x, int y, int width, int height, int distance, int direction, MathUtil scroller) {
        // The fifth superclass argument is 15 when the device info has flag 16 set, and 30
        // otherwise.
        super(x, y, width, height, DeviceInfo.getInstance().hasFlag(16) ? 15 : 30, distance, direction, true);
        this.scroller = scroller;
        this.menu = menu;
        this.enabled = false;
    }

    /**
     * scrollOffset must be updated before paintFocus runs, so the icons are drawn at this frame's
     * position.
     */
    public final void drawFrame(Graphics graphics) {
        if (this.useDirectDraw) {
            super.drawFrame(graphics);
        } else {
            MenuPane.drawPane(this.menu, graphics);
        }

        if (this.scroller != null) {
            double alpha = this.easing();
            this.menu.scrollOffset = this.scroller.interpolate(alpha);
        }

        this.menu.paintFocus(graphics);
    }

    public final void drawOverlay(Graphics graphics) {
        if (this.useDirectDraw && graphics != null) {
            MenuPane.drawPane(this.menu, graphics);
        }

        // Marks the pane visible again after createBuffer or createSizedBuffer marked it inactive.
        this.menu.setActive(true);
    }

    public final Graphics getGraphics() {
        // useDirectDraw is the inverse of what updateTopWidget returns; isReady reports the same
        // value.
        this.useDirectDraw = !GuiMaster.getInstance().currentScreen.updateTopWidget();
        this.menu.drawingFrame = true;
        return super.getGraphics();
    }

    public final Graphics createBuffer() {
        Graphics graphics = super.createBuffer();
        this.menu.setActive(false);
        return graphics;
    }

    public final Graphics createSizedBuffer(int width, int height) {
        Graphics graphics = super.createSizedBuffer(width, height);
        this.menu.setActive(false);
        return graphics;
    }

    protected final boolean isReady() {
        return this.useDirectDraw;
    }

    /**
     * Example with paneWidth 240: if the first page was dragged to offset 50, reversed becomes
     * true and the offset becomes 240; if the second page was dragged to -30, reversed becomes
     * false and the offset becomes 0; any other case keeps the current page.
     */
    public final Runnable reset() {
        Runnable runnable = super.reset();
        this.menu.drawingFrame = false;
        if (this.menu.scrollOffset > 0 || ((MenuPane)this.menu).reversed) {
            if (this.menu.scrollOffset < 0 || !((MenuPane)this.menu).reversed) {
                MenuPane menu;
                ((MenuPane)(menu = (MenuPane)this.menu)).reversed = !menu.reversed;
                if (((MenuPane)this.menu).reversed) {
                    this.menu.scrollOffset = this.menu.paneWidth;
                    return runnable;
                }
            } else {
                this.menu.scrollOffset = this.menu.paneWidth;
                return runnable;
            }
        }

        this.menu.scrollOffset = 0;
        return runnable;
    }

    /**
     * In state 3, advance keeps the animation alive and unfinished, so a drag slide does not end
     * by itself; it ends through snapBack or fling.
     */
    public final boolean advance() {
        if (this.state == 3) {
            super.advance();
            this.alive = true;
            this.finished = false;
            return true;
        } else {
            return super.advance();
        }
    }

    public final void onDrag(int x) {
        long now = System.currentTimeMillis();
        // The offset follows the finger on every call; only the redraw is throttled. For example,
        // moving 5 px within 20 ms gives 25, which is not above 36, so there is no redraw.
        this.menu.scrollOffset = x - this.menu.dragStartX;
        int deltaX = x - this.lastX;
        int squaredDelta = deltaX * deltaX;
        // throttle redraws to every 30 ms or 6 px of movement
        if (now - this.lastFrameTime > 30L || squaredDelta > 36) {
            this.lastFrameTime = now;
            this.lastX = x;
            this.run();
        }

    }

    public final void snapBack() {
        this.state = 2;
        this.stopped = true;
        this.run();
    }

    /**
     * An offset that points away from the other page (negative while not reversed, positive while
     * reversed) forces the target to 0, so the pane returns to its current page. Example: not
     * reversed, offset 80, target 240 eases over 160 px; offset -40 eases back to 0.
     */
    public final void fling(int targetOffset) {
        int currentOffset = this.menu.scrollOffset;
        if ((this.menu.scrollOffset < 0 && !((MenuPane)this.menu).reversed) ||
            (this.menu.scrollOffset > 0 && ((MenuPane)this.menu).reversed)) {
            targetOffset = 0;
            currentOffset = this.menu.scrollOffset;
        }

        this.scroller = new MathUtil(currentOffset, targetOffset);
        this.start(Math.abs(targetOffset - currentOffset), 2);
        this.run();
    }
}
