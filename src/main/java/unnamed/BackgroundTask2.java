package unnamed;

/**
 * Task handed to TaskExecutor.execute: begin runs on the caller's thread, execute on the
 * executor's worker, and finish on the UI thread with error set if execute failed (see
 * BackgroundTask).
 */
public abstract class BackgroundTask2 extends BackgroundTask {
}
