package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The statistics panel of the map screen. The left button of its bar starts or stops the
 * statistics, the right one opens the statistic settings. The map layer opens, closes, sizes and
 * paints it through the short names below.
 */
final class StatisticsMenuHandler extends PageView {

    /** Layer repainted after a button was used. */
    private final MapGuiLayer owner;

    StatisticsMenuHandler(MapGuiLayer host, MapGuiLayer owner) {
        super(host);
        this.owner = owner;
    }

    /**
     * 2 is the left button (start/stop), 1 the right one (settings). Returns the index.
     */
    public final int measureRow(int index) {
        if (index == 2) {
            StatisticsService provider = getListener();
            try {
                if (provider.isRunning()) {
                    provider.stop();
                } else {
                    provider.start();
                }
            } catch (Exception e) {
                Log.logException("StatisticProvider failed by start/stopping!", e);
            }
            invalidate();
        } else if (index == 1) {
            // The form refreshes this panel through refreshControls when it is left.
            SettingsForm form = new SettingsForm("Statistik", this, GuiMaster.getDisplayHolder().currentScreen);
            form.startLoading();
        }
        owner.repaint();
        return index;
    }

    public final StatisticsService getProvider() {
        return getListener();
    }

    /** Redraws the values, e.g. after a new position. */
    public final void refresh() {
        invalidate();
    }

    public final void resize(int width, int height) {
        layout(width, height);
    }

    /**
     * Shows the statistics for an overlay page; page 0 is the bare map and hides them.
     */
    public final void showPage(int page) {
        setFocused(page != 0);
        refreshControls();
    }

    public final boolean isOpen() {
        return isFocused();
    }

    public final void setOpen(boolean open) {
        setFocused(open);
    }

    /** Shows the panel again after the menu covered it. */
    public final void resume() {
        resetControls();
        invalidate();
    }

    public final boolean handleDrag(int x, int y) {
        return isOverControlBar(x, y);
    }

    public final void paint(Graphics g) {
        paintFocus(g);
    }
}
