package unnamed;

/**
 * Bean class which holds cached copies of the user settings.
 */
public class Settings implements SettingListener {

    /**
     * Interval in milliseconds, taken from the seconds setting times 1000. A value of 0 or less
     * disables automatic page switching.
     */
    public long pageIntervalMs;
    public boolean autoPageSwitch;

    /** Weight of the user in kilogram. */
    public int weightKg;

    /** Body height of the user in centimeters. */
    public int heightCm;

     /** Age of the user in years. */
    public int ageYears;

    /**
     * Current activity level of the user. Allowed values are 0 (default) or 1.
     */
    public int activityLevel;

    /** Sex of the user (true=man/false=woman). */
    public boolean isMale;


    /**
     * Shared instance, created once in getInstance under a lock on the class loaded by name.
     */
    private static Settings instance = null;
    private static volatile boolean initialized = false;
    private static Class settingsClass3 = null;

    /**
     * Creates a new Settings bean object.
     */
    public Settings() {

    }

    /**
     * Stores the activity level of the user in the preferences.
     *
     * @param activity New activity level.
     */
    public static void setActivity(int activity) {

        // A failure is only logged, and nothing is stored.
        try {
            PropertyManager prefs = PropertyManager.getInstance();

            prefs.setProperty("Aktivität", "" + activity);
        } catch (Exception ex) {
            Log.logException("Aktivität", ex);
        }
    }

