/*
 * A Runnable that refreshes the next screen of the track selector in the owner's context.
 */
package unnamed;

final class UpdateTask
  implements Runnable
{
  private final TrackLoadCallback owner;

  UpdateTask(TrackLoadCallback owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    Context context = this.owner.owner;
    context.trackSelector.nextScreen.refresh();
  }
}
