/*
 * Holds an ordered list of child widgets without duplicates and paints them inside a clip of its
 * own area, trimmed to the screen height. All children receive the same origin, the panel's
 * position shifted by contentOffset, and place themselves by their own x and y. paint walks
 * visible children only, from firstIndex up to visibleLimit when that is positive. Children added
 * through addChild take the panel as parent and receive its host.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends Widget {
    private Route2 children = new Route2();
    private Widget activeChild;
    private FontHolder host2;
    public int contentOffset;
    int firstIndex;
    private int visibleLimit;
    /**
     * Screen height, cached by each constructor call and shared by all panels.
     */
    private static int screenHeight;
    /**
     * Returned by getChildByName when no child matches, so callers get a non-null widget.
     */
    private static Widget emptyChild = new EmptyWidget();

    public Panel() {
        GuiMaster.getInstance();
        screenHeight = GuiMaster.getScreenHeight();
        GuiMaster.getInstance();
        GuiMaster.getScreenWidth();
    }

    /**
     * Clamped to the last child index: with 5 children, 10 becomes 4, and paint then stops after
     * position 4. With no children the limit becomes -1, which paint treats as no limit.
     */
    protected final void setVisibleLimit(int limit) {
        int lastIndex = this.children.size - 1;
        if(limit >= lastIndex) {
            this.visibleLimit = lastIndex;
        } else {
            this.visibleLimit = limit;
        }

    }

    public final int countVisible() {
        Object[] items = this.children.toArray();
        int count = 0;
        int size = this.children.size;

        for(int index = 0; index < size; ++index) {
            Widget child = (Widget)items[index];
            if(child != null && child.visible) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Position counts only visible, non-null children; past the last one the result is null.
     */
    public final Widget getVisibleChild(int position) {
        Object[] items = this.children.toArray();
        int size = this.children.size;
        int visibleIndex = 0;

        for(int index = 0; index < size; ++index) {
            Widget child = (Widget)items[index];
            if(child != null && child.visible) {
                if(position == visibleIndex) {
                    return child;
                }

                ++visibleIndex;
            }
        }

        return null;
    }

    /**
     * Matches on each child's toString.
     */
    public final Widget getChildByName(String name) {
        int size = this.children.size;

        for(int index = 0; index < size; ++index) {
            Widget child = (Widget)this.children.get(index);
            if(child != null && child.toString().equals(name)) {
                return child;
            }
        }

        return emptyChild;
    }

    public final void setHost(FontHolder host) {
        this.host2 = host;
    }

    public final FontHolder getHost() {
        return this.host2;
    }

    public void add(Widget child) {
        this.addChild(child, false);
    }

    /**
     * Removing first keeps a child from appearing twice, so re-adding it moves it to the front or
     * the end.
     */
    public final void addChild(Widget child, boolean atFront) {
        this.children.remove(child);
        if(atFront) {
            this.children.insertAt(child, 0);
        } else {
            this.children.add(child);
        }

        child.parent = this;
        child.setHost(this.host2);
    }

    public void clear2() {
        this.children.clear();
    }

    public final boolean remove(Object item) {
        return this.children.remove(item);
    }

    public final boolean contains(Object item) {
        return this.children.contains(item);
    }

    public void paint(int left, int top, Graphics graphics) {
        this.offsetX = left;
        this.offsetY = top;
        if(this.visible) {
            ClippedGraphics clipped = null;
            if(graphics instanceof ClippedGraphics) {
                clipped = (ClippedGraphics)graphics;
            }

            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int effectiveHeight = this.getEffectiveHeight();
            // A width or height of 0 falls back to the current clip, and any height past the
            // screen bottom is cut: screen 320, row at 300 and height 100 give 20.
            int areaWidth = this.width > 0?this.width:clipWidth;
            int areaHeight = effectiveHeight > 0?effectiveHeight:clipHeight;
            int rowTop = top + this.y;
            if(areaHeight + rowTop > screenHeight) {
                areaHeight = screenHeight - rowTop;
            }

            graphics.setClip(left + this.x, rowTop, areaWidth, areaHeight);
            int childX = left + this.x;
            int childY = rowTop + this.contentOffset;
            // Loop indexes are visible positions passed to getVisibleChild, while visibleLimit was
            // clamped against all children.
            int end = this.visibleLimit > 0?this.visibleLimit + 1:this.children.size;

            for(int index = this.firstIndex; index < end; ++index) {
                Widget child = this.getVisibleChild(index);
                if(child != null && child.visible) {
                    child.paint(childX, childY, graphics);
                }
            }

            // The old clip is restored only for plain Graphics; a ClippedGraphics keeps the
            // panel's clip.
            if(clipped == null) {
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

        }
    }

    /**
     * Sums every child's preferred height, hidden children included, and gives 0 when the panel is
     * hidden; children must be non-null.
     */
    public int getPreferredHeight(int width) {
        int total = 0;
        if(this.visible) {
            int size = this.children.size;
            for(int index = 0; index < size; ++index) {
                total += ((Widget)this.children.get(index)).getPreferredHeight(width);
            }
        }

        return total;
    }

    /**
     * Makes a non-null child visible before recording it; null clears the active child.
     */
    public final void setActiveChild(Widget child) {
        if(child != null) {
            child.setVisible(true);
        }

        this.activeChild = child;
    }

    public final Widget getActiveChild() {
        return this.activeChild;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public void onShow() {
    }
}
