/*
 * Opens a TrackStatistic, with flag true, for the shared TrackStatistic2 instance.
 */
package unnamed;

final class TrackStatisticStarter implements Runnable {
    TrackStatisticStarter(TrackStatistic2 statistic) {
    }

    public final void run() {
        (new TrackStatistic(TrackStatistic2.instance, true)).onEnter();
    }
}
