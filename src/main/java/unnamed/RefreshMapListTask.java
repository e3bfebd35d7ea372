/*
 * Runs on the UI thread to refresh each row's text and icon from the location filter and the
 * current map, without rebuilding the list. Rows come from the screen's rowMaps, and header rows
 * are skipped. On grouped screens it also marks each group header active or inactive. Finally it
 * reselects the row selected before the update.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

final class RefreshMapListTask implements Runnable
{
	private final boolean netOnly;

	private final MapListScreen owner;

	RefreshMapListTask(MapListScreen owner, boolean netOnly)
	{
		this.owner = owner;
		this.netOnly = netOnly;
	}

	public final void run()
	{
		if (MapListScreen.getMaps(owner) == null) { return; }

		MapListScreen.getSelf(owner);

		// Only grouped screens collect a state per group, for their headers.
		Hashtable checkedStates = netOnly ? new Hashtable() : null;

		int index = owner.getSelectedIndex();

		// Only rows that exist are updated: a load that finished after the list was built may
		// hold more maps than rows until the list is rebuilt.
		MapDescriptorBase rows[] = MapListScreen.getRowMaps(owner);
		for (int i = 0; i < rows.length && i < owner.size(); i++)
		{
			MapDescriptorBase map = rows[i];
			if (map == null) continue;

			boolean active = false;

			boolean current = map.equals(owner.getCurrentMap());

			// Active means the filter point lies inside the map; with no filter, every row is
			// inactive.
			if (owner.filter != null)
			{
				active = map.containsPoint(owner.filter);
			}

			String info = map.nickName;
			if ((map.type & 8) != 0)
			{
				if (map.nickName.equalsIgnoreCase("Österreich"))
				{
					info = map.nickName + "/Südtirol";
				}

				if (!netOnly)
				{
					// Same text as a flat row from rebuildList, so the row keeps its name while
					// only its icon state changes.
					info = "net." + info;
				}
			}
			else if ((map.type & 0x10) != 0)
			{
				if (!netOnly)
				{
					info = "net." + info;
				}

				if (owner.filter != null) map.containsPoint(owner.filter);
			}

			owner.set(i, info, IconLoader.loadMapImage(false, active, current));

			String groupName;

			// Each row overwrites its group's entry, so a header takes the state of its group's
			// last row in list order.
			if (checkedStates != null && (groupName = MapListScreen.getGroupOf(owner, info)) != null)
			{
				checkedStates.put(groupName, new Boolean(active));
			}
		}

		if (netOnly)
		{
			Enumeration e = checkedStates.keys();

			while (e.hasMoreElements())
			{
				String groupName = (String) e.nextElement();

				Boolean active = (Boolean) checkedStates.get(groupName);

				// The header row is found by its text.
				int groupIndex = MapListScreen.getSelf(owner).indexOfItem(groupName);

				owner.set(groupIndex, groupName, IconLoader.loadMapImage(true, active.booleanValue(), false));
			}
		}

		if (index != -1)
		{
			owner.setSelectedIndex(index, true);
		}
	}
}
