/*
 * Watches GPS fixes for a map list screen: when the source reports state 1 and the screen has no
 * defined position filter, the fix position becomes its filter and the filtered list is rebuilt.
 */
package unnamed;

final class OwnerResponseHandler implements FixListener {


	
	OwnerResponseHandler(MapListScreen owner) {this.owner = owner;}
	private final MapListScreen owner;



	public final void onFixUpdated(GpsSource ev, LocationFix res) {
		if (ev == null) return;
		// Skips the fix while a refresh is already marked as pending.
		if (MapListScreen.isRefreshNeeded(owner) == true) return;
		
		switch (ev.getState()) {

			case 1:
				// Filter nicht nachtraeglich aktualisieren, eine Auswahl ist definitiv.
				if ((res != null) && ((owner.filter == null) || (owner.filter.isDefined() == false))) {
					
					owner.filter = res.getPosition();

					// Only a defined position marks a refresh and rebuilds the list.
					if ((owner.filter != null) && (owner.filter.isDefined())) {
						// Das Kartenfenster muss aktualisiert werden.
						MapListScreen.markRefreshNeeded(owner, true);

						owner.refreshFilteredList();
					}
				}
			break;

		}
	}

	
	public final int getId() {return 1;}

}
