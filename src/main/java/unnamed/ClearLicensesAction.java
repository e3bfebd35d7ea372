package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class ClearLicensesAction extends BackgroundTask{
	public ClearLicensesAction(NavBrowser owner, String text){ super(text); }
	public void execute(){
		// The instance is requested before its licence records are deleted; the result is not kept.
		LicenseManager.getInstance();
		LicenseManager.getInstance().deleteAllLicenses();
		(new MessageForm("Licenses cleared!","",0)).show();
	}
}
