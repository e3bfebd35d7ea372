/*
 * Plain state with no methods: six-slot arrays of sample times and x/y positions with a count,
 * plus the last point, its time and the velocities.
 */
package unnamed;

public final class VelocityTracker {
    int count = 0;
    long[] timestamps = new long[6];
    float[] xs = new float[6];
    float[] ys = new float[6];
    float lastX;
    float lastY;
    long lastTime;
    float velocityX;
    float velocityY;
}
