/*
 * Handles a chosen item whose userData is an NmsMessage. The owner's position is filled from the
 * map view's location when it is missing or undefined. If it is then defined, it is set on the
 * message and a NavMessageForm is shown with the message; otherwise only an alert is shown.
 */
package unnamed;

final class MessageItemList extends ItemList {
	final MainCanvas owner4;

	MessageItemList(MainCanvas surface2) {
		super();
		owner4 = surface2;
	}

	public final void onValue(Object obj, int id) {
		MenuItem menuItem;
		if ((menuItem = (MenuItem)obj).userData != null && menuItem.userData instanceof NmsMessage) {
			final NmsMessage msg = (NmsMessage)menuItem.userData;
			if (owner4.position == null || !owner4.position.isDefined()) {
				MapView mv = owner4.mapView;
				owner4.position = mv.getLocation();
			}
			if (owner4.position.isDefined()) {
				msg.setPosition(owner4.position);
				NavMessageForm messageForm = NavMessageForm.show(new FullScreenAction(this));
				messageForm.setMessage(msg);
				messageForm.refresh();
				return;
			}
			Alerts.showAlert("NMS", "Keine g\u00fcltige Position zum Versenden vorhanden!");
		}
	}

	public final void setVisible(boolean visible) {
		super.setVisible(visible);
	}
}
