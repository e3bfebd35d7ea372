package unnamed;

/**
 * Default Directories for NavBrowser
 *
 */
public final class NavBrowserDirectories extends AppStorage {

	// steckt alles in der appstorage der navbr-Anwendung

	/**
	* Creates a new NavBr-Directory
	*/
	public NavBrowserDirectories() {
		super("navbr", PropertyManager.getInstance());
	}

	/**
	 * Resolves the directories maps, atlas and tracks below the application directory
	 * when the app storage has no entry for them.
	 *
	 * @param simpleDeviceSpecificIdent name of the directory
	 * @return path of the directory
	 */
	public String resolvePath(String simpleDeviceSpecificIdent) {
		String jarDir;
		// An entry in the app storage takes precedence over the defaults below.
		String res = super.resolvePath(simpleDeviceSpecificIdent);
		if (res != null) {
			return res;
		}

		// maps, atlas and tracks fall back to a folder of the same name below the application
		// directory.
		if (simpleDeviceSpecificIdent.equals("maps")) {
			jarDir=getAppDirectory2();
			return makeDirectoryPath("maps",jarDir,"maps",false);
		}
		if (simpleDeviceSpecificIdent.equals("atlas")) {
			jarDir=getAppDirectory2();
			return makeDirectoryPath("atlas",jarDir,"atlas",false);
		}
		if (simpleDeviceSpecificIdent.equals("tracks")){
			jarDir=getAppDirectory2();
			return makeDirectoryPath("tracks", jarDir, "tracks", false);
		}

		// Any other name fails; the message is passed along with the name.
		throw sneakyThrow(new MessageException("0012 NavBrowserApplication.getDirectory(\"@\") Unkown directory!",
				simpleDeviceSpecificIdent));
	}

	/** Rethrows the given throwable without wrapping it; resolvePath declares no exceptions. */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
