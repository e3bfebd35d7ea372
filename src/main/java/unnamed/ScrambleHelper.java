package unnamed;

/**
 * The device key that licences are bound to, and the scrambling of cipher keys with it.
 */
public final class ScrambleHelper extends BtKeyUtil {

	/** The device key a licence's deviceId must match. */
	public static byte[] getKey() {
		return KeyMixer.mixKey();
	}

	/** The device key that a licence request carries as its deviceId. */
	public static byte[] getDeviceKey() {
		return getKey();
	}

	/**
	 * Binds a key to this device: the key, repeated to 20 bytes, XORed with the device key. An
	 * all-zero key gives the device key itself.
	 */
	public static byte[] transformKey(byte[] key) {
		return xorKeys(padKey(key), getKey());
	}
}
