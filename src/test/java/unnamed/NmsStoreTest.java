/*
 * Checks the NMS record store against an in-memory record store manager that a fresh emulator
 * proxy hands out before each test, so every test starts with no records. A message built with
 * flags, text, lines and a position is written as a side effect of remainingChars(), then read
 * back with queryRecords, which gives null when the store is empty. The last test checks which
 * flag values count as messages and how the receive path reads the leading kind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * NMS messages kept in the record store "NMS_STORE" (as a binary SMS is), and the flag rule that
 * tells a message from licence data on the receive path.
 */
public class NmsStoreTest {

    @Before
    public void freshRecordStores() {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The proxy answers only getRecordStoreManager; every other emulator
                        // method gives null.
                        return method.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                });
        stores.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
    }

    private static NmsMessage distressCall() {
        NmsMessage message = new NmsMessage("+43664123", "SOS", "Absturz am Grat", null,
                (short) (1 | 256), new String[] {"Hilfe", null});
        message.setPosition(new Coordinate(47.123456, 11.654321, 0f));
        return message;
    }

    @Test
    public void storedMessageComesBackWithFlagsTextAndPosition() throws Exception {
        // The call returns the room left and, as the query below shows, also stores the message.
        assertTrue(distressCall().remainingChars() >= 0);

        NmsMessage[] all = NmsStore.queryRecords(0, 0, null, false);
        assertNotNull(all);
        assertEquals(1, all.length);
        NmsMessage read = all[0];
        assertEquals((short) (1 | 256), read.getFlags());
        assertTrue(read.isFlag256());
        assertEquals("SOS", read.getSubject());
        assertEquals("Absturz am Grat", read.getMessage());
        assertEquals("+43664123", read.getAddress());
        assertEquals(47.123456, read.getPosition().getLatitude(), 1e-6);
        assertEquals(11.654321, read.getPosition().getLongitude(), 1e-6);
        assertEquals(2, read.getLines().length);
        assertEquals("Hilfe", read.getLines()[0]);
        // The null line comes back as an empty string.
        assertEquals("", read.getLines()[1]);
    }

    @Test
    public void aStoredMessageKeepsItsRecordAndIsListedByItsFlags() throws Exception {
        distressCall().remainingChars();
        NmsMessage read = NmsStore.queryRecords(0, 0, null, false)[0];
        // A flag change of a stored message rewrites its own record, not a new one.
        read.setFlag2(true);
        // After the flag change, querying with 256 and 2 finds nothing while 2 and 0 finds the one
        // message, so the change rewrote the existing record.
        NmsMessage[] unread = NmsStore.queryRecords(256, 2, null, false);
        NmsMessage[] read2 = NmsStore.queryRecords(2, 0, null, false);
        assertEquals(0, unread.length);
        assertEquals(1, read2.length);
        assertTrue(read2[0].isFlag2());

        read2[0].clearSegments();
        // With its record removed, the store is empty and the query gives null rather than an
        // empty array.
        assertNull(NmsStore.queryRecords(0, 0, null, false));
    }

    @Test
    public void aMessageTooLongForOneSmsIsNotStored() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of ten digits make 200 characters, more than remainingChars allows, so
            // it goes negative and nothing is written.
            text.append("0123456789");
        }
        NmsMessage message = new NmsMessage("+43664123", "", text.toString(), null, (short) 1, null);
        assertTrue(message.remainingChars() < 0);
        assertNull(NmsStore.queryRecords(0, 0, null, false));
    }

    @Test
    public void licenceKindsAreNotMessages() {
        assertTrue(NmsMessage.isValidFlags((short) 1));
        assertTrue(NmsMessage.isValidFlags((short) (1 | 256)));
        assertFalse(NmsMessage.isValidFlags((short) 0x400));
        assertFalse(NmsMessage.isValidFlags((short) 0x200));
        assertFalse(NmsMessage.isValidFlags((short) 0));
        // The receive path reads the kind as the leading big-endian short of the payload.
        assertEquals(0x400, NmsStore.readShortAt(0, new byte[] {0x04, 0x00, 0x7f}));
        // The read above takes 0x04 and 0x00 as high and low byte, giving 1024; here, at offset 1,
        // the bytes 0xff and 0xff read as the signed short -1, not 65535.
        assertEquals(-1, NmsStore.readShortAt(1, new byte[] {0, (byte) 0xff, (byte) 0xff}));
    }
}
