package unnamed;

/**
 * The track statistics feature. When enabled, TrackStatistic2 is set up: it gets a "Track Info"
 * entry in the track menu and is added to the host's list, so it hears the track events.
 */
public final class TrackStatisticFeature {

    public final String name;
    public final boolean enabled;

    public TrackStatisticFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        GuiMaster.statisticsEnabled = enabled;
        if (enabled && App.host != null) {
            TrackStatistic2.appContext = App.host;
            TrackStatistic2 statistic = new TrackStatistic2();
            TrackStatistic2.instance = statistic;
            Registry menu = App.host.getHistory();
            if (menu != null) {
                Object entry = menu.register("Track Info", null, statistic, "Track Info");
                if (entry instanceof MenuItem) {
                    statistic.trackToggle = (MenuItem) entry;
                }
                menu.clear();
            }
            AppContext.registerListener(statistic);
        }
    }
}
