package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Manages the licenses stored in the record store.
 */
public final class LicenseManager
{
	/** content keys of the known licenses */
	private static ByteCursor contentKeyA = new ByteCursor("030000002CA04B70EA670FCE95E9339A0AA47416");
	public static final ByteCursor contentKeyB = new ByteCursor("030000002CA04B70EA670FCE95E9339A0AA47408");
	private static ByteCursor contentKeyC = new ByteCursor("030000002CA04B70EA670FCE95E9339A0AA47432");

	private final static String licenseRecordId = "A0001";
	private static LicenseManager instance;

	private static void resetKeyStates() {
		contentKeyA.position = 0;
		contentKeyB.position = 0;
		contentKeyC.position = 0;
	}

	public static void reset()
	{
		instance = null;
	}

	/**
	 * Gives the LicenseManager instance creating it if it does not already exist.
	 * @return the LicenseManager singleton.
	 */
	public static LicenseManager getInstance()
	{
		if (instance == null)
		{
			try {
				instance = new LicenseManager();
			} catch (Exception err) {
				Log.logError("0130 Erzeugen des LicenseManager fehlgeschlagen!" + err);
			}
		}
		return instance;
	}

	/** key buffer */
	private XorCipher keyBuffer = null;

	/** last loaded license */
	private LicenseHeader cachedLicense = null;


	public final void deleteAllLicenses()
	{
		cachedLicense = null;
		resetKeyStates();
		try {
			RecordStore.deleteRecordStore(licenseRecordId);
		} catch (Exception e) {
			throw sneakyThrow(new Exception("0148 Keine Lizenzen vorhanden!"));
		}
		DeviceInfoWriter.resetDeviceId();
	}

	/** handler for clearing license records */
	private static SettingListener releaseErrorHandler = new ReleaseErrorHandler();

	public static void registerProperties()
	{
		try {
			PropertyManager.getInstance().defineProperty("clear Licenses", "",
				new PropertyInfo(16, 2, 0,
								 "Wenn du diese Eigenschaft auf \"ein\" setzt werden alle Karten Lizenzen gelöscht und du kannst Sie von einem anderen Handy neu anfordern.",
								 null, releaseErrorHandler, "Lizenzen freigeben"));
		} catch (Exception err) {
			Log.logException("LicenseManager.initProperties()", err);
		}
	}

	/**
	 * Stores a License received from the LicenseServer into the RMS.
	 * @param licenseData encrypted license data.
	 * @return message for the stored license, or null if the license is not valid
	 */
	public final String storeLicense(byte[] licenseData)
	{
		try {
			RecordStore store = null;
			String contentId;

			resetKeyStates();
			try {
				store = RecordStore.openRecordStore(licenseRecordId, true);

				LicenseData license = new LicenseData(licenseData);
				if (!license.isValid()) {
					// bad license data
					return null;
				} else if (license.nonce != null) {
					boolean reference = false;
					if (license.nonce != null) {
						for (int i=0; i< license.nonce.length; i++) {
							if (license.nonce[i] != 0) {
								reference = true;
								break;
							}
						}
					}

					if (reference) {
						LicenseHeader header = new LicenseHeader(license);

						ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
						DataOutputStream writer = LicenseData.toDataOutput(byteStream);
						writer.write(header.key);
						writer.write(header.checksum);
						writer.writeInt(header.count);
						writer.writeLong(header.issued);
						writer.writeLong(header.expires);
						byte[] encrypted = byteStream.toByteArray();
						int len = encrypted.length-20;
						ScrambleHelper.getKey();
						encrypted = LicenseData.crypt(true, encrypted, 20, len);
						int index = findRecordIndex(store, license.nonce, false);
						if (index == -1) {
							store.addRecord(encrypted, 0, encrypted.length);
						} else {
							store.setRecord(index, encrypted, 0, encrypted.length);
						}
					}
				}
				contentId = license.contentId;

			} catch (Exception err) {
				throw err;
			} finally {
				store.closeRecordStore();
			}
			App.updateFeatures(false);
			
			LicenseMessages messages = new LicenseMessages();
			return messages.formatMessage(contentId);
		} catch (Throwable err) {
			throw sneakyThrow(err);
		}
	}

