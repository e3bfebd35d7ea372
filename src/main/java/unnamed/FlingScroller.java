/*
 * Animates the content offset of a ScrollableItemList. dragTo moves the list directly and stamps
 * the time of its last redraw, and fling starts a decelerating glide only if that stamp is under
 * 150 ms old. While running, drawFrame advances the offset along a constant-deceleration curve
 * that ends at offset 0 or at -range, then repaints the list's items and the list itself. flingTo
 * links the scroller into the list's animator, and cancelFling and reset undo that link and
 * restore the list's visibility and non-circular state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FlingScroller extends Animation {
    private int startOffset = 0;
    private ScrollableItemList owner;
    private int range;
    private float velocity;
    private float deceleration;
    private float distance;
    private long startTime2;
    private boolean running;
    private boolean forward;
    private long lastTime;
    private int lastY;
    /**
     * Set at construction when the current screen is not alive; frames then paint the header and
     * the base buffer, and draw items non-circularly.
     */
    private boolean flingDisabled;

    public FlingScroller(ScrollableItemList list) {
        super(list.offsetX, list.offsetY, list.width + ScrollableItemList.getLeftArrow(list).iconSize, list.getEffectiveHeight(), 0, 40, 10000, 3, true);
        this.flingDisabled = !GuiMaster.getInstance().currentScreen.isAlive();
        this.owner = list;
        this.enabled = false;
    }

    public final void drawOverlay(Graphics graphics) {
        if(this.flingDisabled) {
            ScrollableItemList.paintHeader(this.owner, graphics);
        }

        this.owner.setVisible(true);
        ScrollableItemList.setBackgroundImage(this.owner, this.buffer);
    }

    public final Graphics getGraphics() {
        return super.getGraphics();
    }

    /**
     * In state 3 the base step still runs, but alive is forced true and finished false, so the
     * animation does not end there.
     */
    public final boolean advance() {
        if(this.state == 3) {
            super.advance();
            this.alive = true;
            this.finished = false;
            return true;
        } else {
            return super.advance();
        }
    }

    public final void fling(float speed) {
        this.forward = (double)speed > 0.0D;
        this.velocity = Math.abs(speed * 0.7F);
        // Largest scroll distance; offsets run from 0 down to -range.
        this.range = this.owner.getContentLength() - this.owner.getEffectiveHeight();
        // A forward glide heads for offset 0, so the distance is -contentOffset; a backward glide
        // heads for -range, so the distance is range + contentOffset.
        this.distance = this.forward?(float)(-this.owner.contentOffset):(float)(this.range + this.owner.contentOffset);
        this.startTime2 = System.currentTimeMillis();
        // A glide starts only with distance left, a speed above 0.05 px per ms after the 0.7
        // factor, and a drag redraw within the last 150 ms; otherwise the scroller detaches.
        if(this.distance != 0.0F && (double)this.velocity > 0.05D && this.startTime2 - this.lastTime < 150L) {
            this.startOffset = this.owner.contentOffset;
            // deceleration chosen from the fling duration and the remaining distance
            float duration = this.distance / this.velocity * 2.0F;
            // With duration T = 2d/v this reduces to v²/(2d), so the glide stops exactly after d.
            // For example, v = 1 and d = 200 give T = 400 ms and a deceleration of 0.0025, and 400
            // - 0.0025·80000 = 200 px.
            this.deceleration = (this.velocity * duration - this.distance) / (duration * duration / 2.0F);
            this.running = true;
            this.start(3000, 2);
            this.run();
        } else {
            this.cancelFling();
        }
    }

    public final void drawFrame(Graphics graphics) {
        boolean circular = true;
        ScrollableItemList.setCircular(this.owner, circular);
        float offset = 0.0F;
        if(this.running) {
            float elapsed = (float)(System.currentTimeMillis() - this.startTime2);
            float travelled = this.velocity * elapsed - this.deceleration * (elapsed * elapsed / 2.0F);
            if(this.distance - 1.0F > travelled) {
                if(this.forward) {
                    int newOffset;
                    // A computed offset outside 0..-range is skipped, so the previous offset stays
                    // in place.
                    if((newOffset = (int)((float)this.startOffset + travelled)) <= 0 && newOffset >= -this.range) {
                        int previousOffset = this.owner.contentOffset;
                        this.owner.contentOffset = newOffset;
                    }
                } else {
                    int newOffset;
                    if((newOffset = (int)((float)this.startOffset - travelled)) <= 0 && newOffset >= -this.range) {
                        int previousOffset = this.owner.contentOffset;
                        this.owner.contentOffset = newOffset;
                    }
                }
            } else {
                this.stopped = true;
            }
        }

        this.owner.setVisible(true);
        if(this.flingDisabled) {
            super.drawFrame(graphics);
            this.owner.paintItems(this.left, this.top, graphics, false);
        } else {
            this.owner.paintItems(this.left, this.top, graphics, circular);
        }

        this.owner.paint(this.left, this.top, graphics);
    }

    /**
     * Reuses the list's background image as the buffer when one exists and returns no Graphics.
     * Otherwise it makes the base buffer and hides the list until drawOverlay, drawFrame or reset
     * shows it again.
     */
    public final Graphics createBuffer() {
        if(ScrollableItemList.getBackgroundImage(this.owner) != null) {
            this.buffer = ScrollableItemList.getBackgroundImage(this.owner);
            this.offscreen = false;
            return null;
        } else {
            Graphics graphics = super.createBuffer();
            this.owner.setVisible(false);
            return graphics;
        }
    }

    public final Graphics createSizedBuffer(int width, int height) {
        if(ScrollableItemList.getBackgroundImage(this.owner) != null) {
            this.buffer = ScrollableItemList.getBackgroundImage(this.owner);
            this.offscreen = true;
            return null;
        } else {
            Graphics graphics = super.createSizedBuffer(width, height);
            this.owner.setVisible(false);
            return graphics;
        }
    }

    public final Runnable reset() {
        Runnable runnable = super.reset();
        ScrollableItemList.setCircular(this.owner, false);
        ScrollableItemList.clearScroller(this.owner, (FlingScroller)null);
        this.owner.setVisible(true);
        this.running = false;
        return runnable;
    }

    /**
     * Does nothing unless the list has an animator. Otherwise it jumps the offset, sets lastY to
     * 1000 so the next dragTo measures movement from that value, attaches itself and runs.
     */
    public final void flingTo(int offset) {
        if(ScrollableItemList.getAnimator(this.owner) != null) {
            this.startTime2 = System.currentTimeMillis();
            this.owner.contentOffset = offset;
            int dir = 1000;
            this.lastY = dir;
            ScrollableItemList.getAnimator(this.owner).attach(this);
            this.run();
        }
    }

    public final void cancelFling() {
        if(ScrollableItemList.getAnimator(this.owner) != null) {
            ScrollableItemList.getAnimator(this.owner).attach((Object)null);
            ScrollableItemList.setCircular(this.owner, false);
            ScrollableItemList.clearScroller(this.owner, (FlingScroller)null);
            this.owner.setVisible(true);
        }
    }

    /**
     * A pointer step ends any glide before the list handles the pointer.
     */
    protected final void onStep(int x, int y) {
        this.cancelFling();
        this.owner.handlePointer(x, y);
    }

    public final void dragTo(int offset, int y) {
        long now = System.currentTimeMillis();
        this.owner.contentOffset = offset;
        int delta = y - this.lastY;
        // Redraws at most every 40 ms unless the pointer moved more than 6 px (36 = 6²); fling's
        // 150 ms check reads the lastTime set here.
        if(now - this.lastTime > 40L || delta * delta > 36) {
            this.lastTime = now;
            this.lastY = y;
            this.run();
        }

    }
}
