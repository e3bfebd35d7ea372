/*
 * Map-selection handler used to open a track. Once a map is chosen, it closes the selector, saves
 * the track with that map and its first point's coordinates, opens the track and queues an
 * UpdateTask.
 */
package unnamed;

final class TrackLoadCallback extends MapSelectList {

  private final Track track;
  final Context owner;

  TrackLoadCallback(Context owner, Coordinate2 center, MapDescriptorBase map, Track track) {
    super(center, map);
    this.owner = owner;
    this.track = track;
  }

  public final void onMapSelected(MapDescriptorBase map) {
    try {
      if (map != null) {
        owner.trackSelector.parent.close();

        // The first point's latitude, longitude and altitude become the coordinate passed to
        // saveTrack.
        TrackPoint first = track.getPoint(0);
        owner.trackSelector.nextScreen.saveTrack(map, new Coordinate2(first.getLatitude(), first.getLongitude(), first.getAltitude()));
        owner.trackSelector.nextScreen.openTrack(track);

        TaskExecutor.execute(new UpdateTask(this));
      } else {
        // A null map means nothing was chosen, so the pending screen is closed instead.
        owner.trackSelector.nextScreen.close();
      }
    } catch (Exception ex) {
      Log.logAndShowException("0096 Open track failed!", ex);
    }
  }
}
