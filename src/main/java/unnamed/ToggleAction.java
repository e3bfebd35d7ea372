/*
 * Shows the owner's waiting state, marks a reconnect as pending, then starts a search.
 */
package unnamed;

final class ToggleAction extends BackgroundTask
{
  private final GpsListScreen owner;

  ToggleAction(GpsListScreen owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  public final void execute() {
    this.owner.showWaiting();
    GpsListScreen.markReconnectPending(this.owner, true);
    this.owner.search();
  }
}
