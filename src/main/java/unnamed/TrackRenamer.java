/*
 * Background task that asks for a track name, offering a timestamp default, and starts that track
 * on the editor.
 */
package unnamed;

final class TrackRenamer extends BackgroundTask {
   private final TrackListScreen editor;
   private final TrackListScreen owner;

   TrackRenamer(TrackListScreen owner, String title, TrackListScreen editor) {
      super(title);
      this.owner = owner;
      this.editor = editor;
   }

   public final void execute() {
      String name;
      if ((name = TrackListScreen.askTrackName(this.owner, "Start Track", "Name", TrackListScreen.timestampName(this.owner))) != null) {
         this.editor.startTrack(name);
      }

   }

   /**
    * The editor is closed only after the base finish has run.
    */
   public final void finish() {
      super.finish();
      this.editor.close();
   }
}
