/*
 * A scrollable item list that passes internal items its superclass did not handle to the browser's
 * onCommand. It reports every item as handled.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class TrackMenuHandler extends ScrollableItemList {

    private final NavBrowser browser;


    public TrackMenuHandler(final NavBrowser browser) {
        this.browser = browser;
    }


    @Override
    public final boolean handle(final boolean internal, final Object object, final int index) {
        final boolean handled = super.handle(internal, object, index);
        if (!handled && internal) {
            this.browser.onCommand(object);
        }

        return true;
    }


    @Override
    public final String toString() {
        return "TRACKMENU";
    }
}
