package unnamed;

public final class ThrottledListener implements FixListener {
  private FixListener next;
  private long minIntervalMs;
  private long minDistance;
  private long lastFireTime, lastCheckTime;
  private Coordinate lastFix;

  /**
   * create throttling listener. Forwards a fix once minIntervalMs have passed
   * since the last forwarded one, or once we have moved more than minDistance.
   */
  public ThrottledListener(FixListener next0, int minIntervalMs0, int minDistance0, int angle) {
    next = next0;
    minIntervalMs = minIntervalMs0;
    minDistance = minDistance0;
    lastFireTime = 0;
  }
  
  public ThrottledListener(FixListener next0, int minIntervalMs0) {
    this(next0, minIntervalMs0, 0, -1);
  }
  
  
  public final void onFixUpdated(GpsSource gps, LocationFix fix) {

      // Throttling applies only while the source state is exactly 1. Otherwise state resets and
      // every reading, even null, is forwarded.
      if (gps.getState() ==1
          && fix != null) {
        boolean due = false;
        long now = System.currentTimeMillis();

        // With a non-positive interval only distance decides.
        if (minIntervalMs > 0) {
          long deltaTime = now - lastFireTime;
          // lastFireTime 0 means nothing has been forwarded yet, so the first fix always passes.
          due = lastFireTime == 0 || deltaTime > minIntervalMs;
        }
        if (!due && minDistance >0) {
          if (lastFix ==null) {
              due = true;
          } else {
            // lastCheckTime starts at 0, so the first distance check runs at once.
            long deltaTime = now - lastCheckTime;

            /* check the distance at most once per second */
            if (deltaTime > 1000) {
              lastCheckTime = now;
              /* calc distance */
              int metersMoved = (int) Math.abs(fix.getPosition().distanceTo(lastFix));
              due = metersMoved > minDistance;
            }
          }
        }
        if (due && fix != null ) {
          lastFireTime = now;
          lastFix = fix.getPosition();
          next.onFixUpdated(gps,fix);
        }
      } else {
        lastFireTime = 0;
        lastFix = null;
        next.onFixUpdated(gps, fix);
      }
    }

  /** Takes the id of the listener it forwards to. */
  public final int getId() {
    return next.getId();
  }
  
}