	/**
	 * Requests a license from the license server.
	 * @param licenseKey key to request the related license for.
	 */
	public final void requestLicense(ByteCursor licenseKey)
	{
		resetKeyStates();

		if (hasLicense(licenseKey)) {
			// has already a license
			return;
		}
		LicenseFetcher con = new LicenseFetcher();
		con.setContentId(PathUtil.toHex(licenseKey.data));
	}

	/**
	 * @param id of a license.
	 */
	public final void requestLicenseForId(String id)
	{
		resetKeyStates();
		new LicenseFetcher().setGroupIdShort(id);
	}

	/**
	 * Requests a preinstalled license.
	 * 
	 * @param key magic of the preinstalled content.
	 * @param content key of the license.
	 */
	private void requestPreinstalledLicense(String key, ByteCursor content)
	{
		try {
			resetKeyStates();

			// has already a license
			if (hasLicense(content)) {
				return;
			}
			// disabled by server
			String disabled = PropertyManager.getInstance().getProperty("magic_" + key);
			if ( disabled != null ) {
				if ( disabled.equals("true") ) {
					return;
				}
			}
			LicenseFetcher con = new PreinstalledLicenseTask(this, key);
			con.magic = key;
			con.setContentId(PathUtil.toHex(content.data));
		} catch (Exception err) {
			Log.logError("requestLicenseForContentPreinstalled " + err);
		}
	}

	public final void requestPreinstalledLicenses(String magic)
	{
		requestPreinstalledLicense(magic, contentKeyA);
		requestPreinstalledLicense(magic, contentKeyB);
		requestPreinstalledLicense(magic, contentKeyC);
	}

	/**
	 * Determines the key buffer for a LicenseKey.
	 * @param contentId Contents Identifier to search the license for.
	 */
	public final XorCipher getKeyBuffer(byte[] contentId)
	{
		if (keyBuffer == null)
			keyBuffer = new XorCipher();
		return fillKeyBuffer(keyBuffer, contentId);
	}

	/**
	 * Copies the crypto key for a content, to a supplied key buffer.
	 * @param buffer cipher to fill
	 * @param contentId Contents Identifier to search the license for.
	 * @return The changed buffer
	 */
	public final XorCipher fillKeyBuffer(XorCipher buffer, byte[] contentId)
	{
		if (buffer == null) {
			return null;
		}

		// pick cached and return
		try {
			if (buffer.iv != null && contentId != null){
				if ( buffer.iv.equals(contentId) ){
					return buffer;
				}
			}
			// key from the stored license, or the master key
			byte[] key;
			if (contentId != null)
			{
				LicenseHeader header = findLicense(contentId);
				if (header == null) {
					return null;
				}
				key = header.checksum;
				key = ScrambleHelper.transformKey(key);
			}
			else
			{
				key = KeyDeriver.deriveKey(null).iv;
			}
			buffer.setKey(key, 0);
			buffer.iv = contentId;
			
		} catch (Exception err) {
			return null;
		}

		return buffer;
	}
	
