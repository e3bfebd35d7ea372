/*
 * Reloads the map array in the background and, when asked, the groups from the content properties.
 * finish then removes the progress display, rebuilds or leaves the list, and shows the error when
 * the progress result reports a failure.
 */
package unnamed;

final class LoadMapsTask extends BackgroundTask2
{
	private final boolean reloadGroups;
	/**
	 * Set only from the Yes answer on deleting unused online maps; it makes the reload clean the
	 * map directories.
	 */
	private final boolean clearCache;
	private final boolean showTicker;
	private final boolean reopenOnError;

	private final MapListScreen owner;

	LoadMapsTask(MapListScreen owner, boolean reloadGroups, boolean clearCache, boolean showTicker, boolean reopenOnError)
	{
		this.owner = owner;
		
		this.reloadGroups = reloadGroups;
		this.clearCache = clearCache;
		this.showTicker = showTicker;
		this.reopenOnError = reopenOnError;
	}

	public final void execute() throws Exception
	{
		MapDescriptorBase maps[];
		StringBuffer invalids = new StringBuffer();

		if (reloadGroups)
		{
			ContentManager.getInstance().setActive(false);

			maps = MapAtlas.loadAll(39, invalids);
			MapListScreen.setMaps(owner, maps);

			ContentManager cm = ContentManager.getInstance();
			PropertyMap prop = cm.getProperties();
			String value = prop.getString("map_groups");
			MapListScreen.parseGroupsFor(owner, value);

			if (clearCache)
			{
				MapPreloader.cleanMapDirectories();
			}

			// The reload replaces the map instances, so the open map is reopened from the new
			// array.
			MapListScreen.reopenCurrent(owner, MapListScreen.getMaps(owner));
		}
		else
		{
			maps = MapAtlas.loadAll(7, invalids);
			MapListScreen.setMaps(owner, maps);
		}

		// Bad descriptors do not stop the load; the maps that did load stay set and the names are
		// reported as an error.
		if (invalids.length() > 0)
		{
			error = new Exception("Fehlerhafte(r) Mapdescriptor(en) gefunden! " + invalids.toString());
		}
	}

	public final void finish()
	{
		owner.loadFailed = GuiMaster.getProgressResult();

		// Undoes whichever indicator startLoad set up: the ticker for a waiting load, the progress
		// display otherwise.
		if (!showTicker)
		{
			GuiMaster.showProgress(false);
		}
		else
		{
			MapListScreen.getSelf(owner).setTicker(null);
		}

		if (error == null)
		{
			// On success with this flag set, the rows are rebuilt from the new maps; on error the
			// list is left instead.
			if (reopenOnError)
			{
				MapListScreen.reloadList(MapListScreen.getSelf(owner), true);
			}
		}
		else
		{
			owner.goBack();
		}

		if (owner.loadFailed)
		{
			Log.logAndShowException("Karten konnte nicht geladen werden", error);
		}
	}
}
