/*
 * Runnable that shows the navigation message form, sets a position on it and refreshes it.
 */
package unnamed;

final class StatusUpdater implements Runnable {
	final StateAction owner;

	StatusUpdater(StateAction owner0) {
		owner = owner0;
	}

	public final void run() {
		final NavMessageForm form = NavMessageForm.show(new FullScreenInit(this));
	      // The stored position is used when the position is locked, or when the state is 1 with a
	      // fix; otherwise the position source's is used.
	      if (!owner.owner.positionLocked && !(owner.owner.locationSource.getState() == 1 && owner.owner.hasFix)) {
		        form.setPosition(owner.owner.positionSource.getPosition(), true);
		      } else {
		          form.setPosition(owner.owner.position, true);
		      }
		form.refresh();
	}


}
