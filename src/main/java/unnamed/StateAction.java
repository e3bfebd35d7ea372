/*
 * Maps a preference field's type to changes of the view, reticle and track pane on the owning
 * MainCanvas and returns a code. A result of 1 also resets the owner's activeView to mapView, 2
 * leaves it as it is, and type 6 returns -1 after showing the menu and hiding the popup.
 */
package unnamed;

final class StateAction extends MapMenu {
	final MainCanvas owner;

	/**
	 * Creates a new instance of class StateAction
	 */
	StateAction(MainCanvas owner, MainCanvas canvas, int x, int y) {
		super(canvas, x, y);
		this.owner = owner;
	}

	/**
	 * Behandelt einen Menüzustand.
	 */
	public final int handleState(PreferenceField field) {
		// Type 5 and unknown types keep 2 and change nothing.
		int result = 2;
		switch (field.type) {
			case 1:
				(this.owner).setReticleVisible(!(this.owner).reticle.isVisible());
				result = 1;
				break;
			case 2:
				(this.owner).setActiveView((this.owner).activeView);
				result = 1;
				break;
			case 3:
				result = 1;
				// With the pane focused, a navigating pane toggles lock and freeze and returns 2.
				// A locked pane is unlocked and the view is restored from mapMode. An unlocked
				// pane saves the reticle's visibility into mapMode, hides the reticle, locks and
				// moves to the current position.
				if ((this.owner).trackPane.isFocused()) {
					if ((this.owner).trackPane.isNavigating()) {
						(this.owner).trackPane.setLocked(!(this.owner).trackPane.isLocked());
						(this.owner).trackPane.setFrozen(!(this.owner).trackPane.isFrozen());
						result = 2;
						break;
					}

					if ((this.owner).trackPane.isLocked()) {
						if ((this.owner).mapMode) {
							(this.owner).setActiveView((this.owner).reticle);
						} else {
							(this.owner).setActiveView((this.owner).mapView);
						}

						(this.owner).reticle.setVisible((this.owner).mapMode);
						(this.owner).trackPane.setLocked(false);
						break;
					}

					(this.owner).mapMode = (this.owner).reticle.isVisible();
					(this.owner).reticle.setVisible(false);
					(this.owner).trackPane.setLocked(true);
					(this.owner).trackPane.moveToCurrent(true);
					(this.owner).setActiveView((this.owner).trackPane);
				} else {
					(this.owner).setActiveView((this.owner).menu);
				}
				break;
			case 4:
				// A StatusUpdater only runs while the owner is updating; otherwise the menu is
				// shown.
				if ((this.owner).updating) {
					TaskExecutor.execute(new StatusUpdater(this));
					if ((this.owner).trackPane != null) {
						(this.owner).trackPane.setLocked(false);
					}
				} else {
					(this.owner).setActiveView((this.owner).menu);
				}

				result = 1;
				break;
			case 6:
				this.owner.setActiveView(this.owner.menu);
				(this.owner).popup.hide();
				result = -1;
				break;
			default:
				break;
		}

		if (result == 1) {
			(this.owner).activeView = (this.owner).mapView;
		}

		return result;
	}
}
