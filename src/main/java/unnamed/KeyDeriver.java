package unnamed;

/**
 * Keys bound to this device. The device key is KeyMixer's mixed Bluetooth key; content keys start
 * from SecureConfigLoader's credentials and may have a further key mixed in.
 */
public final class KeyDeriver extends BtKeyUtil {

	/**
	 * Loads the device key: the Bluetooth key on the first start (then kept under PROP0001), mixed
	 * with KeyMixer's masks.
	 */
	public static byte[] loadKey() {
		return KeyMixer.mixKey();
	}

	/** The device key, as sent as "deviceid" to the licence server. */
	public static byte[] getKey() {
		return loadKey();
	}

	/**
	 * The content key of this device. A non-empty extra key is repeated to 20 bytes and XORed in;
	 * null gives the device's plain content key. The checksum is the XOR of the five words.
	 */
	public static KeyBlock deriveKey(byte[] extra) {
		byte[] key = SecureConfigLoader.loadCredentials(false).data;
		if (extra != null && extra.length > 0) {
			key = xorKeys(padKey(extra), key);
		}
		KeyBlock block = new KeyBlock();
		block.iv = key;
		int[] words = toIntArray(key);
		int sum = 0;
		for (int i = 0; i < words.length; i++) {
			sum ^= words[i];
		}
		block.checksum = sum;
		return block;
	}
}