	/**
	 * Loads a license including startdate from the RMS.
	 * @param contentId
	 * @return a LicenseHeader with license data
	 */
	public final LicenseHeader findLicense(byte[] contentId)
	{
		RecordStore store = null;
		LicenseHeader header = null;

		// cached license
		if ( (cachedLicense != null) && PathUtil.prefixEquals(contentId, cachedLicense.key, contentId.length) ) {
			return cachedLicense;
		}

		try {
			try {
				store = RecordStore.openRecordStore(licenseRecordId, true);
				int index = findRecordIndex(store, contentId, false);

				if (index == -1) {
					return null;
				}

				byte[] encrypted = store.getRecord(index);
				header = new LicenseHeader(encrypted);
				if (header.issued != 0) { // time-limited license
					long now = System.currentTimeMillis();
					if (header.issued >= now || now >= header.expires) {
						Log.logError("License Time check failed!"+
								" start:" + header.issued +
							    " current:" + now +
							    " end:" + header.expires +
							    " contentId: "+PathUtil.toHex(header.key) );

						return null;
					}
				}
				
				cachedLicense = header;

				return header;
			} catch (Exception err) {
				throw err;
			} finally {
				store.closeRecordStore();
			}
		} catch (Throwable err) {
			throw sneakyThrow(err);
		}
	}

	private static int findRecordIndex(RecordStore store, byte[] contentId, boolean filterBookings)
	{
		int index = -1;
		try {
			LicenseRecordFilter filter = new LicenseRecordFilter(false, contentId);
			RecordEnumeration recordEnum = store.enumerateRecords(filter, null, false);
			if (!recordEnum.hasNextElement()) {
				return -1;
			}
			index = recordEnum.nextRecordId();
		} catch (Exception err) {
			Log.logError("0131" + err);
		}
		return index;
	}

	/** loads a license-file possibly given */
	public final void loadLicenseFile()
	{
		try {
			resetKeyStates();

			// default license file
			if ( !hasLicense(contentKeyA) ) {
				String licenseFile = AppContext.instance.translate("app")+"apemap.lic";
				
				if (!FileTask.exists3(licenseFile)) {
					return;
				}
				LicenseImporter licenseImporter = new LicenseImporter(this, licenseFile, 1, this);
				licenseImporter.run();
			}
		} catch (Exception e) {
		}
	}

	/** checks and remembers whether a license exists for the key */
	private boolean hasLicense(ByteCursor lc)
	{
		try {
			if ( lc.position != 0 ) {
				if ( lc.position == 2 ) {
					return true;
				} else {
					return false;
				}
			}
			LicenseHeader header = findLicense(lc.data);
			// remember state
			if ( header != null ) {
				lc.position = 2;
			} else {
				lc.position = 1;
			}
			return (header != null);
		} catch (Exception err) {
			Log.logException("hasLicenseForContent: " + PathUtil.toHex(lc.data), err);
		}
		return false;
	}

	public final boolean hasFullLicense()
	{
		return hasLicense(contentKeyA);
	}

	public final boolean hasOfflineMapLicense()
	{
		return hasLicense(contentKeyB);
	}

	public final boolean hasTourLicense()
	{
		return hasLicense(contentKeyC);
	}

	/** shows the license input dialog */
	public final void showLicenseDialog()
	{
		// Lizenz Key
		TextField inputField = new TextField("Lizenzeingabe ", "", 16, TextField.DECIMAL);
		LicenseInputListener savestate = new LicenseInputListener(this, inputField);
		
		ChoiceGroup choice = new ChoiceGroup("Lizenzen", ChoiceGroup.MULTIPLE);
		choice.append("Vollversion (für Offlinekarten)", null);
		choice.append("Tourenservice", null);
		ChoiceGroupListener ausw = new ChoiceGroupListener(this);
		ausw.itemStateChanged(choice);

		Item info;
		if(DeviceInfo.isVendor(5)) {
			info = new StringItem("Hinweis: ", "Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.");
		} else {
			info = new ImageItem("Hinweis: Für die Lizenz-Aktivierung wird eine sichere und verschlüsselte Verbindung aufgebaut.",
					IconLoader.loadIconNoScale("trust.png"), Item.LAYOUT_LEFT, null);
		}
		Item[] items = { inputField, choice, info };

		IconLoader.loadIconNoScale("trust.png");
		Dialogs.showItemForm("Lizenzen", items, savestate, ausw,
				new Command[] { GuiMaster.backCommand, Dialogs.nextCommand });
	}

	/** rethrows a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
