/*
 * Runs the NMS features end to end on a started phone, sending to the phone's own number and
 * reading the result back from the screen text, the "nms" message folder or the SMS spool folder.
 * All tests share one spool folder, one own number and one contacts file set up once per class.
 * The name-ascending order runs them by prefix, a_ to f_, so later tests meet the contacts and
 * messages earlier ones left. The helpers wait by polling, up to 200 checks 50 ms apart (about ten
 * seconds), and most of them return what they found instead of failing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NMS messages as a user sends and receives them: the phone sends to its own number (the SMS
 * stand-in delivers through a spool folder), the received message opens the NMS store list
 * (NmsScreen), and from there it is opened, shown on the map and backed up.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NmsJobsTest {

    @BeforeClass
    public static void phoneNumberAndContacts() throws Exception {
        // createTempFile reserves a unique name; deleting that file and making a folder of the
        // same name gives a fresh empty folder per run.
        File dir = File.createTempFile("sms", "");
        dir.delete();
        dir.mkdirs();
        System.setProperty("standin.sms.dir", dir.getPath());
        // The contacts file below names this own number Anna Berger, so messages sent to it are
        // later listed under that name.
        System.setProperty("standin.sms.number", "+4300000001");
        File contacts = new File(dir, "contacts.txt");
        MapJobsTest.write(contacts, "FORMATTED_NAME=Anna Berger;TEL=+4300000001\n");
        System.setProperty("pim.contacts", contacts.getPath());
    }

    /** The map at the sample position open, then the NMS page's row. */
    static Phone onMapThen(String row) throws Exception {
        Phone phone = MapJobsTest.phoneWithMaps();
        phone.select("za");
        phone.waitFor(GameScreen.class);
        phone.choose(row);
        return phone;
    }

    /** The NMS page's "NMS Verwaltung", then "Neue Vorlage": the empty template form. */
    static Phone newTemplate() throws Exception {
        Phone phone = onMapThen("NMS Verwaltung");
        phone.waitFor(NavEventHandler.class);
        phone.command("Neue Vorlage");
        phone.waitFor("Nav. Message");
        return phone;
    }

    static NmsScreen waitForList(Phone phone, String text) throws Exception {
        // The list is returned even when the text never shows up, leaving the failure to the
        // caller's later checks.
        NmsScreen list = (NmsScreen) phone.waitFor(BrowserCallbacks.class);
        for (int i = 0; i < 200 && phone.text().indexOf(text) < 0; i++) {
            Thread.sleep(50);
        }
        return list;
    }

    /** Before any message arrives, the MENU page's "NMS Verwaltung" opens the list with addresses and backup. */
    @Test
    public void a_aFreshStartReachesAddressesAndBackupFromTheMenuPage() throws Exception {
        Phone phone = Phone.start();
        phone.choose(fendelor.apps.navBrowser.NavBrowser.getNmsItem());
        waitForList(phone, "nms@service");
        phone.command("Neue Adresse");
        phone.waitFor(NmsEditForm.class);
        // keyDown asserts that the focus moved, so the address form must have an item below its
        // first.
        keyDown(phone);
        phone.enter("Name:", "Carla");
        phone.command("Speichern");
        waitForList(phone, "nms@service");
        phone.command("Suche Adresse");
        String found = "";
        // The address form is looked up again each round and its second item read anew, with every
        // round's rows appended to found, so a failed assertion shows all rows seen.
        for (int i = 0; i < 200 && found.indexOf("Carla") < 0; i++) {
            Thread.sleep(50);
            javax.microedition.lcdui.ChoiceGroup addresses = (javax.microedition.lcdui.ChoiceGroup)
                    ((javax.microedition.lcdui.Form) phone.waitFor(AddressBookForm.class)).get(1);
            for (int row = 0; row < addresses.size(); row++) {
                found += addresses.getString(row) + ";";
            }
        }
        assertTrue(found, found.indexOf("Carla") >= 0);
        phone.command("Zur\u00fcck");
        waitForList(phone, "nms@service");
        phone.command("Backup");
        String commands = "";
        // The alert's commands are read through Phone.call on getCommands; their labels are joined
        // with ';', so the three backup commands must appear next to each other in this order.
        for (Object c : (java.util.Vector) Phone.call(phone.waitFor(javax.microedition.lcdui.Alert.class), "getCommands")) {
            commands += ((javax.microedition.lcdui.Command) c).getLabel() + ";";
        }
        assertTrue(commands, commands.indexOf("Sichere Backup;Lade Backup;L\u00f6sche NMS-Datenbank;") >= 0);
    }

    @Test
    public void a_aSentPositionArrivesIsListedOpenedAndShownOnTheMap() throws Exception {
        Phone phone = onMapThen("Position versenden");
        phone.waitFor("Nav. Message");
        phone.enter("Nachricht:", "Treffpunkt");
        phone.enter("Nummer:", "+4300000001");
        phone.command("Senden");
        // The message sent to the own number must arrive before the list shows that number.
        waitForList(phone, "+4300000001");
        phone.command("\u00d6ffnen");
        phone.waitFor(NavMessageForm.class);
        assertTrue(phone.text(), phone.text().indexOf("Treffpunkt") >= 0);
        phone.command("Zur\u00fcck");
        waitForList(phone, "+4300000001");
        phone.command("Karte zeigen");
        phone.waitFor("Karte ausw\u00e4hlen");
        phone.select("za");
        phone.waitFor(GameScreen.class);
        Track shown = null;
        // The track is polled because it appears only once the chosen map is shown.
        for (int i = 0; i < 200 && shown == null; i++) {
            shown = phone.browser.getCurrentTrack();
            Thread.sleep(50);
        }
        // The first point of the shown track carries the sent text, after a leading ":\n", as its
        // first note part.
        assertEquals(":\nTreffpunkt", shown.getPoint(0).note.getPart(0));
    }

    /** The number field's "Adressen" lists the address book's only contact, and picking it fills the number. */
    @Test
    public void a_bTheAddressBookListsTheOnlyContactAndFillsTheNumber() throws Exception {
        Phone phone = onMapThen("Position versenden");
        Form form = (Form) phone.waitFor("Nav. Message");
        Item number = form.get(1);
        // The number item's listener and command list are private Item fields read by reflection;
        // the "Adressen" command is then handed to the listener through Phone.deliver, as a press
        // on that item would.
        ItemCommandListener listener = (ItemCommandListener) Phone.field(Item.class, number, "commandListener");
        for (Object c : (Vector) Phone.field(Item.class, number, "commands")) {
            if ("Adressen".equals(((Command) c).getLabel())) {
                Phone.deliver(() -> listener.commandAction((Command) c, number));
            }
        }
        phone.waitFor(AddressBookScreen.class);
        phone.mark("Anna Berger");
        phone.command("Zur\u00fcck");
        phone.waitFor("Nav. Message");
        // The contact's "+4300000001" is expected in the number field with "00" in place of the
        // "+".
        assertTrue(phone.text(), phone.text().indexOf("Nummer:: 004300000001") >= 0);
    }

    @Test
    public void b_theBackupSavesClearsAndRestoresTheNmsStore() throws Exception {
        Phone phone = onMapThen("Position versenden");
        phone.waitFor("Nav. Message");
        phone.enter("Nachricht:", "Sicherung");
        phone.enter("Nummer:", "+4300000001");
        phone.command("Senden");
        waitForList(phone, "+4300000001");
        // The count of list text lines before the backup; the restore must bring back the same
        // count.
        int listed = phone.text().split("\n").length;
        phone.command("Backup");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.command("Sichere Backup");
        // The backup file must exist and hold data before the store is cleared.
        assertTrue(phone.waitForFile("c/navbr/NmsBackup.bin").length() > 0);
        phone.command("Backup");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.command("L\u00f6sche NMS-Datenbank");
        waitForList(phone, "nms@service");
        assertFalse(phone.text(), phone.text().indexOf("+4300000001") >= 0);
        phone.command("Backup");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.command("Lade Backup");
        waitForList(phone, "+4300000001");
        assertEquals(phone.text(), listed, phone.text().split("\n").length);
        // a damaged backup fails the load instead of passing as restored
        java.nio.file.Files.write(phone.file("c/navbr/NmsBackup.bin").toPath(),
                new byte[] {0, 1, 0, 2, (byte) 0xff, (byte) 0xff}, java.nio.file.StandardOpenOption.APPEND);
        // The appended bytes follow the valid backup, so the file still starts as a good one; the
        // load must end on the error screen all the same.
        phone.command("Backup");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.command("Lade Backup");
        phone.waitFor("Fehler");
        assertTrue(phone.text(), phone.text().indexOf("Backup failed") >= 0);
    }

    /** Checks the option of the form's choice group that holds it, as the pop-up would. */
    static void check(Phone phone, String option) throws Exception {
        // The form is whatever screen is current, so callers wait for their form first.
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) phone.current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof javax.microedition.lcdui.ChoiceGroup) {
                javax.microedition.lcdui.ChoiceGroup group = (javax.microedition.lcdui.ChoiceGroup) form.get(i);
                for (int j = 0; j < group.size(); j++) {
                    if (option.equals(group.getString(j))) {
                        // Setting a selection in code does not notify the form's listener, so its
                        // private itemStateListener is fetched and called by hand, as a user's
                        // pick would trigger it.
                        group.setSelectedIndex(j, true);
                        ((javax.microedition.lcdui.ItemStateListener) Phone.field(javax.microedition.lcdui.Form.class,
                                form, "itemStateListener")).itemStateChanged(group);
                        return;
                    }
                }
            }
        }
        // Reached only when no choice group on the form has the option; the message describes the
        // form for the failure.
        throw new AssertionError("no option \"" + option + "\" on " + Phone.describe(form));
    }

    /** Presses DOWN on the shown form, as the phone's key does, and checks that the focus moved on. */
    static void keyDown(Phone phone) throws Exception {
        // a user's key comes after the switch and the hide it queues behind it
        Phone.settle();
        Phone.settle();
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) phone.current();
        // focusItemIndex is a private Form field, read before and after the key; a key that leaves
        // the focus in place fails the assertion.
        int before = (Integer) Phone.field(javax.microedition.lcdui.Form.class, form, "focusItemIndex");
        phone.key(-2);
        Phone.settle();
        int after = (Integer) Phone.field(javax.microedition.lcdui.Form.class, form, "focusItemIndex");
        assertTrue("focus " + before + " -> " + after, after > before);
    }

    /** Waits for the NMS page's message list with a row holding the text. */
    static void waitForRow(Phone phone, String text) throws Exception {
        // Waits for the NavEventHandler screen first, then polls its text; like waitForList, it
        // returns whether or not the text showed up.
        phone.waitFor(NavEventHandler.class);
        for (int i = 0; i < 200 && phone.text().indexOf(text) < 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for a message file of the "nms" folder that holds both lines. */
    static boolean received(Phone phone, String line, String other) throws Exception {
        for (int i = 0; i < 200; i++) {
            // listFiles gives null while the folder does not exist yet, which the loop treats as
            // no files.
            File[] files = phone.file("c/navbr/nms").listFiles();
            for (int f = 0; files != null && f < files.length; f++) {
                // Each file is read whole as UTF-8, and both texts must be in the same file; after
                // about ten seconds without one, the result is false.
                String text = new String(java.nio.file.Files.readAllBytes(files[f].toPath()), "UTF-8");
                if (text.indexOf(line) >= 0 && text.indexOf(other) >= 0) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void c_aDistressTemplateIsSavedAndSentWithItsCheckedText() throws Exception {
        Phone phone = newTemplate();
        // With "Als Hilferuf" checked, the saved template file is expected to hold "msg=Hilferuf;"
        // and its first template text as "ch=verletzt".
        check(phone, "Als Hilferuf");
        phone.enter("Nummer:", "+4300000001");
        phone.enter("1.Textvorlage:", "verletzt");
        phone.command("Speichern");
        assertTrue(received(phone, "ch=verletzt", "msg=Hilferuf;"));
        // The template went to the own number, so its row shows the contact name Anna Berger.
        waitForRow(phone, "Anna Berger");
        phone.home();
        phone.choose("Hilferuf erstellen");
        phone.waitFor("Nav. Message");
        keyDown(phone);
        phone.command("Vorlage verwenden");
        waitForRow(phone, "Anna Berger");
        phone.select("Anna Berger");
        phone.waitFor("NMS (Anna Berger)");
        keyDown(phone);
        check(phone, "verletzt");
        phone.command("Senden");
        // With "verletzt" checked, the sent message carries it in brackets after "Hilferuf", along
        // with a "loc=" field.
        assertTrue(received(phone, "loc=", "msg=Hilferuf(verletzt);"));
        waitForList(phone, "+4300000001");
    }

    /** A template whose text holds ';' is read back from its file with the whole text. */
    @Test
    public void c_bATemplateTextWithASemicolonComesBackWhole() throws Exception {
        Phone phone = newTemplate();
        // The text holds both ';' and '=', so a read that split the file at either would lose
        // "treffen=9".
        phone.enter("Nachricht:", "Zur H\u00fctte;treffen=9");
        phone.enter("Nummer:", "+4300000003");
        phone.command("Speichern");
        assertTrue(received(phone, "+4300000003", "treffen=9"));
        waitForRow(phone, "+4300000003");
        phone.select("+4300000003");
        phone.waitFor(ComposeForm.class);
        assertTrue(phone.text(), phone.text().indexOf("Zur H\u00fctte;treffen=9") >= 0);
    }

    /** With no template text checked, the distress call is sent as its message alone. */
    @Test
    public void d_aDistressCallWithoutCheckedTextKeepsItsMessageAsWritten() throws Exception {
        Phone phone = onMapThen("Hilferuf erstellen");
        phone.waitFor("Nav. Message");
        phone.command("Vorlage verwenden");
        waitForRow(phone, "Anna Berger");
        phone.select("Anna Berger");
        phone.waitFor("NMS (Anna Berger)");
        phone.command("Senden");
        // Without a checked text, the message is "Hilferuf" with no brackets.
        assertTrue(received(phone, "loc=", "msg=Hilferuf;"));
        // the arrival shows the NMS screen, unless the return to the map came after it
        for (int i = 0; i < 60 && !(phone.current() instanceof BrowserCallbacks); i++) {
            // Each round paints the current screen and waits 50 ms, for up to 60 rounds (about
            // three seconds); the wait ends either way.
            Phone.paint();
            Thread.sleep(50);
        }
    }

    @Test
    public void e_switchingContactSyncOnReadsTheContactsAgain() throws Exception {
        Phone phone = Phone.start();
        // the contacts as read before (the list keeps them until a sync)
        assertEquals("Anna Berger", ((KeyValue) NmsMessage.getAddressList().elementAt(0)).key);
        // Rewrites the contacts file under the same number with a new name; the list should show
        // it only after the sync is switched on below.
        MapJobsTest.write(new File(System.getProperty("pim.contacts")), "FORMATTED_NAME=Anna Neu;TEL=+4300000001\n");
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Kommunikation");
        phone.waitFor("Kommunikation");
        phone.pick("Eigene Kontakte synchronisieren", "Ein");
        String names = "";
        for (int i = 0; i < 200 && names.indexOf("Anna Neu") < 0; i++) {
            Thread.sleep(50);
            java.util.Vector list = NmsMessage.getAddressList();
            // A null or empty list counts as no name yet, so the poll goes on.
            names = list == null || list.isEmpty() ? "" : ((KeyValue) list.elementAt(0)).key;
        }
        assertEquals("Anna Neu", names);
    }

    @Test
    public void f_aPositionSentAsSmsGoesAsATextMessage() throws Exception {
        Phone phone = onMapThen("Position versenden");
        phone.waitFor("Nav. Message");
        phone.pick("NMS Type", "SMS");
        phone.enter("Nachricht:", "Treffpunkt");
        phone.enter("Nummer:", "+4300000002");
        phone.command("Senden");
        // Messages sent as SMS land in a spool subfolder named after the recipient's number, which
        // may not exist until the first one is written.
        File inbox = new File(System.getProperty("standin.sms.dir"), "+4300000002");
        String sent = "";
        for (int i = 0; i < 200 && sent.indexOf("Treffpunkt") < 0; i++) {
            Thread.sleep(50);
            sent = "";
            // Every ".msg" file under that folder is read on each round and the contents are
            // joined, so the check sees all messages sent to that number.
            java.util.List<java.nio.file.Path> files = inbox.isDirectory()
                    ? java.nio.file.Files.walk(inbox.toPath()).filter(f -> f.toString().endsWith(".msg"))
                            .collect(java.util.stream.Collectors.toList()) : new java.util.ArrayList<>();
            for (java.nio.file.Path f : files) {
                sent += new String(java.nio.file.Files.readAllBytes(f), "UTF-8");
            }
        }
        // a text message, not the binary NMS
        assertTrue(sent.indexOf("Treffpunkt") >= 0 && sent.indexOf("text") >= 0);
    }
}