    public final void onSettingChanged(String name) {

        try {
            String value;

            // activity level is not cached like the other values
            if (name.equals("Aktivität")) {
                // Not cached from the property text: read as an int. Negative values are raised to
                // 0 so the value stays usable as a choice index.
                this.activityLevel =
                        PropertyManager.getInstance().getPropertyInt2("Aktivität");
                if (this.activityLevel < 0) {
                    this.activityLevel = 0;
                }
                return;
            }

            // update auto-flipping enabled flag
            if (name.equals("Aktivierung von auto. Seitenwechsel")) {
                if (PropertyManager.getInstance().getPropertyBoolean(
                        "Aktivierung von auto. Seitenwechsel")) {
                    this.autoPageSwitch = true;
                } else {
                    this.autoPageSwitch = false;
                }
                return;
            }

            // read out the new value
            value = PropertyManager.getInstance().getProperty(name);

            // update the duration for auto-flipping
            if (name.equals("Seitenwechselgeschwindigkeit ( s )")) {
                if (value != null) {
                    // Seconds to milliseconds, e.g. "15" gives 15000. A missing value falls back
                    // to 15000.
                    this.pageIntervalMs = Long.parseLong(value) * 1000l;
                } else {
                    this.pageIntervalMs = 15000l;
                }
            } else if (name.equals("Körpergewicht ( kg )")) {
                // A missing or non-numeric value throws. It is caught below, and the field keeps
                // its previous value.
                this.weightKg = Integer.parseInt(value);
            } else if (name.equals("Körpergröße ( cm )")) {
                this.heightCm = Integer.parseInt(value);
            } else if (name.equals("Alter ( J )")) {
                this.ageYears = Integer.parseInt(value);

            } else if (name.equals("Geschlecht")) {
                // Any text other than exactly "Mann" means woman. A missing value throws and
                // leaves the field unchanged.
                if (!value.equals("Mann")) {
                    this.isMale = false;
                } else {
                    this.isMale = true;
                }
            } else {
                // value is not used here
                return;
            }
        } catch (Exception ex) {
            // Errors are only printed; the affected field keeps its previous value.
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Fetches the default instance of this class which is used by the
     * application.
     *
     * @return Singleton instance.
     */
    public static Settings getInstance() {

        // The unlocked flag check avoids taking the lock once the instance is fully set up. The
        // null check is made inside the lock.
        if (!initialized) {
            Class clasz;

            if (settingsClass3 == null) {
                clasz = classForName("unnamed.Settings");
                settingsClass3 = clasz;
            } else {
                clasz = settingsClass3;
            }
            synchronized (clasz) {
                if (instance == null) {
                    Settings obj = new Settings();
                    // Assigned before registerDefaults, so a getInstance call made during
                    // registration returns this object instead of creating another.
                    instance = obj;
                    obj.registerDefaults();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    /**
     * Registers default properties at the system preferences. This method loads
     * the values from the system values if available.
     */
    public final void registerDefaults() {

        // One try covers every definition, so an exception skips all the properties after it.
        try {

            PropertyManager prefs;

            // the same range validator for all numeric values
            IntRangeValidator weightValidator =
                    new IntRangeValidator(1, 100000, false);

            new OptionField();

            // spec for choosing the gender
            OptionField genderSpec = new OptionField(new String[]{
                        "Mann", "Frau"
                    });

            // Page switch interval
            prefs = PropertyManager.getInstance();
            // Each property is defined and then loaded at once, so the cached field reflects the
            // stored value or the default. The numeric properties share one validator.
            prefs.defineProperty(
                    "Seitenwechselgeschwindigkeit ( s )", "0",
                    new PropertyInfo(512,
                    3, 2,
                    "Dieser Wert lägt die Schnelligkeit der Seitenwechsel für die Statistikwerte in der Cockpitansicht fest!",
                    weightValidator, this));

            // The default "0" yields pageIntervalMs 0, which turns off page flipping in PageView.
            this.onSettingChanged("Seitenwechselgeschwindigkeit ( s )");

            // Page switch activated or not
            prefs = PropertyManager.getInstance();
            prefs.defineProperty("Aktivierung von auto. Seitenwechsel", "true",
                    new PropertyInfo(512,
                    2, 2,
                    "Mit dieser Option können sie das automatische Wechsel der Statistikwerte aktvieren und deaktivieren!",
                    null, this));

            this.onSettingChanged("Aktivierung von auto. Seitenwechsel");

            // the predefined name for males is used as default
            prefs = PropertyManager.getInstance();
            prefs.defineProperty("Geschlecht", "Mann", new PropertyInfo(
                    512, 1,
                    2, "Geschlecht",
                    genderSpec, this));

            this.onSettingChanged("Geschlecht");

            // initialise the weight provider
            prefs = PropertyManager.getInstance();
            prefs.defineProperty(
                    "Körpergewicht ( kg )",
                    "75",
                    new PropertyInfo(512,
                    3, 2,
                    "Dieser Wert beinhaltet das Körpergewicht des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!",
                    weightValidator, this));

            this.onSettingChanged("Körpergewicht ( kg )");

            // initialize the height provider
            prefs = PropertyManager.getInstance();
            prefs.defineProperty(
                    "Körpergröße ( cm )",
                    "180",
                    new PropertyInfo(512,
                    3, 2,
                    "Dieser Wert beinhaltet die Körpergröße des Benutzers. Sie wird für die Berechnung für die verbrauchten Kalorien benötigt!",
                    weightValidator, this));

            this.onSettingChanged("Körpergröße ( cm )");

            // initialize the age provider
            prefs = PropertyManager.getInstance();
            prefs.defineProperty(
                    "Alter ( J )", "25",
                    new PropertyInfo(512,
                    3, 2,
                    "Dieser Wert beinhaltet das Alter des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!",
                    weightValidator, this));

            this.onSettingChanged("Alter ( J )");


            // allow changing the activity level
            prefs = PropertyManager.getInstance();
            // Default 0 selects the first entry of the activity choice group in SettingsForm.
            prefs.defineProperty("Aktivität", "0",
                    new PropertyInfo(512,
                    3, 3,
                    "Aktivität", weightValidator, this));

            this.onSettingChanged("Aktivität");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the class object associated with the class or interface with the
     * given string name. In opposite of Class.forName(), this method throws a
     * java.lang.NoClassDefFoundError if the class cannot be loaded.
     *
     * @param className The class name as string value.
     * @return The class object of the class.
     */
    private static Class classForName(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {

            // Turns the checked exception into an Error, so callers need no handler.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
