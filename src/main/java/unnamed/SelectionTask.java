package unnamed;

/**
* Task that passes a selected map to its map list.
*/
final class SelectionTask implements Runnable{

	private final MapSelectList owner;
	private final MapDescriptorBase map;
	private final int index;
	SelectionTask(MapSelectList owner, MapSelectList v, int index, MapDescriptorBase map) {
		this.owner=v;
		this.index=index;
		this.map=map;
	}

	/**
	 * Errors from the selection callback are logged and not passed on.
	 */
	public void run() {
		try {
			owner.onMapSelected(map);
		} catch (Exception e) {
			Log.logErrorToConsole("MapList_sel " + e.toString());
		}
	}
}
