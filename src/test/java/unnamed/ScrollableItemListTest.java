package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the menu pages of the map screen rest on: rows are stacked without overlap and
 * share one width, the selection moves with the keys (wrapping or stopping at the ends), and
 * FIRE on a registered row fires its event with the row's data unless the row is disabled.
 */
public class ScrollableItemListTest {

    /** Key actions the list takes (Canvas game actions). */
    private static final int UP = 1;
    private static final int DOWN = 6;
    private static final int FIRE = 8;

    private ScrollableItemList list;
    private Object fired;

    @BeforeClass
    public static void phone() {
        PhoneDisplay.install();
        // the bold menu fonts GuiMaster.initSettings sets by default
        if (GuiMaster.fontLargeMenu == null) {
            GuiMaster.fontSmallMenu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            GuiMaster.fontMediumMenu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            GuiMaster.fontLargeMenu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
        if (GuiMaster.getInstance().currentScreen == null) {
            GuiMaster.getInstance().currentScreen = new GameScreen();
        }
    }

    @Before
    public void menu() {
        list = new ScrollableItemList();
        Event recorder = new Event() {
            public void fire(Object data) {
                fired = data;
            }
        };
        list.add(new MenuItem(null, "Position", null));
        list.add(new MenuItem(null, "Karten", null));
        list.register("Einstellungen", null, recorder, "settings");
        list.layoutItems();
    }

    @Test
    public void rowsAreStackedWithoutOverlapAndShareOneWidth() {
        assertEquals(3, list.getItemCount());
        int width = list.getItem(0).width;
        assertTrue(width > 0);
        for (int i = 0; i + 1 < list.getItemCount(); i++) {
            Widget row = list.getItem(i);
            Widget next = list.getItem(i + 1);
            assertTrue("row " + (i + 1) + " lies below row " + i, next.y >= row.y + row.height);
            assertEquals("rows share one width", width, next.width);
        }
        assertEquals("the list is as wide as its rows", width + 2, list.width);
    }

    @Test
    public void keysMoveTheSelectionAndWrapAtTheEnds() {
        // register() puts its row on top, and the first row added is selected
        assertEquals("Einstellungen", list.getItemText(0));
        list.selectItem(0, true);
        list.getPreferredHeight(DOWN);
        assertEquals(1, list.getSelectedIndex());
        list.getPreferredHeight(DOWN);
        list.getPreferredHeight(DOWN);
        assertEquals("DOWN on the last row wraps to the first", 0, list.getSelectedIndex());
        list.getPreferredHeight(UP);
        assertEquals("UP on the first row wraps to the last", 2, list.getSelectedIndex());

        list.wrapEnabled = false;
        list.getPreferredHeight(DOWN);
        assertEquals("without wrapping the selection stops at the last row", 2, list.getSelectedIndex());
    }

    @Test
    public void fireRunsTheEventOfARegisteredRowUnlessDisabled() {
        list.selectItem(0, true);
        assertEquals(1, list.getPreferredHeight(FIRE));
        assertEquals("settings", fired);

        fired = null;
        list.findItem("Einstellungen").setEnabled(false);
        list.getPreferredHeight(FIRE);
        assertNull("a disabled row does not fire", fired);
    }

    @Test
    public void findItemGivesTheRowOrADetachedOne() {
        assertSame(list.getItem(2), list.findItem("Karten"));
        MenuItem missing = list.findItem("Track Verwaltung");
        assertFalse("an unknown label is not in the list", list.contains(missing));
        missing.setEnabled(false);
        assertEquals(3, list.getItemCount());
    }
}
