/*
 * Shows the owner's waiting state, marks a reconnect as pending, then calls connect.
 */
package unnamed;

final class StopAction extends BackgroundTask
{
  private final GpsListScreen owner;

  StopAction(GpsListScreen owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  public final void execute() {
    this.owner.showWaiting();
    GpsListScreen.markReconnectPending(this.owner, true);
    this.owner.connect();
  }
}
