/*
 * Handles dialog values: 0 starts navigation on the owner's track pane, but only when its route
 * has a file name. 1 dismisses the dialog screen, and other values do nothing.
 */
package unnamed;

final class DialogListener extends ItemList {
	private final MainCanvas screen;
	private final MainCanvas owner2;

    DialogListener(MainCanvas owner, MainCanvas dialogScreen) {
        owner2 = owner;
    	screen = dialogScreen;
    }
    
    public final void onValue(final Object source, final int value) {
		final MainCanvas canvas;
		
		if ((value==0) && (owner2.trackPane.getRoute().getFileName() != null)) {
    		canvas = owner2;
    		canvas.trackPane.updateNavigation(true);
	   		return;
		} else if(value==1) {
			screen.dismiss();
		}
	}

	public final void setVisible(boolean z) {
	  super.setVisible(z);
	}
	
}
