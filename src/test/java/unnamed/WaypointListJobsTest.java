package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The WP page's "Wegpunkte" list and its commands (Anzeigen, Als Zielpunkt, Löschen), on the one POI of the map's area. */
public class WaypointListJobsTest {

    static WaypointListScreen waypointList() throws Exception {
        java.util.Vector widgets = (java.util.Vector) Phone.field(GameScreen.class, GuiMaster.getInstance().currentScreen, "widgets");
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.elementAt(i) instanceof WaypointListScreen) {
                return (WaypointListScreen) widgets.elementAt(i);
            }
        }
        throw new AssertionError("no waypoint list shown");
    }

    static String rows(WmList list) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.items.getItemCount(); i++) {
            b.append(list.items.getItemText(i)).append('|');
        }
        return b.toString();
    }

    /** Waits until the map view has no scroll of its own under way, as a user looks before the next key. */
    static void settleMap(Phone phone) throws Exception {
        Object view = Phone.field(MapLayer2D.class, phone.map().currentMap, "mapView");
        for (int i = 0, quiet = 0; i < 200 && quiet < 10; i++) {
            quiet = ((Boolean) Phone.field(MapView.class, view, "updating")).booleanValue() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** DOWN on the list to the row that starts with the text. */
    static void selectRow(Phone phone, WmList list, String text) throws Exception {
        for (int i = 0; i < list.items.getItemCount() && !list.items.getItemText(list.items.getSelectedIndex()).startsWith(text); i++) {
            phone.key(-2);
            Phone.settle();
        }
        assertTrue(rows(list), list.items.getItemText(list.items.getSelectedIndex()).startsWith(text));
    }

    /** The right soft key's pop-up of the list's commands, DOWN to the label, and FIRE. */
    static void command(Phone phone, WmList list, String label) throws Exception {
        ScrollableItemList more = (ScrollableItemList) Phone.field(WmList.class, list, "subMenu");
        phone.key(-7);
        Phone.settle();
        for (int i = 0; i < more.getItemCount() && !label.equals(more.getItemText(more.getSelectedIndex())); i++) {
            phone.key(-2);
            Phone.settle();
        }
        assertEquals(label, more.getItemText(more.getSelectedIndex()));
        phone.fire();
    }

    @Test
    public void theWaypointListSetsTheDestinationAndDeletesTheWaypoint() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        phone.choose("Wegpunkt hinzuf\u00fcgen");
        WaypointJobsTest.addAtView(phone, "Brunnen");
        phone.choose("Wegpunkte");
        WaypointListScreen list = waypointList();
        assertEquals("Brunnen (0m)|Bahnhof (650m)|", rows(list));
        selectRow(phone, list, "Brunnen");
        command(phone, list, "L\u00f6schen");
        assertEquals("Bahnhof (650m)|", rows(list));
        selectRow(phone, list, "Bahnhof");
        settleMap(phone);
        // FIRE is "Anzeigen": the map moves to the point, shown above the list
        phone.fire();
        Coordinate view = null;
        for (int i = 0; i < 100 && Math.abs((view = fendelor.apps.navBrowser.NavBrowser.instance.getRenderer().getLocation()).getLongitude() - 11.4008) > 0.0007; i++) {
            Thread.sleep(50);
        }
        assertEquals(11.4008, view.getLongitude(), 0.0007);
        command(phone, list, "Als Zielpunkt");
        Track target = null;
        for (int i = 0; i < 100 && (target = phone.browser.getCurrentTrack()) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(47.2634, target.getPoint(0).getLatitude(), 0.0001);
        assertEquals(11.4008, target.getPoint(0).getLongitude(), 0.0001);

        command(phone, list, "L\u00f6schen");
        for (int i = 0; i < 100 && WaypointJobsTest.read(phone).indexOf(";Bahnhof") >= 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(WaypointJobsTest.read(phone), WaypointJobsTest.read(phone).indexOf(";Bahnhof") < 0);
        assertTrue(rows(list), rows(list).indexOf("Bahnhof") < 0);
    }
}
