package unnamed;

/**
 * "Stop Track": ends the recording. The recorded track is closed (written once more) and a fresh
 * trail takes its place, the statistics stop and the menu offers "Start Track" again. It is run
 * directly through execute(), so everything happens there and failures are shown with the
 * message.
 */
final class StopNavigationTask extends BackgroundTask {

    private final MapGuiLayer layer;

    private final String failureMessage;

    StopNavigationTask(MapGuiLayer layer, String failureMessage) {
        super(failureMessage);
        this.layer = layer;
        this.failureMessage = failureMessage;
    }

    public final void execute() {
        try {
            AppContext.instance.clearRoute2();
            StatisticsService statistics = StatisticsManager.getInstance();
            if (statistics.isRunning()) {
                statistics.stop();
            }
            layer.setTrackRecording(true);
        } catch (Exception e) {
            Log.logAndShowException(failureMessage, e);
        }
    }
}
