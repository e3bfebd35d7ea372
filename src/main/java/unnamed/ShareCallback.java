package unnamed;

/**
 * Return path of the message form opened from the map ("Position versenden"): leaving the form
 * shows the map screen again.
 */
final class ShareCallback extends ObjectHolder {
	private final MapGuiLayer layer;

	ShareCallback(MapGuiLayer layer) {
		this.layer = layer;
	}

	public final void reset() {
		GuiMaster.getDisplayHolder().setScreen(GuiMaster.getInstance().currentScreen);
		layer.repaint();
	}
}
