package unnamed;

/**
 * 1. Aktion soll eingeleitet werden
 * (Netzzugriffe etc.) 2. Wir warten eine Runde ab. 3. Erst dann kommen wir
 * in ein Netzzugriff zurückgerufen. 4. Erst wenn wir hier rein kommen
 * dürfen wir anfangen sichtbare Änderungen durchzuführen.
 *
 */
public abstract class BackgroundTask implements Runnable {

    private int step;
    public Throwable error;

    public void begin() {
        // Do something here, but never change the GUI
    }

    /**
     * Sollte der User den Dialog abbrechen, sorgt das Zurücksetzen des 'step'
     * dafür, dass niemals nie execute() durchlaufen wird. Aber führe NIE
     * GUI-Veränderungen im execute() durch!!!! Einzig das Exit ist erlaubt!
     *
     */
    public void execute() {
    }

    /**
     * Diese Methode wird auch gerufen wenn die execute()-Methode niemals
     * gerufen worden ist.
     */
    public void finish() {
    }

    /**
     * Setzt Schritt und Fehler zurück.
     */
    public final void reset() {
        step = 0;
        error = null;
    }

    public void run() {
        // Each call advances one step. After begin nothing is passed on here, so the caller must
        // run this again to reach execute.
        step++;
        switch (step) {
            case 1:
                begin();
                break;
            case 2:
                try {
                    execute();
                } catch (Throwable t) {
                    // Throwable is caught so that step 3 is still scheduled; finish reads the
                    // outcome from error.
                    error = t;
                }
                Theme.runOnUiThread(this);
                break;
            case 3:
                try {
                    finish();
                    // The reset follows only a finish that succeeded; afterwards the next run
                    // starts again with begin.
                    reset();
                } catch (Exception e) {
                    ErrorLog.logAndShowException("Aktion fehlgeschlagen!", e);
                }
                break;
        }
    }
}
