/*
 * Background step that reads a track file and then acts according to the owner's mode. execute
 * builds the Track. In open mode, finish resumes recording into the track; in load mode, it passes
 * the track through DeliverTrackTask to a map choice. Any other mode does nothing, and an error is
 * logged and shown.
 */
package unnamed;

final class OpenTrackTask2 extends BackgroundTask2 {

	final TrackNameForm owner;
	
	OpenTrackTask2 (TrackNameForm owner, String path, boolean packed)
	{
		this.owner = owner;
		this.path = path;
		this.packed = packed;
	}

	public final void execute ()
	{
		String path = this.path;
		boolean packed = this.packed;
		boolean isPackage = false;;
		
		// a .pk package keeps its track as tour.trk inside
		if (path.endsWith(".pk")) {
			// For example, tours/x.pk becomes tours/x.pk/tour.trk.
			path = path+"/tour.trk";
			isPackage = true;
		} 

		trackFile = packed ? new Track(packed, path, false) : new Track(false, path, true);
		// From here on, packed means that the track came from a .pk package, and DeliverTrackTask
		// reads it in that sense.
		trackFile.packed = isPackage;
	}

	public final void finish ()
	{
		if (error == null) {
			if (TrackNameForm.getMode(owner) == TrackManager.getItemOpenTrack(TrackNameForm.getOwner(owner))) {
				TrackManager.getSelf(TrackNameForm.getOwner(owner)).goBack();
				// A new segment is marked before recording resumes, so the new points do not join
				// the loaded ones.
				trackFile.markNewSegment();
				TrackNameForm.getOwner(owner).startTrack(null, trackFile);
			} else if (TrackNameForm.getMode(owner) == TrackManager.getItemLoadTrack(TrackNameForm.getOwner(owner))) {
				TrackManager.getSelf(TrackNameForm.getOwner(owner)).goBack();
				MapSelectionList mapList = new OpenTrackCallback(this);
				TaskExecutor.execute(new DeliverTrackTask(this, mapList));
			}
		} else {
			Log.logAndShowException("0094 Open track failed!", error);				
		}
	}

	private final String path;
	private final boolean packed;
	Track trackFile;
	static TrackNameForm getOwner(OpenTrackTask2 task2) {
		return task2.owner;
	}
}
