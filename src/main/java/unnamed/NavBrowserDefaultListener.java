/*
 * PropertyViewer subclass that adds nothing; its constructor ignores the host argument.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class NavBrowserDefaultListener 
extends PropertyViewer
{
	public NavBrowserDefaultListener(final NavBrowser pHost)
	{}
}
