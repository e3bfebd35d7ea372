/*
 * Drives the map screen's bottom bar with key presses and checks which page and row the keys
 * reach. The helpers read the bar's private state by reflection, and each test presses keys in a
 * capped loop until a helper reports the wanted page or row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The map screen's bottom bar as a keypad user reaches its pages and rows. */
public class MenuBarJobsTest {

    private static ScrollableItemList selectedPage(MainMenu bar) throws Exception {
        // Both the page array and the selected index are private fields of MenuPane, so they are
        // read by reflection.
        MemberInfo[] pages = (MemberInfo[]) Phone.field(MenuPane.class, bar, "items");
        int index = ((Integer) Phone.field(MenuPane.class, bar, "selectedIndex")).intValue();
        return (ScrollableItemList) pages[index].content;
    }

    private static String selectedRow(ScrollableItemList list) {
        // Null stands for no list or no selected row, so a loop comparing it with a label keeps
        // pressing.
        return list == null || list.getSelectedIndex() < 0 ? null
                : ((MenuItem) list.getItem(list.getSelectedIndex())).getLabel();
    }

    private static boolean holds(ScrollableItemList list, String label) {
        for (int i = 0; list != null && i < list.getItemCount(); i++) {
            if (list.getItem(i) instanceof MenuItem && label.equals(((MenuItem) list.getItem(i)).getLabel())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMenuKeyOpensTheBarAndRightLeadsToTheTrackPageWithItsManagementRow() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        Canvas canvas = (Canvas) phone.current();
        MainMenu bar = phone.map().getToolbar();
        phone.key(Navigator.menuKey);
        assertTrue(bar.isOpen());
        // At most seven RIGHT presses; if none reaches the page, the assertion below fails with
        // its message.
        for (int i = 0; i < 7 && !holds(selectedPage(bar), "Track Verwaltung"); i++) {
            phone.key(canvas.getKeyCode(Canvas.RIGHT));
        }
        ScrollableItemList trackPage = selectedPage(bar);
        assertTrue("no page with \"Track Verwaltung\" reached by keys", holds(trackPage, "Track Verwaltung"));
        // The cap of eight UP presses keeps a missing row from looping forever.
        for (int i = 0; i < 8 && !"Track öffnen".equals(selectedRow(trackPage)); i++) {
            phone.key(canvas.getKeyCode(Canvas.UP));
        }
        assertEquals("Track öffnen", selectedRow(trackPage));
        phone.fire();
        phone.waitFor("Track auswählen");
        phone.home();
    }

    @Test
    public void whileEditingTheBarStaysOnItsSaveListEvenWhenOpenedByKey() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        Canvas canvas = (Canvas) phone.current();
        MapGuiLayer map = phone.map();
        // Switches the map into its editing state; the finally block closes the bar and switches
        // the state back for later tests.
        map.updateMenuState(true);
        try {
            phone.key(Navigator.menuKey);
            phone.key(canvas.getKeyCode(Canvas.RIGHT));
            assertTrue(holds(selectedPage(map.getToolbar()), "Speichern"));
        } finally {
            phone.key(Navigator.menuKey);
            map.updateMenuState(false);
        }
    }
}
