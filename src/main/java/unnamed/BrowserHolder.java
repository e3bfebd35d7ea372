/*
 * Keeps one mutable, globally reachable NavBrowser in a static field.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class BrowserHolder
{
    public static NavBrowser browser;
}
