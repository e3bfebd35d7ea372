package unnamed;

import java.io.IOException;

public class Task implements Runnable {

    /**
     * Own thread of this task, or null if it is run by the executor.
     */
    private Thread thread;
    private String name = "";
    private boolean failed;

    public Task() {
        this(false);
    }

    private Task(boolean startItNow) {
        this(null, false);
    }

    public Task(String description) {
        this(description, false);
    }

    public Task(String description, boolean useOwnThread) {
        name = description;
        if (useOwnThread) {
            // Each Thread can be started only once, so start() on a task with its own thread works
            // a single time.
            thread = new Thread(this, "ThreadLight:" + description);
        }
    }

    /**
     * starts this lightThread
     */
    public final void start() {
        // Cleared so that a started task runs doWork again after an earlier failure.
        failed = false;
        if (thread == null) {
            TaskExecutor.execute(this);
        } else {
            thread.start();
        }
    }

    /**
     * Only supported if the task runs in its own thread.
     */
    public final boolean isAlive() {
        if (thread == null) {
            throw new RuntimeException("ThreadLight is started with executor! isAlive is not supported!");
        } else {
            return thread.isAlive();
        }
    }

    /**
     * Only supported if the task runs in its own thread.
     */
    public final void join() throws InterruptedException {
        if (thread == null) {
            throw new RuntimeException("ThreadLight is started with executor! join is not supported!");
        } else {
            thread.join();
        }
    }

    /**
     * Simple wrapper with a generic exception handling
     */
    public void run() {
        // After a failure the task is passed on again below. When run sees failed set, it only
        // logs the collected name.
        if (failed) {
            Log.logErrorToConsole(this.name);
            return;
        }
        try {
            doWork();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            // With no name and a matching exception, the message becomes the name. Otherwise the
            // exception text is appended: "Load" with IOException("x") gives "Load:
            // java.io.IOException: x".
            if ((name == null || name == "") && (e.toString().indexOf(".Exception") != -1)) {
                name = e.getMessage();
            } else {
                name += ": " + e.toString();
            }
            GuiMaster.runOnUiThread(this);
        }
    }

    /**
     * Does nothing by default; subclasses put their work here.
     */
    protected void doWork() throws IOException, InterruptedException, InvalidPathException {
    }
}
