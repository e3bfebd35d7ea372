package unnamed;

/**
 * Deletes the directory holding the map file, then reloads maps.
 */
final class DeleteMapTask extends BackgroundTask2
{
	private final MapDescriptorBase map;

	private final MapListScreen owner;

	DeleteMapTask(MapListScreen owner, MapDescriptorBase map)
	{
		this.owner = owner;
		this.map = map;
	}

	public final void execute() throws Exception
	{
		int pos = map.mapPath.lastIndexOf('/');

		// A path without '/' has no directory part, so nothing is deleted.
		if (pos == -1) { return; }

		StringBuffer invalids = new StringBuffer();

		synchronized (MapListScreen.getSelf(owner))
		{
			// Keeps the trailing slash, e.g. "a/b/map.dat" gives "a/b/".
			String path = map.mapPath.substring(0, pos + 1);

			FileTask.deleteFile(path, true);

			MapDescriptorBase maps[] = MapAtlas.loadAll(7, invalids);

			MapListScreen.setMaps(owner, maps);

			int hash = MapAtlas.mapsChecksum();

			// Stores the new checksum so refreshMaps sees no change.
			PropertyManager.getInstance().setProperty("maps_hash", "" + hash);
		}

		// The reload gives the maps new record ids, so the open map is reopened as its new
		// instance, which stores its new key as "last map" (as the group reload does).
		MapListScreen.reopenCurrent(owner, MapListScreen.getMaps(owner));

		if (invalids.length() > 0)
		{
			error = new Exception("Fehlerhafte(r) Mapdescriptor(en) gefunden! " + invalids.toString());
		}
	}

	public final void finish()
	{
		if (error != null)
		{
			Log.logAndShowException("0034 Delete file failed!", error);
		}
	}
}
