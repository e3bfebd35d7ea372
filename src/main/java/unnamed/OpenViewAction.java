/*
 * Background task that builds a track list browser for the NavBrowser instance and refreshes it.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class OpenViewAction extends BackgroundTask{
	final NavBrowser owner;
	public OpenViewAction(NavBrowser owner, String text){super(text); this.owner=owner;}
	public void execute(){
		TrackListBrowserImpl maps=new TrackListBrowserImpl(this, NavBrowser.getInstance());
		maps.refresh();
	}
}
