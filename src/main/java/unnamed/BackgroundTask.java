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

    /**
     * Shown with the error when execute failed and finish is not overridden; may be null.
     */
    private String message;
    private boolean ownThread;
    private Thread thread;

    protected BackgroundTask() {
        this(null, false);
    }

    protected BackgroundTask(String message) {
        this(message, false);
    }

    /**
     * With ownThread, start runs execute in a thread of its own instead of on the executor.
     */
    protected BackgroundTask(String message, boolean ownThread) {
        this.message = message;
        this.ownThread = ownThread;
    }

    /**
     * Runs the steps as TaskExecutor does: begin here on the caller's thread, execute on a worker,
     * finish on the UI thread.
     */
    public final void start() {
        if (!ownThread) {
            TaskExecutor.execute(this);
        } else {
            run();
            thread = new Thread(this, "BackgroundTask:" + message);
            thread.start();
        }
    }

    /**
     * True from begin until finish has run.
     */
    public final boolean isRunning() {
        return step == 1 || step == 2;
    }

    /**
     * Moves step past the last one, so neither execute nor finish runs any more; an execute that
     * is already running is left to end.
     */
    public final void cancel() {
        step = 3;
    }

    public void begin() {
        // Do something here, but never change the GUI
    }

    /**
     * Sollte der User den Dialog abbrechen, sorgt das Zurücksetzen des 'step'
     * dafür, dass niemals nie execute() durchlaufen wird. Aber führe NIE
     * GUI-Veränderungen im execute() durch!!!! Einzig das Exit ist erlaubt!
     *
     */
    public void execute() throws Exception {
    }

    /**
     * Diese Methode wird auch gerufen wenn die execute()-Methode niemals
     * gerufen worden ist.
     */
    public void finish() {
        if (error != null && message != null) {
            Log.logAndShowException(message, error);
        }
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
                GuiMaster.runOnUiThread(this);
                break;
            case 3:
                try {
                    finish();
                    // The reset follows only a finish that succeeded; afterwards the next run
                    // starts again with begin.
                    reset();
                } catch (Exception e) {
                    Log.logAndShowException("Aktion fehlgeschlagen!", e);
                }
                break;
        }
    }
}
