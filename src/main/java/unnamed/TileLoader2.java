/*
 * Keeps a fixed-size table of tile coordinates to load and loads them on a background task.
 * reserveSlot() puts a coordinate in a free slot, waiting and retrying when the table is full;
 * markDirty() marks the loader busy and schedules run() through TaskExecutor. run() copies the
 * table under the lock, then makes a first pass calling requestTileImage with true and clearing
 * each copied entry that returns non-null, and a second pass with false for the rest that stops
 * once source.dirty is set. At the end run() calls notifyWaiters(), which wakes threads blocked in
 * waitForIdle() or pauseBriefly() and clears busy if none are waiting.
 */
package unnamed;

public final class TileLoader2 implements Runnable {
    private final TileMapView source;
    private int currentX;
    private int currentY;
    /**
     * Each row holds an x,y pair, and -1 in the first entry marks a free slot; run() only reads
     * the table, so slots stay taken until clearSlots().
     */
    private int[][] slotPairs;
    /**
     * run()'s copy of slotPairs; entries that load in the first pass are set to -1 so the second
     * pass skips them.
     */
    private int[][] pending;
    private int generation;
    private boolean busy;
    /**
     * Threads inside a timed wait; lets notifyWaiters() choose between notifying them and clearing
     * busy itself.
     */
    private int waiterCount;
    private int retryCount;
    private int timeoutCount;

    public TileLoader2(TileMapView source, int capacity) {
        this.source = source;
        source.dirty = false;
        this.slotPairs = new int[capacity][2];
        this.pending = new int[this.slotPairs.length][2];
        this.clearSlots();
    }

    public final int getCapacity() {
        return this.slotPairs.length;
    }

    /**
     * Returns 0 when the coordinate is already stored and 1 otherwise. With no free slot it waits
     * up to a second, which releases the lock, and retries while retryCount is below 10; after
     * that it returns 1 without storing the coordinate. Each retry adds to timeoutCount, and above
     * 60 it throws IllegalArgumentException.
     */
    private synchronized int reserveSlot(int x, int y) {
        int freeSlot = -1;
        if(this.timeoutCount > 60) {
            throw new IllegalArgumentException("load timeout");
        } else {
            for(int i = 0; i < this.slotPairs.length; ++i) {
                if(this.slotPairs[i][0] == x && this.slotPairs[i][1] == y) {
                    this.timeoutCount = 0;
                    return 0;
                }

                // The scan continues past free slots, so the highest free index is used, and a
                // duplicate anywhere returns before a slot is taken.
                if(this.slotPairs[i][0] == -1) {
                    freeSlot = i;
                }
            }

            if(freeSlot != -1) {
                this.slotPairs[freeSlot][0] = x;
                this.slotPairs[freeSlot][1] = y;
            } else {
                try {
                    this.wait(1000L);
                } catch (Exception e) {
                    ;
                }

                if(this.retryCount++ < 10) {
                    ++this.timeoutCount;
                    return this.reserveSlot(x, y);
                }
            }

            this.timeoutCount = 0;
            return 1;
        }
    }

    public final synchronized boolean containsSlot(int x, int y) {
        for(int i = 0; i < this.slotPairs.length; ++i) {
            if(this.slotPairs[i][0] == x && this.slotPairs[i][1] == y) {
                return true;
            }
        }

        return false;
    }

    public final synchronized void clearSlots() {
        for(int i = 0; i < this.slotPairs.length; ++i) {
            this.slotPairs[i][0] = -1;
            this.slotPairs[i][1] = -1;
        }

        this.retryCount = 0;
        this.timeoutCount = 0;
    }

    /**
     * Waits up to 2 seconds; busy is cleared after a notify or a timeout but not after an
     * interrupt.
     */
    public final synchronized void waitForIdle() {
        try {
            ++this.waiterCount;
            this.wait(2000L);
            this.busy = false;
        } catch (InterruptedException e) {
            ;
        } finally {
            --this.waiterCount;
        }

    }

    public final void notifyWaiters() {
        synchronized(this) {
            if(this.waiterCount > 0) {
                this.notifyAll();
            }

            if(this.waiterCount == 0) {
                this.busy = false;
            }

        }
    }

    /**
     * Like waitForIdle(), but only while busy and with a 10-second limit.
     */
    private synchronized void pauseBriefly() {
        if(this.busy) {
            System.currentTimeMillis();

            try {
                ++this.waiterCount;
                this.wait(10000L);
                this.busy = false;
            } catch (InterruptedException e) {
                ;
            } finally {
                --this.waiterCount;
            }

        }
    }

    public final synchronized boolean isIdle() {
        return !this.busy;
    }

    /**
     * If the tile run() is on is no longer in the table, sets the static HttpConnection2.cancelled
     * flag; then marks busy, resets both counters and bumps generation before scheduling run().
     */
    public final synchronized void markDirty() {
        if(!this.containsSlot(this.currentX, this.currentY)) {
            HttpConnection2.cancelled = true;
        }

        this.busy = true;
        this.retryCount = 0;
        this.timeoutCount = 0;
        ++this.generation;
        TaskExecutor.execute(this, 17, 0, false, 2);
    }

    /**
     * Only the copy is synchronized, so reserveSlot() can add entries while tiles load, and those
     * are picked up by the next run.
     */
    public void run() {
        int startGeneration = this.generation;

        int index;
        synchronized(this) {
            for(int i = 0; i < this.pending.length; ++i) {
                System.arraycopy(this.slotPairs[i], 0, this.pending[i], 0, this.pending[i].length);
            }

            index = 0;
        }

        for(; index < this.pending.length; ++index) {
            try {
                if(this.pending[index][0] != -1) {
                    this.currentX = this.pending[index][0];
                    this.currentY = this.pending[index][1];
                    // A non-null result clears the copied entry so the second pass skips it.
                    if(TileMapView.requestTileImage(this.source, this.currentX, this.currentY, true) != null) {
                        this.pending[index][0] = -1;
                        this.currentX = -1;
                    }

                    int currentGeneration = this.generation;
                }
            } catch (Exception e) {
                Log.logException("0071 loadImage failed!", e);
            }
        }

        for(int i = 0; i < this.pending.length; ++i) {
            try {
                if(this.pending[i][0] != -1) {
                    this.currentX = this.pending[i][0];
                    this.currentY = this.pending[i][1];
                    // Ends the second pass as soon as the source is flagged dirty.
                    if(this.source.dirty) {
                        break;
                    }

                    try {
                        // makes the InterruptedException handler below legal
                        if(false) {
                            throw new InterruptedException();
                        }

                        TileMapView.requestTileImage(this.source, this.currentX, this.currentY, false);
                    } catch (InterruptedException e) {
                        break;
                    }

                    int currentGeneration = this.generation;
                }
            } catch (Exception e) {
                Log.logException("0071 loadImage failed!", e);
            }
        }

        // Reached even when loads threw, because each exception is logged and the loop moves on.
        this.notifyWaiters();
    }

    static int reserveSlotFor(TileLoader2 loader, int x, int y) {
        return loader.reserveSlot(x, y);
    }

    static void pauseFor(TileLoader2 loader) {
        loader.pauseBriefly();
    }
}
