/*
 * Drives the emulated phone through the map list and the map screen, working on real files in the
 * phone's card folders. The static helpers write map.mf and atlas.mf files with JPEG tiles, and
 * phoneWithMaps() writes the maps once and waits for the list to show them. Most tests pick a row
 * and then poll in 50 ms steps until the screen, the open map or a file reaches the expected
 * state. Tests run in name order because the card and stored properties carry over between them,
 * and the z_ test, which moves the app directory, runs last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Maps on the card as the map list ("Karten" on the MENU page) and the ZOOM page show them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {

    /**
     * Creates any missing parent folders first and closes the stream even when the write throws.
     */
    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** A plain version 3 map of n x n JPEG tiles (the .npg of maps below version 7). */
    static void map(File maps, String name, double lat0, double lon0, double lat1, double lon1, int n) throws Exception {
        // Each tile is 128 pixels square, so the map is n*128 pixels each way. The reference
        // section ties 0,0 to lat0/lon0, the top-right corner to lat0/lon1 and the bottom-right
        // corner to lat1/lon1.
        int w = n * 128;
        write(new File(maps, name + "/map.mf"), "Version=3\nType=1\nMapNickName=" + name + "\nMapIcon=map\nMapName=" + name
                + "\nMapPrefix=map\nMapPath=tiles/\nMapWidth=" + w + "\nMapHeight=" + w + "\nRefSection0=0,0," + lat0 + ","
                + lon0 + "," + w + ",0," + lat0 + "," + lon1 + "," + w + "," + w + "," + lat1 + "," + lon1 + "\nTiledColumns="
                + n + "\nTiledRows=" + n + "\nTiledWidth=128\nTiledHeight=128\nTiledDelimiter=0\nContentKeyId=0\nMapVersion=1\n");
        // Every tile is the same blank 128 x 128 RGB image, written as JPEG under
        // tiles/map_x_y.npg.
        BufferedImage tile = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        new File(maps, name + "/tiles").mkdirs();
        for (int x = 0; x < n; x++) {
            for (int y = 0; y < n; y++) {
                ImageIO.write(tile, "jpg", new File(maps, name + "/tiles/map_" + x + "_" + y + ".npg"));
            }
        }
    }

    /** Gives a map written by map() another Type, whose bits above the kind are its flags (8 net, 0x10 3D). */
    static void retype(File mf, int type) throws Exception {
        // Type=1 occurs once in the text map() writes, so the replace changes only the Type line.
        write(mf, new String(java.nio.file.Files.readAllBytes(mf.toPath()), "UTF-8").replace("Type=1", "Type=" + type));
    }

    /**
     * Lists the two member maps as mapTypeN/mapNameN pairs, detail first and overview second, each
     * of kind 1. For z3 the type 18 is 2 plus the 0x10 flag.
     */
    static void atlas(File maps, String name, int type, String detail, String overview) throws Exception {
        write(new File(maps, name + "/atlas.mf"), "Version=3\nType=" + type + "\nMapNickName=" + name
                + "\nMapIcon=atlas\nmapType0=1\nmapName0=" + detail + "\nmapType1=1\nmapName1=" + overview + "\n");
    }

    /** MENU → "Karten", "Karten laden", then the map with this name, shown on the map screen. */
    static void openMap(Phone phone, String name) throws Exception {
        // Each wait makes sure the next step runs on the screen it needs: the Karten list before
        // the command, and the map screen after the choice.
        phone.choose("Karten");
        phone.waitFor("Karten");
        phone.command("Karten laden");
        phone.select(name);
        phone.waitFor(GameScreen.class);
    }

    static Phone phoneWithMaps() throws Exception {
        Phone phone = Phone.start();
        File maps = phone.file("c/navbr/maps");
        // The card keeps its files between tests, so finding the za folder means an earlier test
        // already wrote all five entries.
        if (!new File(maps, "za").isDirectory()) {
            // zd is the detail map with 4 x 4 tiles over a small area, and zo the overview with 2
            // x 2 tiles over a wider one.
            map(maps, "zd", 47.28, 11.37, 47.25, 11.415, 4);
            map(maps, "zo", 47.32, 11.30, 47.21, 11.47, 2);
            atlas(maps, "za", 2, "zd", "zo");
            atlas(maps, "z3", 18, "zd", "zo");
            // a single 3D map (Type flag 0x10)
            map(maps, "zm", 47.28, 11.37, 47.25, 11.415, 1);
            // 17 is kind 1 plus the 3D flag 0x10.
            retype(new File(maps, "zm/map.mf"), 17);
        }
        phone.home();
        phone.choose("Karten");
        phone.waitFor("Karten");
        // loaded once, the list shows them again
        for (int i = 0; i < 40 && phone.text().indexOf("z3") < 0; i++) {
            Thread.sleep(50);
        }
        // When z3 hasn't shown up within about 2 s (40 x 50 ms), the list is reloaded from the
        // card, and the next loop waits up to 10 s more.
        if (phone.text().indexOf("z3") < 0) {
            phone.command("Karten laden");
        }
        for (int i = 0; i < 200 && phone.text().indexOf("z3") < 0; i++) {
            Thread.sleep(50);
        }
        return phone;
    }

    /**
     * currentMap is read once, before the loop. The level reached is returned even on a timeout,
     * so the assertion reports the wrong number rather than hanging.
     */
    static int zoomAfter(Phone phone, String row, int expected) throws Exception {
        phone.choose(row);
        RouteScreenView view = phone.map().currentMap;
        for (int i = 0; i < 200 && view.getZoomLevel() != expected; i++) {
            Thread.sleep(50);
        }
        return view.getZoomLevel();
    }

    @Test
    public void a_theZoomPageZoomsAnOpenAtlasInTwiceAndAgain() throws Exception {
        Phone phone = phoneWithMaps();
        phone.select("za");
        phone.waitFor(GameScreen.class);
        // Waits until the 2D layer targets the atlas itself, not one of its member maps, before
        // zooming.
        for (int i = 0; i < 200 && !(phone.map().currentMap instanceof MapLayer2D
                && ((MapLayer2D) phone.map().currentMap).currentTarget instanceof MapAtlas); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, zoomAfter(phone, "Zoom(+) 2x", 2));
        // the second step stays on the atlas' detail level, which the first one opened
        assertEquals(4, zoomAfter(phone, "Zoom(+) 4x", 4));
    }

    @Test
    public void b_a3dAtlasIsRefusedWithTheCodesMessage() throws Exception {
        Phone phone = phoneWithMaps();
        phone.select("net.z3");
        phone.waitFor("Fehler");
        assertTrue(phone.text(), phone.text().indexOf("3D Karten bitte unter den 3D mit dem Hot-Menu öffen.") >= 0);
        // Whether or not a map screen is up, the refused atlas must not have become the open
        // target.
        MapDescriptorBase open = phone.map().currentMap == null ? null : ((MapLayer2D) phone.map().currentMap).currentTarget;
        assertTrue(open == null || !"z3".equals(open.nickName));
    }

    @Test
    public void c_aLastMapKeyWithoutItsMapIsClearedAtTheNextStart() throws Exception {
        Phone phone = Phone.start();
        // A stored last map that matches none of the maps on the card.
        PropertyManager.getInstance().setProperty("last map", "@99");
        phone = phone.restart();
        // Keeps painting while it polls for up to 10 s; after that the assertion reports whatever
        // value is left.
        for (int i = 0; i < 200 && !"".equals(PropertyManager.getInstance().getProperty("last map")); i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        assertEquals("", PropertyManager.getInstance().getProperty("last map"));
    }

    @Test
    public void d_aNetMapAlreadyOnTheCardIsListedAndOpens() throws Exception {
        Phone phone = Phone.start();
        // the net maps' folder for this screen's tile size, e.g. file:///c/navbr/net/256x256/maps
        String root = MapPreloader.getMapsRoot().substring("file:///".length());
        map(phone.file(root), "opennetz", 47.28, 11.37, 47.25, 11.415, 2);
        // 9 is kind 1 plus the net flag 8, which puts the map in the list as net.opennetz.
        retype(phone.file(root + "/opennetz/map.mf"), 9);
        phone = phoneWithMaps();
        for (int i = 0; i < 100 && phone.text().indexOf("net.opennetz") < 0; i++) {
            Thread.sleep(50);
        }
        phone.select("net.opennetz");
        phone.waitFor(GameScreen.class);
        MapDescriptorBase open = null;
        // The open target is read again each round, since the map screen can first show the map
        // that was open before.
        for (int i = 0; i < 200 && (open == null || !"opennetz".equals(open.nickName)); i++) {
            Thread.sleep(50);
            open = phone.map().currentMap == null ? null : ((MapLayer2D) phone.map().currentMap).currentTarget;
        }
        assertEquals("opennetz", open == null ? null : open.nickName);
    }

    @Test
    public void e_theNetMapReloadAsksAboutUnusedMapsAndKeepsThemWhenNothingLoads() throws Exception {
        Phone phone = Phone.start();
        String net = ContentManager.getNetPath().substring("file:///".length());
        // A folder for another tile size under the net path, which has to survive because nothing
        // gets loaded.
        File otherSize = phone.file(net + "/64x64/maps");
        otherSize.mkdirs();
        phone = phoneWithMaps();
        phone.command("Netz-Karten laden");
        phone.waitFor("Frage");
        assertTrue(phone.text(), phone.text().indexOf("Nicht verwendete online Karten jetzt löschen") >= 0);
        phone.command("Ja");
        // unlicensed (and offline here) nothing loads, so the reload ends before it deletes
        phone.waitFor(GameScreen.class);
        Thread.sleep(500);
        assertTrue(otherSize.isDirectory());
        // No properties2.mf was written either, in line with the reload stopping before it changes
        // anything.
        assertTrue(!phone.file(net + "/properties2.mf").exists());
    }

    @Test
    public void f_3dMapsAreListedWithNoMapOpen() throws Exception {
        Phone phone = Phone.start();
        // Clears the stored map so that the restart comes up with no map open.
        PropertyManager.getInstance().setProperty("last map", "");
        phone.restart().waitFor(GameScreen.class);
        phone = phoneWithMaps();
        // Both 3D entries, the atlas and the single map, must be listed even with no map open.
        assertTrue(phone.text(), phone.text().indexOf("net.z3") >= 0 && phone.text().indexOf("net.zm") >= 0);
        // the list still takes a choice
        phone.select("za");
        phone.waitFor(GameScreen.class);
    }

    @Test
    public void g_aSingle3dMapIsRefusedWithTheCodesMessage() throws Exception {
        Phone phone = phoneWithMaps();
        phone.select("net.zm");
        phone.waitFor("Fehler");
        assertTrue(phone.text(), phone.text().indexOf("3D Karten könne nicht direkt geöffnet werden.") >= 0);
    }

    @Test
    public void z_theAppDirectoryMovesToTheOtherCardWithoutItsMaps() throws Exception {
        Phone phone = phoneWithMaps();
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Apemap Verzeichnis");
        phone.waitFor("Apemap Verzeichnis");
        phone.edit("Geonav-Verzeichnis", "file:///e/navbr/");
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) phone.waitFor("Geonav Verzeichnis ändern");
        // Ticks the first option of the Kopieroptionen group; the checks at the end expect the
        // maps to be left out of the copy.
        for (int i = 0; i < form.size(); i++) {
            if ("Kopieroptionen".equals(form.get(i).getLabel())) {
                ((javax.microedition.lcdui.ChoiceGroup) form.get(i)).setSelectedIndex(0, true);
            }
        }
        phone.command("Weiter");
        // the copy ends the program, to be started again on the new directory
        for (int i = 0; i < 200 && org.microemu.MIDletBridge.getCurrentMIDlet() == phone.browser; i++) {
            Thread.sleep(50);
        }
        // The new directory holds the info file but no maps folder, while the maps stay on the old
        // card.
        assertTrue(phone.file("e/navbr/navbr.info").isFile());
        assertTrue(!phone.file("e/navbr/maps").exists());
        assertTrue(phone.file("c/navbr/maps/za/atlas.mf").isFile());
    }
}
