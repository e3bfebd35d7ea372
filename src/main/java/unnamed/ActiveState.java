/*
 * Extends updateNavigation so that turning navigation on also makes the owner's track pane active,
 * moves it to the current position, hides the reticle and puts the pending listener on the menu's
 * preference field. Turning it off puts back the listener that field held when this object was
 * built.
 */
package unnamed;

final class ActiveState extends TrackPane {
	private final MainCanvas owner;
	private final ItemList pendingListener;
	private PreferenceField preferenceField;
	private ItemList savedListener;
	
    ActiveState(MainCanvas mainCanvas, MapView mapState, ItemList moveListener) {
    	super(mapState);
        owner = mainCanvas;
    	pendingListener = moveListener;
        
        preferenceField = owner.mapMenu.menuItem;
        // Read once here, so switching navigation off restores this listener even if another one
        // was set on the field in between.
        savedListener = preferenceField.listener;

    }
    
	public final void updateNavigation(boolean z) {
        super.updateNavigation(z);
        
    	if (z) {
        	
            owner.setActivePane(owner.trackPane);
            owner.trackPane.moveToCurrent(true);
            owner.reticlePane.setVisible(false);

            owner.mapMenu.scaleAroundCenter(1, 1);
            owner.mapMenu.scaleAroundCenter(4, 1);

            preferenceField.setListener(pendingListener);
        }
        else {
	         
	        owner.mapMenu.centerOn(1, 1);
	        owner.mapMenu.centerOn(4, 1);
            preferenceField.setListener(savedListener);
    	}
        
    }

}
