package unnamed;

/**
 * What the application knows about the phone: the vendor, taken from the
 * "microedition.platform" system property, the soft key codes and the device flags. The flags come
 * from the MIDlet property "Device-Flags" (a decimal bit set, 0 when absent):
 * 2 low-power location criteria, 4 keep the location provider on stop, 16 fast device (shorter
 * animation steps, large fonts), 32 decimal comma in number input, 64 translucent backgrounds,
 * 128 animated logo, 256 network maps offered, 512 ticker for busy forms, 1024 the platform
 * provides its own exit (no "Exit" menu entry).
 */
public final class DeviceInfo {

    /** Vendor ids used by isVendor, matched against the start of the platform name. */
    private static final String[] VENDOR_NAMES = { "", "Nokia", "SonyEricsson", "Samsung", "Motorola",
            "RIM", "LG", "Siemens" };

    private static DeviceInfo instance = null;

    public final String platform;
    public final String language;
    public final int vendor;
    private final int flags;
    /** Key code of the left and right soft key. */
    public final int softKeyLeft;
    public final int softKeyRight;
    /** Default values of boolean properties. */
    public final String trueValue = "true";
    public final String falseValue = "false";

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {
        String name = System.getProperty("microedition.platform");
        this.platform = name == null ? "" : name;
        String locale = System.getProperty("microedition.locale");
        this.language = locale == null ? "" : locale;
        int id = 0;
        for (int i = 1; i < VENDOR_NAMES.length; i++) {
            if (this.platform.toLowerCase().startsWith(VENDOR_NAMES[i].toLowerCase())) {
                id = i;
                break;
            }
        }
        this.vendor = id;
        int value = 0;
        try {
            String text = App.host != null ? App.host.resolveName("Device-Flags") : null;
            if (text != null) {
                value = Integer.parseInt(text.trim());
            }
        } catch (Exception e) {
            value = 0;
        }
        this.flags = value;
        // Motorola phones use -21/-22 for the soft keys, most others -6/-7.
        if (id == 4) {
            this.softKeyLeft = -21;
            this.softKeyRight = -22;
        } else {
            this.softKeyLeft = -6;
            this.softKeyRight = -7;
        }
    }

    public static boolean isVendor(int vendorId) {
        return getInstance().vendor == vendorId;
    }

    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    /**
     * Appends the platform, locale, vendor and flags as XML attributes, e.g. "platform='Nokia6300' ".
     */
    public final void appendProperties(StringBuffer out) {
        out.append("platform='").append(this.platform).append("' ");
        out.append("locale='").append(this.language).append("' ");
        out.append("vendor='").append(this.vendor).append("' ");
        out.append("deviceflags='").append(this.flags).append("' ");
    }

    /**
     * Adds the platform, locale and flags to a licence request.
     */
    public final void copyProperties(PropertyMap target) {
        target.put("platform", this.platform);
        target.put("locale", this.language);
        target.put("vendor", String.valueOf(this.vendor));
        target.put("deviceflags", String.valueOf(this.flags));
    }
}
