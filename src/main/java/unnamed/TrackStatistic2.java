/*
 * Opens TrackStatistic screens from track events and from the "Track Info" menu entry. On event 1
 * with a track of more than one point and no "doc" metadata, it clears the view layers and
 * schedules TrackStatisticStarter. On events 1 and 2 with pointer input, it sets or clears the
 * track toggle and clears the history.
 */
package unnamed;

public final class TrackStatistic2 implements MenuListener, Event, StateListener {

    public static int counter = 0;
    public static NavContext appContext;

    public static TrackStatistic2 instance;
    TrackInfo infoScreen;
    TrackInfo summaryForm;
    TrackInfo detailForm;
    public MenuItem trackToggle;

    public final void onEvent(int event, Object data) {
        switch (event) {
        case 1:
            if (data instanceof Track) {
                Track track = (Track) data;
                String doc = track.getMetadata().getString("doc");
                boolean suppressInfo = doc != null && doc.length() > 0;

                if (track.getPointCount() > 1 && !suppressInfo) {
                    appContext.getView().clearLayers();
                    TaskExecutor.execute(new TrackStatisticStarter(this), 1, 500);
                }
            }

            if (GuiMaster.hasPointerEvents) {
                trackToggle.setChecked(true);
                AppContext.navContext.getHistory().clear();
            }

            break;

        case 2:
            if (GuiMaster.hasPointerEvents) {
                trackToggle.setChecked(false);
                AppContext.navContext.getHistory().clear();
            }
            break;
        }
    }

    /** @see Event */
    public final void fire(Object data) {
        onMenuItemSelected(data);
    }

    public final void onMenuItemSelected(Object data) {
        // A reference comparison, so only the same interned literal matches, not an equal string
        // built elsewhere.
        if (data == "Track Info") {
            try {
                appContext.getView().clearLayers();
                TrackStatistic statistics = new TrackStatistic(this, false);
                statistics.onEnter();
            } catch (Exception error) {
                Log.logException("TrackStatistic.onMenuItemSelected", error);
            }
        }
    }

    public final String toString() {
        return "TrackStatistic";
    }

    /**
     * Equality goes by toString, so any object whose string is "TrackStatistic" counts as equal.
     */
    public final boolean equals(Object object) {
        if (object != null) {
            return this.toString().equals(object.toString());
        } else {
            return false;
        }
    }

}
