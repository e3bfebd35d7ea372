/*
 * Background task that shows an exit alert under the given key, saying the change requires a
 * restart.
 */
package unnamed;

final class ShowRestartNoticeAction extends BackgroundTask {

  private final String key;

  ShowRestartNoticeAction(RestartNotifier state, String key) {
    this.key = key;
  }

  public final void execute() {
    Alerts.showExitAlert(key, "Diese Änderung erfordert einen Neustart!");
  }

}
