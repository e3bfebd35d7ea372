/*
 * Shows the owner's waiting state, then disconnects it, then navigates back, in that order.
 */
package unnamed;

final class ResetAction extends BackgroundTask
{
  private final GpsListScreen owner;

  ResetAction(GpsListScreen owner, String label)
  {
    super(label);
    this.owner = owner;
  }

  public final void execute() {
    this.owner.showWaiting();
    this.owner.disconnect();
    this.owner.goBack();
  }
}
