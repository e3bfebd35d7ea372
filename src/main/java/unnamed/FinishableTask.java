/*
 * A Runnable whose runCompleted TaskExecutor calls after run returns normally.
 */
package unnamed;

public interface FinishableTask extends Runnable {
  public void runCompleted();
}
