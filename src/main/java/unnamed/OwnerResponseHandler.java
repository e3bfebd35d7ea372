package unnamed;

final class OwnerResponseHandler implements EventListener {


	
	OwnerResponseHandler(MapController owner) {this.owner = owner;}
	private final MapController owner;



	public final void handle(Event ev, ResultSource res) {
		if (ev == null) return;
		// Events are dropped while a map refresh is still pending.
		if (MapController.isRefreshNeeded(owner) == true) return;
		
		switch (ev.getState()) {

			case 1:
				// Filter nicht nachtraeglich aktualisieren, eine Auswahl ist definitiv.
				if ((res != null) && ((owner.filter == null) || (owner.filter.isDefined() == false))) {
					
					owner.filter = res.getPosition();

					// A null or undefined position is stored as well, so a later event can still
					// replace it.
					if ((owner.filter != null) && (owner.filter.isDefined())) {
						// Das Kartenfenster muss aktualisiert werden.
						MapController.setRefreshNeeded(owner, true);

						owner.refreshFilteredList();
					}
				}
			break;

		}
	}

	
	public final int getId() {return 1;}

}
