/*
 * List that passes down events the base list did not handle to the host's onCommand. handle always
 * returns true, so every event counts as consumed.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class NavBrowserSecondaryForwarder extends ScrollableItemList
{
	private final NavBrowser host ;
	
	public NavBrowserSecondaryForwarder(final NavBrowser host) 
	{
		this.host = host;
	}
	
	public final boolean handle(final boolean pDown, final Object event, final int i)
	{
		if(!super.handle(pDown, event, i))
		{
			if(pDown)
			{
				host.onCommand(event);
			}
		}
		
		return true;
	}
}
