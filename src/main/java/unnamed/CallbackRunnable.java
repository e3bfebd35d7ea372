/*
 * Wraps a Callback and a fixed argument so the call can be run wherever a Runnable is expected.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
    private Callback callback;
    private Object argument;

    public CallbackRunnable(Callback cb, Object arg) {
        this.callback = cb;
        this.argument = arg;
    }

    public final void run() {
        // A null callback makes run do nothing.
        if (this.callback != null) {
            this.callback.invoke(this.argument);
        }
    }
}
