/*
 * Holds a small fixed queue of tile coordinates, at most three, which TileImageLoader fills and
 * then runs on a new Thread. run loads each queued tile through the owning loader, which puts it
 * in that loader's cache, and then empties the queue. Queue access is synchronized on this object,
 * while the thread field is set and started by the loader.
 */
package unnamed;

final class ImageLoadTask implements Runnable {
    Thread thread;
    /**
     * Each row is a column,row pair; cleared slots hold -1 in both.
     */
    private int pending[][];
    private int pendingCount;
    private final TileImageLoader owner;

    ImageLoadTask(TileImageLoader loader) {
        owner = loader;
        thread = null;
        pending = new int[3][2];
        pendingCount = 0;
    }

    public final synchronized boolean isPending(int column, int row) {
        for (int k = 0; k < pendingCount; k++) {
            if (pending[k][0] == column && pending[k][1] == row) {
                return true;
            }
        }

        return false;
    }

    public final synchronized boolean isEmpty() {
        return pendingCount == 0;
    }

    /**
     * Requests beyond the three slots are silently dropped.
     */
    synchronized void enqueue(int column, int row) {
        if (pendingCount < pending.length) {
            pending[pendingCount][0] = column;
            pending[pendingCount][1] = row;
            pendingCount++;
        }
    }

    /**
     * An interrupt ends the wait early without rethrowing.
     */
    void waitForThread() {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public final synchronized void clear() {
        for (int i = 0; i < pending.length; i++) {
            pending[i][0] = -1;
            pending[i][1] = -1;
        }

        pendingCount = 0;
    }

    /**
     * Copies the slots under the lock so run can do slow loads without holding the monitor.
     */
    private synchronized int[][] snapshot() {
        final int[][] array = new int[3][2];
        for (int i = 0; i < pending.length; i++) {
            array[i][0] = pending[i][0];
            array[i][1] = pending[i][1];
        }

        return array;
    }

    public final void run() {
        final int[][] array = snapshot();
        for (int i = 0; i < pendingCount; i++) {
            try {
                // Slots reset to -1 by clear are skipped.
                if (array[i][0] != -1) {
                    TileImageLoader.getTileImage(owner, array[i][0], array[i][1]);
                }
            } catch (Exception exception) {
                Log.logAndShowException("0071 loadImage failed!", exception);
            }
        }

        clear();
    }
}
