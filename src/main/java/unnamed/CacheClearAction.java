/*
 * Background task that shows the application's about dialog; the owner argument is not stored.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class CacheClearAction extends BackgroundTask{
	public CacheClearAction(NavBrowser owner, String text){ super(text); }
	public void execute(){
		AppInfo.showAboutDialog();
	}
}
