package unnamed;

public final class KeyMixer extends BtKeyUtil{
	/** The mixed device key, made once from the Bluetooth key. */
	private static byte[] deviceKey;

	/** Makes the device key on the first call (needs Bluetooth on the very first start). */
	public static void init(){
		if(deviceKey==null){ deviceKey=mixKeyBytes(bluetoothKey()); }
	}

	/** The device key: the Bluetooth key mixed with the fixed masks. A copy, 20 bytes. */
	public static byte[] mixKey(){
		init();
		byte[] key=new byte[deviceKey.length];
		System.arraycopy(deviceKey,0,key,0,key.length);
		return key;
	}

	/**
	 * XORs five key words with fixed masks, so padKey must yield at least five ints.
	 */
	public static byte[] mixKeyBytes(byte[] key){
		int[] k=toIntArray(padKey(key));
		// fixed masks for the five key words
		{ k[0]=k[0]^0xcc36aefa; }
		{ k[1]=k[1]^0xfe1067ef; }
		{ k[2]=k[2]^0x12ae8f23; }
		{ k[3]=k[3]^0xb0cdea98; }
		{ k[4]=k[4]^0x1be8b3a0; }
		return toByteArray(k);
	}
}
