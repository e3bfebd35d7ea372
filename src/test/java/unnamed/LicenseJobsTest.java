/*
 * Drives the licence flow on the emulated phone. A version 6 map bound to a licence id is written
 * into the phone's map folder, opening it prompts for a licence, and confirming sends a binary SMS
 * into a spool directory that the test reads back. A reply sent over the emulator's SMS connection
 * must then end in an error, and the map must still ask. A second test ticks "Lizenzen freigeben"
 * in the map settings and accepts either the cleared or the nothing-to-clear message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Licence jobs on an unlicensed phone: a map that needs a licence asks for one by SMS, the
 * request goes out, and a reply that is no licence is refused; "Lizenzen freigeben" clears.
 * No key, signature or licence here passes any check.
 */
public class LicenseJobsTest {

    private static File sms;

    @BeforeClass
    public static void smsSpool() throws Exception {
        // Creating and then deleting a temp file reserves a unique path that the SMS spool can use
        // as its directory.
        sms = File.createTempFile("sms", "");
        sms.delete();
        // Set once before any Phone starts, so the emulated SMS layer sees the spool directory and
        // its own number.
        System.setProperty("standin.sms.dir", sms.getPath());
        System.setProperty("standin.sms.number", "+4300000001");
    }

    /** A map of version 6 whose content is bound to a licence id (EncryptionMode 3). */
    private static void licenceMap(Phone phone) throws Exception {
        File dir = phone.file("c/navbr/maps/lic_map");
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, "map.mf"));
        out.write("Version=6\nType=1\nMapNickName=lic_map\nMapIcon=map\nMapName=lic_map\nMapPrefix=map\n"
                + "MapPath=tiles/\nMapWidth=256\nMapHeight=256\n"
                + "RefSection0=0,0,47.28,11.37,256,0,47.28,11.415,256,256,47.25,11.415\n"
                + "TiledColumns=2\nTiledRows=2\nTiledWidth=128\nTiledHeight=128\nProjection=UTM\n"
                + "EncryptionMode=3\nContentId=4c49430000000000000000000000000000000000\n"
                + "LicenseId=2a00000011111111111111111111111111111111\nRemotekeynr=1\n");
        out.close();
    }

    private static void openLicenceMap(Phone phone) throws Exception {
        phone.home();
        phone.choose("Karten");
        phone.waitFor("Karten");
        phone.select("lic_map");
        phone.waitFor("Info");
        // The prompt must name the map that lacks a licence.
        assertTrue(phone.text(), phone.text().indexOf("0132 Du hast noch keine Lizenz für \"lic_map\" (Nr.42)!") >= 0);
    }

    @Test
    public void aMapLicenceIsRequestedBySmsAndAReplyThatIsNoLicenceIsRefused() throws Exception {
        Phone phone = Phone.start();
        licenceMap(phone);
        openLicenceMap(phone);
        // "Ja" confirms the licence request by SMS.
        phone.command("Ja");

        // Outgoing messages land in a folder per recipient and port; the loop polls for up to 200
        // × 50 ms = 10 s.
        File outbox = new File(sms, "+430000000000/7500");
        File[] sent = outbox.listFiles();
        for (int i = 0; i < 200 && (sent == null || sent.length == 0); i++) {
            Thread.sleep(50);
            sent = outbox.listFiles();
        }
        assertEquals(1, sent == null ? 0 : sent.length);
        // Skips the record's leading fields, checks that the message type is "binary", and reads
        // the payload's first short, which must be 0x200.
        DataInputStream in = new DataInputStream(new FileInputStream(sent[0]));
        in.readUTF();
        in.readLong();
        assertEquals("binary", in.readUTF());
        in.readInt();
        assertEquals("licence request packet", 0x200, in.readShort());
        in.close();

        // The licence server's reply: a licence packet (0x400) whose data is no licence.
        MessageConnection reply = (MessageConnection) new org.microemu.cldc.sms.Connection()
                .openConnection("sms://+4300000001:7500", 3, false);
        BinaryMessage m = (BinaryMessage) reply.newMessage(MessageConnection.BINARY_MESSAGE);
        // data[0] = 4 makes the leading short 0x400, the licence packet type. The 128 bytes after
        // the header follow a fixed pattern, so every run sends the same reply.
        byte[] data = new byte[4 + 128];
        data[0] = 4;
        data[3] = (byte) 128;
        for (int i = 4; i < data.length; i++) {
            data[i] = (byte) (i * 37);
        }
        m.setPayloadData(data);
        reply.send(m);
        reply.close();
        // The reply is refused with an error alert rather than stored.
        phone.waitFor("Fehler");
        assertTrue(phone.text(), phone.text().indexOf("0005 Save NMS failed!") >= 0);

        // still no licence: the map asks again
        openLicenceMap(phone);
        phone.command("Nein");
    }

    @Test
    public void clearLicensesDeletesTheLicenceRecords() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Karten");
        Form form = (Form) phone.waitFor("Karten");
        // Finds the ChoiceGroup by its label, ticks its first entry and calls the form's listener
        // by hand, because in MIDP a change made in code does not trigger itemStateChanged.
        for (int i = 0; i < form.size(); i++) {
            if ("Lizenzen freigeben".equals(form.get(i).getLabel())) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(0, true);
                ((ItemStateListener) Phone.field(Form.class, form, "itemStateListener")).itemStateChanged(form.get(i));
            }
        }
        // Waits up to 10 s for an Alert, painting on each step so the screen can move on.
        for (int i = 0; i < 200 && !(phone.current() instanceof javax.microedition.lcdui.Alert); i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        String text = phone.text();
        // Either message passes, since the phone may or may not already hold licences.
        assertTrue(text, text.indexOf("Lizenzen wurden gelöscht.") >= 0 || text.indexOf("0148 Keine Lizenzen vorhanden!") >= 0);
        // The "clear Licenses" property reads "false" afterwards, so the option does not stay set.
        assertEquals("false", PropertyManager.getInstance().getProperty("clear Licenses"));
    }
}
