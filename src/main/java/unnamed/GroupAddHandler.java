/*
 * Group picker for one list row. Choosing a group stores that row's map name under it and rebuilds
 * the list; confirming only returns to the list.
 */
package unnamed;

final class GroupAddHandler extends MapGroupForm
{
	private final int mapIndex;

	private final MapListScreen owner;

	GroupAddHandler(MapListScreen owner, Route2 groupValues, int mapIndex)
	{
		super(groupValues);

		this.owner = owner;
		this.mapIndex = mapIndex;
	}

	public final void onConfirm()
	{
		GuiMaster.getDisplayHolder().showScreen(MapListScreen.getSelf(owner));
	}

	public final void onAddGroup(String groupName)
	{
		MapListScreen.putGroup(owner, groupName, owner.getString(mapIndex));
		
		MapListScreen self = MapListScreen.getSelf(owner);

		MapListScreen.reloadList(self, true);
	}
}
