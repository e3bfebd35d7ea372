package unnamed;

import java.util.TimerTask;

/**
 * The key repeat task moves the map view in the direction of the game
 * action of a pressed key. It executes each 10 ms on the timer of the
 * MainCanvas.
 */
final class KeyRepeatTask extends TimerTask {

    /////////////////////////////////// instance data ///////////////////////////////

    /**
     * The key code whose game action is repeated.
     */
    private int keyCode;
    /**
     * A short cut reference to the MainCanvas class from which
     * the instance of KeyRepeatTask was created.
     */
    private final MainCanvas owner;

    ///////////////////////////////// public functions ////////////////////////////////

    public KeyRepeatTask(MainCanvas owner,int keyCode) {
        super();
        this.owner=owner;
        this.keyCode=keyCode;
        // Scheduling here starts the task on creation, at once and then every 10 ms. A TimerTask
        // cannot be scheduled twice.
        owner.timer.schedule(this,0,10);
    }

    public final void run() {
        // Ticks skipped here leave the task scheduled.
        if(owner.paused)
            return;

        // Be sure not to act while loading
        if(owner.getCurrentView()!=owner.mapView || owner.mapView.isZoomable())
            return;

        // Moves 4 units per tick.
        owner.mapView.scrollStep(owner.getGameAction(keyCode),4);

        TaskExecutor.execute(owner.repaintTask);
        owner.repeatTicks=16;
    }
}
