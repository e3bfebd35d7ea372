/*
 * Runs Runnables one at a time on one worker thread per executor, with executors keyed by an int
 * id in two static ten-slot tables. execute finds or creates the executor and enqueues the task.
 * enqueue starts a worker when none is alive, and the worker drains the queue in order, optionally
 * pausing first. TimerTask instances go to the executor's Timer instead of the queue.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class TaskExecutor implements Runnable {
  
  /**
   * Slot 0 belongs to id 0; slots 1 to 9 are filled in order by other ids, and 0 in those slots
   * marks a free slot.
   */
  public static int[] executorIds = new int[0x0a];
  public static TaskExecutor[] executors = new TaskExecutor[0x0a];
  
  private Vector queue = new Vector();
  /**
   * Pause in milliseconds set by the latest enqueue; the worker waits it out before the next task
   * and then clears it.
   */
  private int delay;
  /**
   * Caps the number of tasks pending at once, not the number of threads; it is fixed by the call
   * that creates the executor.
   */
  private int maxThreads;
  private int queuedCount;
  private int id;
  
  public Thread thread;
  public Timer timer;

  private TaskExecutor(int maxThreadCount, int id) {
    this.maxThreads = maxThreadCount;
    this.id = id;
  }
  
  public static boolean execute(Runnable task) {
    return execute(task, 0, 0, true, 100);
  }
  
  public static boolean execute(Runnable task, int executorId) {
    return execute(task, executorId, 0, true, 100);
  }
  
  public static boolean execute(Runnable task, int executorId, int delay) {
    return execute(task, executorId, delay, true, 100);
  }
  
  public static boolean execute(Runnable task, int executorId, int delay, boolean processUnique, int limit) {
    TaskExecutor executor = getExecutor(executorId, limit);
    return executor.enqueue(task, delay, processUnique);
  }
  
  /**
   * The first lookup runs without the lock and never creates; only on a miss is the table locked
   * and the lookup repeated with creation allowed.
   */
  private static TaskExecutor getExecutor(int id, int limit) {
    TaskExecutor result;
    if ((result = findOrCreateExecutor(id, false, limit)) == null) {
      synchronized (executors) {
        result = findOrCreateExecutor(id, true, limit);
      }
    }
    return result;
  }
  
  private static TaskExecutor findOrCreateExecutor(int id, boolean allowCreate, int limit) {
    if (id == 0) {
      if (executors[0] == null && allowCreate) {
        executors[0] = new TaskExecutor(limit, 0);
      }
      return executors[0];
    }
    // Example: ids 5 and 7 sit in slots 1 and 2, so id 9 stops at free slot 3 and claims it; with
    // all nine slots taken and no match, creation throws.
    for (int i = 1; i < executorIds.length; ++i) {
      if (executorIds[i] == 0) {
        if (!allowCreate) {
          return null;
        }
          executorIds[i] = id;
          executors[i] = new TaskExecutor(limit, id);
          executors[i].id = id;
      }
      if (executorIds[i] == id) {
        return executors[i];
      }
    }
    if (allowCreate) {
      throw new RuntimeException("Max Executors reached!");
    }
    return null;
  }
  
  public final void run() {
    try {
      // After the queue drains, the worker waits up to 4000 ms for new work before exiting.
      // queuedCount is reset on exit. A task that throws is logged and removed from the queue.
      while (!queue.isEmpty()) {
        Runnable task = null;
        // The task stays queued until it has run, so an enqueue of an equal task with
        // processUnique is refused in the meantime.
        synchronized (this) {
         task = ((Runnable) queue.firstElement());
        }
        if (delay > 0) {
          synchronized (this) {
            // Loops because an enqueue during the wait wakes the worker and may set a fresh delay,
            // which is then waited out as well.
            while (delay != 0) {
              try {
                long timeout = delay;
                delay = 0;
                wait(timeout);
              } catch (InterruptedException ie) {
              }
            }
          }
        }
        if (task != null) {
          try {
          if (task instanceof FinishableTask) {
            //Notify completion after run
            FinishableTask task2 = (FinishableTask)task;
            task2.run();
            task2.runCompleted();
            
          } else {
          task.run();
        }
          } catch (Throwable e) {
            e.printStackTrace();
            Log.logException("EXEC: ", e);
          }
        }
        synchronized (this) {
          queue.removeElement(task);
          queuedCount--;
          if (queue.isEmpty()) {
            try {
              wait(4000);
            } catch (InterruptedException ie) {
            }
            if (queue.isEmpty()) {
              queuedCount = 0;
              thread = null;
              return;
            }
          } 
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
      Log.logException("EXEC: ", e);
    }
    queuedCount = 0;
  }
  
  private boolean enqueue(Runnable task, int delay, boolean processUnique) {
    boolean wasAdded = true;
    // Timer tasks bypass the queue, the limit and processUnique, and always report true.
    if (task instanceof TimerTask) {
      if (timer == null) {
        timer = new Timer();
      }
      timer.schedule((TimerTask) task, delay);
      return wasAdded;
    }
    // A BackgroundTask is run once here on the caller's thread and is then queued as well.
    if (task instanceof BackgroundTask) {
      task.run();
    }
    synchronized (this) {
      wasAdded = queuedCount < maxThreads 
                      && !(processUnique && queue.contains(task));
      if (wasAdded) {
        queue.addElement(task);
        queuedCount++;
        this.delay = delay;
      }
      notifyAll();
      // A new worker starts whenever tasks are pending and the previous worker has exited or was
      // never started.
      if (queuedCount != 0 && (thread == null || !thread.isAlive())) {
        thread = new Thread(this, "Executor:" + id);
        thread.start();
      }
    }
    return wasAdded;
  }
  

}
