/*
 * Each binding adds itself when constructed to a static list in creation order and to a table
 * keyed by key code, so bindings can be listed by index or looked up by code; running or attaching
 * one hands the binding itself to its handler.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class KeyBinding implements TreeItem, Runnable {

    /**
     * Used for displaying purpose only
     */
    private String keyName, description;
    private int keyCode;

    private TreeItem handler;

    // all bindings, in order of creation and by key code
    private static Vector registry = new Vector();
    private static Hashtable byCode = new Hashtable();

    public KeyBinding(TreeItem handler, int _keyCode, String _keyName, String _description) {
        this.handler = handler;
        keyCode = _keyCode;
        keyName = _keyName;
        description = _description;
        registry.addElement(this);
        // A later binding with the same key code replaces the earlier one in byCode, but both stay
        // in registry.
        byCode.put(new Integer(getKind()), this);
    }

    /**
     * The path argument is ignored; the handler always receives this binding.
     */
    public final Object attach(TreeItem path) {
        return handler.attach(this);
    }

    public final void run() {
        try {
            handler.attach(this);
        } catch (Exception e) {
            // Handler exceptions are only logged here, so a run from a queue or thread does not
            // fail.
            Log.logException("processKey", e);
        }
    }

    public final String getTitle() {
        return keyName;
    }

    public final String getSubtitle() {
        return description;
    }

    public final int getKind() {
        return keyCode;
    }

    /**
     * Leert die Registrierung aller Tastenbelegungen.
     */
    public static void clearRegistry() {
        if (registry != null) {
            registry.removeAllElements(); // Vector
        }
        if (byCode != null) {
            byCode.clear();
        }
    }

    /**
     * Returns null when no binding uses this code.
     */
    public static TreeItem findByCode(int keyCode) {
        return (TreeItem) byCode.get(new Integer(keyCode));
    }

    public static int count() {
        return registry.size();
    }

    public static TreeItem get(int index) {
        return (TreeItem) registry.elementAt(index);
    }
}
