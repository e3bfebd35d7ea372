/*
 * Disposes each collected component in index order, logs any that fails and goes on with the rest,
 * then empties the list.
 */
package unnamed;

import java.util.Vector;

/**
 * Sammelt Komponenten, die gemeinsam freigegeben werden.
 */
public class DisposableList implements Disposable {

    private Vector components = new Vector();

    public final void dispose() {
        int index = components.size();
        for (int i = 0; i < index; i++) {
            Object obj = null;
            // obj is assigned before the cast, so the log names the element even when it is not
            // Disposable.
            try {
                ((Disposable) (obj = components.elementAt(i))).dispose();
            } catch (Exception e) {
                Log.logError(new StringBuffer().append("Disposing component[").append(i).append(
                        "] current: \"").append(obj).append("\" failed! ").append(e).toString());
            }
        }
        components.removeAllElements();
    }
}
