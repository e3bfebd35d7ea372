package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * View to show height profile on a screen
 */
public final class HeightProfileView extends CanvasLayer implements GraphPainter {

    /**
     * handle to currently active view
     */
    private static CanvasLayer activeView;

    /**
     * Graph to draw the Altitude Graph
     */
    private ElevationGraph chart;

    /**
     * pointer state
     */
    private int touchX, touchY;

    /**
     * icon size
     */
    private int moveIconHeight;


    public HeightProfileView(Track track) {
        // close old HeightProfileView
        if (activeView != null) {
            // Only one profile is shown at a time: a new view removes the previous one.
            activeView.remove();
        }
        activeView = this;
        // init graph
        this.chart = new ElevationGraph(track, 0, 0,
                -1, (getHeight() / 2) - ((GuiMaster.fontSmallPlain.getHeight()) << 1) - 3,
                getWidth() - 8, null);
    }


    /**
     * clear active view
     */
    public static void clearActive() {
        activeView = null;
    }


    /**
     * Passes a new marker distance to the graph.
     */
    public final void setScale(float newScale) {
        chart.setMarkerDistance(newScale);
    }


    /**
     * getWidth() serves as the box width and getHeight()/2 plus the icon height as its height. For
     * a 240x320 canvas and a 24 px icon the box is 232 wide and 184 high at (4,4).
     */
    public final void paint(Graphics graphics) {
        // draw hint icons
        Image moveIcon = IconLoader.loadIconNoScale("move.png");
        // Stored for isPointerReleased; until the first paint it is 0, so no tap hits the top bar.
        moveIconHeight = moveIcon.getHeight();

        // available area
        int tw = getWidth();
        // current max. scroll
        int maxScroll = chart.width - tw;
        // size of OUR CANVAS
        int sx = getHeight() / 2 + moveIconHeight;
        tw -= 8;
        graphics.setColor(16777215);
        graphics.fillRect(4, 4, tw, sx);
        // some square to implement the bar at top with the hint icons
        graphics.setColor(13684944);
        graphics.drawRect(4, 4, tw, sx);
        graphics.fillRect(4, 4, tw, moveIconHeight);
        // set back color to draw the text
        graphics.setColor(37119);
        graphics.setFont(GuiMaster.fontLargePlain);
        // draw descriptive text
        graphics.drawString("H\u00f6henverlauf", 8, 4 + (moveIconHeight - GuiMaster.fontLargePlain.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        // right top scroll icons
        if (chart.scrollOffset == 0) {
            // At offset 0 only the rightmost arrow is drawn, at the end only the other one, and in
            // between both. If maxScroll is 0 the first branch wins.
            graphics.drawRegion(moveIcon, 0, 0, moveIconHeight, moveIconHeight, Sprite.TRANS_ROT270, tw - moveIconHeight, 4, Graphics.TOP | Graphics.LEFT);
        } else if (chart.scrollOffset == maxScroll) {
            graphics.drawRegion(moveIcon, 0, 0, moveIconHeight, moveIconHeight, Sprite.TRANS_ROT90, tw - moveIconHeight, 4, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawRegion(moveIcon, 0, 0, moveIconHeight, moveIconHeight, Sprite.TRANS_ROT270, tw - moveIconHeight, 4, Graphics.TOP | Graphics.LEFT);
            graphics.drawRegion(moveIcon, 0, 0, moveIconHeight, moveIconHeight, Sprite.TRANS_ROT90, tw - (moveIconHeight << 1), 4, Graphics.TOP | Graphics.LEFT);
        }
        // draw "Graph"
        chart.drawAt(4 + 8, 4 + 8 + moveIconHeight, graphics);
    }


    /**
     * Safely closes and invalidates the Alt profile.
     */
    private void release() {
        // close layer to go back to prior menu
        remove();
        // release graph
        chart = null;
        // Clearing activeView keeps the next constructor from removing this view again.
        activeView = null;
    }


    /**
     * Handle the events of the pointer when it is pressed down
     */
    public final boolean isPointerPressed(int x, int y) {
        // store our X any Y location
        touchX = x;
        touchY = y;

        // get menu icon height
        int tMenuHeight;
        {
            // The icon is loaded here to get its height, apart from paint.
            Image hintArrows = IconLoader.loadIconNoScale("move.png");
            tMenuHeight = hintArrows.getHeight();
            // close if the user has clicked below the view
            if (y > getHeight() / 2 + tMenuHeight) {
                // A tap below the box closes the view, and the event still counts as handled.
                release();
            }
        }

        // pointer event eaten well
        return true;
    }


    /**
     * scroll on dragging
     */
    public final boolean isPointerDragged(int x, int y) {
        // touchX of -1 marks the gesture as used, so one drag scrolls at most once per press.
        if (touchX != -1 && null != chart) {
            int tDX = touchX - x;
            int tDY = touchY - y;
            if ((tDX <= 32) && (tDY <= 32)) {
                // A move within 32 px on both axes does not scroll.
                if ((tDX >= -32) && (tDY >= -32)) { // default behaviour
                    return true;
                }
                // A move of more than 32 px right or down scrolls left. Example: pressing at x=100
                // and dragging to x=150 gives tDX = -50.
                touchX = -1;
                scroll(Canvas.LEFT);
                return true;
            }
            // travelled more than 32 pixels
            touchX = -1;
            // A move of more than 32 px left or up scrolls right.
            scroll(Canvas.RIGHT);
            return true;
        }
        // default Behaviour
        return true;
    }


    /**
     * Handle one of the events of the pointer when it is released
     */
    public final boolean isPointerReleased(int x, int y) {
        // chart is null once the view is released. A tap in the top bar (y below twice the icon
        // height) scrolls right only on the rightmost icon and only when not already at the end.
        if (null == chart) {
            return true;
        }

        // available area
        int tw = getWidth();
        // current max. scroll
        int maxScroll = chart.width - tw;
        // prepare width
        tw -= 8;
        // click into the top bar
        if (y < (moveIconHeight << 1)) {
            // check if we would like to scroll to left or right
            if ((chart.scrollOffset == maxScroll) || (x <= tw - moveIconHeight)) {
                // scroll to the left
                scroll(Canvas.LEFT);
            } else {
                // scroll to right
                scroll(Canvas.RIGHT);
            }
        }
        // default Behaviour
        return true;
    }


    /**
     * @return true if keypad hits are reactive
     */
    public final boolean isKeyDown(int key) {
        // Any game action other than LEFT or RIGHT closes the view through the default branch of
        // scroll.
        scroll(getGameAction(key));
        return true;
    }


    /**
     * scroll to proper position
     */
    private void scroll(int mode) {
        // available area
        int area = getWidth();
        // step size: move half the screen
        int step = area / 2;
        // current max. scroll
        int maxScroll = chart.width - area;
        // The step is half the width. Example: width 320 and chart width 1000 give maxScroll 680
        // and step 160, and going right from 640 stops at 680.
        switch (mode) {
            case Canvas.LEFT:
                if ((maxScroll <= 0) || (chart.scrollOffset <= 0)) {
                    // no scrolling possible or already scrolled all to the left
                    break;
                }
                // page left
                chart.scrollOffset -= step;
                if (chart.scrollOffset < 0) {
                    // set to max left
                    chart.scrollOffset = 0;
                }
                break;
            case Canvas.RIGHT:
                // At exactly maxScroll the step is added and then clamped back, so the offset does
                // not change.
                if ((maxScroll <= 0) || (chart.scrollOffset > maxScroll)) {
                    // no scrolling possible or already scrolled all to the right
                    break;
                }
                // shift scroll value to the right
                chart.scrollOffset += step;
                // don't overflow to the right
                if (chart.scrollOffset >= maxScroll) {
                    // set to max right
                    chart.scrollOffset = maxScroll;
                }
                break;
            default:
                // Any other mode closes the view.
                release();
                break;
        }
        // now redraw
        repaint();
    }

}
