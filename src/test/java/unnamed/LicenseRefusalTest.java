package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The RSA block length rule that licence data is decoded with, and licence data that is not a
 * licence: refused and not stored. No key, signature or licence here passes any check.
 */
public class LicenseRefusalTest {

    @Before
    public void freshRecordStores() throws Exception {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getRecordStoreManager") ? stores : null;
                    }
                });
        stores.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        Field properties = PropertyManager.class.getDeclaredField("instance");
        properties.setAccessible(true);
        properties.set(null, null);
        // The phone's Bluetooth-derived device key, as a first start stores it (garbage here).
        PropertyManager.getInstance().setProperty("PROP0001", "0123456789abcdef0123456789abcdef01234567");
        LicenseManager.reset();
    }

    /** An engine on garbage numbers: a 72-bit modulus (9 bytes) that belongs to nothing. */
    private static RsaEngine garbageEngine() {
        RsaEngine engine = new RsaEngine();
        engine.init(true, new RsaKeyParams(false, BigInteger.ONE.shiftLeft(71).add(BigInteger.valueOf(12345)),
                BigInteger.valueOf(3)));
        return engine;
    }

    @Test
    public void aBlockLongerThanTheModulusIsRefused() {
        assertEquals(9, garbageEngine().processBlock(new byte[9], 0, 9).length);
        try {
            garbageEngine().processBlock(new byte[10], 0, 10);
            fail("a 10-byte block passed a 9-byte modulus");
        } catch (DataLengthException expected) {
            // refused
        }
    }

    @Test
    public void aBlockOfFullLengthAboveTheModulusIsRefused() {
        byte[] block = new byte[9];
        java.util.Arrays.fill(block, (byte) 0xff);
        try {
            garbageEngine().processBlock(block, 0, block.length);
            fail("a value above the modulus passed");
        } catch (DataLengthException expected) {
            // refused
        }
    }

    @Test
    public void licenceDataLongerThanTheLicenceKeyIsRefused() {
        try {
            new LicenseData(new byte[200]);
            fail("200 bytes passed the 1024-bit licence key");
        } catch (DataLengthException expected) {
            // refused
        }
    }

    @Test
    public void garbageLicenceIsNotStored() throws Exception {
        byte[] garbage = new byte[128];
        for (int i = 0; i < garbage.length; i++) {
            garbage[i] = (byte) (i * 37 + 11);
        }
        garbage[0] = 0x01;
        String message = null;
        try {
            message = LicenseManager.getInstance().storeLicense(garbage);
        } catch (Exception refused) {
            // unreadable licence data is refused by an exception, not for want of a device key
            assertFalse(String.valueOf(refused.getMessage()).startsWith("0119"));
        }
        assertNull(message);
        RecordStore store = RecordStore.openRecordStore("A0001", true);
        try {
            assertEquals(0, store.getNumRecords());
        } finally {
            store.closeRecordStore();
        }
    }
}
