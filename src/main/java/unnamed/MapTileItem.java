/*
 * Screen item for a column and row that forwards each animation event to the owner's canvas
 * through setData.
 */
package unnamed;

final class MapTileItem extends LogoScreen {

	private final MapLayer2D owner;

	MapTileItem(MapLayer2D owner, String str, String baseUrl, int col,
			int row) {
		super(str, null, col, row);
		this.owner = owner;
	}

	public final void onEvent(Animation anim) {
		MapLayer2D mpc = MapLayer2D.getSelf(owner);
		mpc.setData(anim);
	}

}
