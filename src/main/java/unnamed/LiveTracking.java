package unnamed;

/**
 * Live tracking: the running component and the listener it hangs on the recorded track. Both are
 * null while the feature is off; AppResetTask clears them.
 */
public final class LiveTracking {

    public static LiveTracking instance = null;
    public static FixListener trackListener = null;
}
