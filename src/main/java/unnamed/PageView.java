/*
 * Combines a chart background, a two-button bar, a statistic panel and a column strip into one
 * paged statistics overlay drawn on a CanvasLayer. The chart area is laid out first from the
 * screen size, and the bounds of the other three panels are then read from its rectangles. Presses
 * go to the statistic panel first and then to the nav bar. A release over the same nav button that
 * was pressed is forwarded to measureRow. As a listener of the statistics service, onChanged
 * periodically advances the statistic panel to its next cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PageView
        implements Focusable, ChangeListener, PageListener {

    /** Background area of the view. */
    private ChartArea chartArea = null;

    /** Panel showing the statistic values. */
    private StatisticPanel controlBar = null;

    /** Button bar of the view. */
    private NavBar navBar = null;

    /**
     * Column strip that paintFocus draws cell by cell, with one cell highlighted; its bounds come
     * from chartArea.getHeaderBounds().
     */
    private ColumnPanel progressBar = null;

    /** Screen managing the panel layout. */
    private CanvasLayer screen = null;

    /**
     * Statistics service singleton; the constructor registers this view with it, and the nav bar
     * asks it whether tracking is running.
     */
    public StatisticsService listener = null;

    /** Last time of flip in milliseconds. */
    private long lastFlipTime = 0l;

    /**
     * Gates painting, press handling and auto-flipping; only setFocused changes it.
     */
    private boolean active = false;

    /** Last measured width. */
    private int viewWidth;

    /** Last measured height. */
    private int viewHeight;

    /**
     * Called with the index of the navigation button which was released.
     */
    public abstract int measureRow(int index);

    /**
     * All four panels must exist before layout runs, because layout writes into each of them;
     * viewWidth and viewHeight start at 0, so the first call always lays out a non-empty screen.
     */
    public PageView(CanvasLayer screen) {

        this.listener = StatisticsManager.getInstance();
        this.listener.addListener(this);

        this.screen = screen;
        this.chartArea = new ChartArea();
        this.navBar = new NavBar();
        this.controlBar = new StatisticPanel(this.screen);
        this.progressBar = new ColumnPanel(this.screen);

        this.layout(screen.getWidth(), screen.getHeight());
    }

    /**
     * Returns false without drawing while inactive; otherwise draws the background, buttons,
     * statistic panel and column strip in that order, so each later one paints over the earlier
     * ones.
     */
    public final boolean paintFocus(Graphics g) {
        if (this.active) {
            this.chartArea.paint(g);

            NavBar me = this.navBar;
            Graphics g1 = g;

            // The left slot shows the stop image while the service reports running and the start
            // image otherwise; every button image is drawn 2 pixels below the top of its
            // rectangle.
            if (me.listener.isRunning()) {
                if (me.centerImage != null) {
                    g1.drawImage(
                            me.centerImage, me.leftRect.left,
                            me.leftRect.top + 2, Graphics.TOP
                            | Graphics.LEFT);
                }
            } else if (me.leftImage != null) {
                g1.drawImage(
                        me.leftImage, me.leftRect.left, me.leftRect.top + 2,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (me.rightImage != null) {
                g1.drawImage(
                        me.rightImage, me.rightRect.left, me.rightRect.top + 2,
                        Graphics.TOP | Graphics.LEFT);
            }

            this.controlBar.paint(g);

            ColumnPanel me2 = this.progressBar;
            Graphics g2 = g;

            g2.setColor(me2.fillColor);
            int i;

            // Every cell is first filled with fillColor, and the selected one is then painted
            // over.
            for (i = 0; i < me2.cells.length; i++) {
                g2.fillRect(
                        me2.cells[i].left, me2.cells[i].top, me2.cells[i].width,
                        me2.cells[i].height);
            }

            // selectedIndex is treated as a one-based position, so cell selectedIndex - 1 gets the
            // border color.
            if (me2.selectedIndex <= me2.cells.length) {
                g2.setColor(me2.borderColor);

                g2.fillRect(
                        me2.cells[me2.selectedIndex - 1].left,
                        me2.cells[me2.selectedIndex - 1].top,
                        me2.cells[me2.selectedIndex - 1].width,
                        me2.cells[me2.selectedIndex - 1].height);
            }
        }

        return this.active;
    }

    /**
     * Marks the statistic panel as dirty and refreshes the screen.
     */
    public final void invalidate() {
        // The redraw flag is set before the repaint request, so it is already in place when the
        // request is served.
        this.controlBar.needsRedraw = true;
        this.screen.repaint();
    }

    public static void noop() {
    }

    /** True when the point lies on the panel, shown or not. */
    public final boolean contains(int x, int y) {
        // Unlike handlePress, this ignores the active flag.
        return this.chartArea.contains(x, y);
    }

    /**
     * A press is claimed only while active and inside the chart area.
     */
    public final boolean handlePress(int x, int y) {
        if (this.active) {
            return this.chartArea.contains(x, y);
        }
        return false;
    }

    /**
     * Does nothing when the size is unchanged. Otherwise it picks the orientation from the aspect
     * ratio and a size band from the width, which gives the chart ratio, the panel spacing and the
     * compact flag.
     */
    public final void layout(int width, int height) {

        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;

            this.controlBar.needsRedraw = true;

            int orientation;
            int verticalOffset;
            int chartRatio;
            boolean borderWidth;

            // adjust layout according to screen size and orientation type
            // (1 = portrait, 2 = landscape)
            if (width < height) {
                orientation = 1;
            } else {
                orientation = 2;
            }

            // Portrait bands use exclusive width limits; for example, width 360 gives ratio 675,
            // spacing 15 and not compact.
            if (orientation == 1) {
                if (width > 450) {
                    chartRatio = 725;
                    verticalOffset = 15;
                    borderWidth = false;
                }
                else if (width > 350) {
                    chartRatio = 675;
                    verticalOffset = 15;
                    borderWidth = false;
                }
                else if (width > 250) {
                    chartRatio = 675;
                    verticalOffset = 10;
                    borderWidth = false;
                }
                else {
                    chartRatio = 650;
                    verticalOffset = 8;
                    borderWidth = true;
                }
            } else {

                // Landscape bands use inclusive limits; for example, width 640 gives ratio 675,
                // spacing 12 and not compact.
                if (width >= 800) {
                    chartRatio = 700;
                    verticalOffset = 15;
                    borderWidth = false;
                }
                else if (width >= 600) {
                    chartRatio = 675;
                    verticalOffset = 12;
                    borderWidth = false;
                }
                else if (width >= 400) {
                    chartRatio = 650;
                    verticalOffset = 10;
                    borderWidth = false;
                }
                else {
                    chartRatio = 650;
                    verticalOffset = 8;
                    borderWidth = true;
                }
                }

            // top of the chart area
            int maxPrizeHeight = height * chartRatio / 1000;

            // The chart area starts at height * ratio / 1000 and reaches the bottom; for example,
            // height 640 with ratio 675 puts its top at 432.
            chartArea.setBounds(0, maxPrizeHeight, width, height);
            // setMargin relays out the chart area only when the value changes, and bodyRect must
            // be current before the nav bar copies it.
            chartArea.setMargin(IconLoader.loadIconNoScale(
                    "statistic_start.png").getWidth());

            ChartArea me = this.chartArea;
            me.setColor2(-1059004192);

            // update bounds of the other panels
            this.navBar.setBounds(this.chartArea.bodyRect);
            // Each setter relays out the nav bar only when an image is wider than any seen before,
            // so the button width only ever grows.
            this.navBar.setLeftImage(
                    IconLoader.loadIconNoScale("statistic_start.png"));
            this.navBar.setCenterImage(
                    IconLoader.loadIconNoScale("statistic_stop.png"));

            this.navBar.setRightImage(
                    IconLoader.loadIconNoScale("e_prop.png"));

            // The control bar spans from 7% down the chart area to its bottom plus verticalOffset.
            this.controlBar.setBounds(this.chartArea.getBodyBounds());

            StatisticPanel me2 = this.controlBar;
            int layoutMode = orientation;

            // The statistic panel is reloaded only when the orientation actually changes.
            if (me2.layoutMode != layoutMode) {
                me2.layoutMode = layoutMode;
                me2.reload();
            }

            this.controlBar.setColor2(0xFFFFFF);
            // Compact mode is on only in the smallest portrait and landscape bands.
            this.controlBar.compact = borderWidth;
            this.controlBar.spacing = verticalOffset;
            this.controlBar.animator.addListener(this.progressBar);
            this.progressBar.setBounds(this.chartArea.getHeaderBounds());

            this.progressBar.borderColor = 0x454545;

            this.progressBar.fillColor = 0xFFFFFF;
        }
    }

    /**
     * Ends any drag tracking first. navBar.selected is 2 for the left button and 1 for the right
     * button; the return value of measureRow is not used.
     */
    public final boolean handleRelease(int x, int y) {
        this.controlBar.needsRedraw = true;

        this.controlBar.tracking = false;

        if (this.navBar.onRelease(x, y)) {
            int index = this.navBar.selected;
            measureRow(index);

            this.screen.repaint();
            return true;
        }
        return false;
    }

    public final boolean isFocused() {
        return this.active;
    }

    /**
     * The chart area, nav bar and statistic panel are notified; the column strip is not.
     */
    public final void setFocused(boolean focused) {
        this.active = focused;

        this.controlBar.needsRedraw = true;

        this.chartArea.onActiveChanged(focused);
        this.navBar.onActiveChanged(focused);
        this.controlBar.onActiveChanged(focused);
    }

    /**
     * For example, offset 45 gives verticalOffset -60. Only the three panel bounds are re-derived,
     * because verticalOffset is read by getBodyBounds and contains but not by ChartArea.layout.
     */
    public final void setLayoutOffset(int offset) {
        ChartArea me = this.chartArea;

        // vertical offset applied to the chart area
        int offset2 = -(offset + 15);

        if (me.verticalOffset != offset2) {
            me.verticalOffset = offset2;
        }
        this.navBar.setBounds(this.chartArea.bodyRect);
        this.controlBar.setBounds(this.chartArea.getBodyBounds());
        this.progressBar.setBounds(this.chartArea.getHeaderBounds());
    }

    /**
     * SettingsForm calls this on its owner when its back command is used, after activating or
     * deactivating statistics.
     */
    public final void refreshControls() {
        this.controlBar.needsRedraw = true;
        this.controlBar.reload();
    }

    /**
     * The nav bar is asked only when the statistic panel declines the press; a miss on the nav bar
     * also clears its selection.
     */
    public final boolean isOverNavBar(int x, int y) {
        if (this.controlBar.onPress(x, y)) {
            return true;
        }

        if (this.navBar.onPress(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Only the horizontal position is passed on to the statistic panel.
     */
    public final boolean isOverControlBar(int x, int y) {
        if (this.controlBar.onDrag(x)) {
            return true;
        }
        return false;
    }

    public final void resetControls() {
        this.controlBar.needsRedraw = true;
        this.controlBar.commitBounds();
    }

    /**
     * Sets the redraw flag on every call. A flip happens only when pageIntervalMs is positive and
     * more than that interval has passed since the last flip. lastFlipTime is updated even when no
     * flip follows, so inactive periods also consume the interval.
     */
    public void onChanged() {
        this.controlBar.needsRedraw = true;

        // Auto-flip the cockpit about every n seconds
        long now = System.currentTimeMillis();
        long interval2 = Settings.getInstance().pageIntervalMs;

        if (interval2 > 0) {
            if (this.lastFlipTime + interval2 < now) {
                this.lastFlipTime = now;

                PageView me = this;

                // wrap over statistic bar to next column (may also wrap into pages)
                if (me.active) {
                    // The flip is skipped while dragging, when automatic page switching is off, or
                    // after a swipe.
                    if (me.controlBar.tracking == false) {
                        if (Settings.getInstance().autoPageSwitch) {
                            if (me.controlBar.swiped == false) {
                                StatisticPanel me6 = me.controlBar;
                                StatisticPanel me7 = me6;
                                boolean redraw;

                                // With at most one column, the selection returns to 0 without a
                                // refresh; otherwise it cycles through cellOffsets, for example 0,
                                // 1, 2, 0 for three offsets.
                                if (me6.columns <= 1) {
                                    redraw = false;
                                    me7.selectedCell = 0;
                                } else {
                                    me6.needsRedraw = true;

                                    redraw = true;
                                    if (me7.selectedCell < (me7.cellOffsets.length
                                            - 1)) {
                                        me7.selectedCell = me7.selectedCell + 1;
                                    } else {
                                        me7.selectedCell = 0;
                                    }
                                }

                                if (redraw) {
                                    StatisticPanel me8 = me6;
                                    // The refresh and bounds commit happen only when the panel has
                                    // a host.
                                    if (me8.host != null) {
                                        me8.refresh(true);
                                        me8.commitBounds();
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    public final StatisticsService getListener() {
        return this.listener;
    }
}
