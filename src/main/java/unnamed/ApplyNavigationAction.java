/*
 * Background task that saves the owner's current track with argument 4, but only when that track
 * already has a file name.
 */
package unnamed;

final class ApplyNavigationAction extends BackgroundTask {

  private final AutosaveHandler owner;

  ApplyNavigationAction(AutosaveHandler owner, String trackPath) {
    super(trackPath);
    this.owner = owner;
  }

  public final void execute() {
    String trackName = owner.owner3.trackHolder.getTrack().getFileName();
    if (trackName != null) {
      owner.owner3.trackHolder.getTrack().save(4);
    }
  }

}
