package unnamed;

/**
 * Blöder Trick - mega-blöder, aber was soll ich machen?
 * Wenn ich ein getInstance() in Disposable unterbringen will,
 * dann brauche ich 1!! Instanz des WatchDog. 
 */
public class Watchdog extends DisposableList {

    private static volatile Watchdog instance;
    private static Class cachedClass;

    /**
     * Liefert die gemeinsame Instanz, die beim ersten Aufruf angelegt wird.
     */
    public static DisposableList getInstance() {
        if (instance == null) {
            Class cl;
            if (cachedClass == null) {
                cachedClass = cl = forName("unnamed.Watchdog");
            } else {
                cl = cachedClass;
            }
            // The lock is Watchdog's own Class object, loaded by name; if it cannot be loaded,
            // NoClassDefFoundError is thrown before any instance exists.
            synchronized (cl) {
                if (instance == null) {
                    instance = new Watchdog();
                }
            }
        }
        return instance;
    }

    private static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so getInstance declares nothing.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
