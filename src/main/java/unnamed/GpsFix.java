/*
 * Immutable location fix built by jp from one JSR-179 reading, holding accuracy, position, course
 * and speed. It asks its owning jp for the provider state each time it grades itself or prints
 * itself. getSatellites turns accuracy into a 0 to 4 grade only while that state is
 * LocationProvider.AVAILABLE and returns -1 otherwise. NmeaFixTask drops any fix graded -1.
 */
package unnamed;

import javax.microedition.location.LocationProvider;

final class GpsFix implements LocationFix
{
    private final float accuracy;
    private final Coordinate coordinates;
    private final float course;
    private final float speed;
    private final int satellites;
    private final jp owner;
    
    GpsFix(final jp owner, final float accuracy, final Coordinate coordinates, final float course, final float speed, final int satellites) {
        this.owner = owner;
        this.accuracy = accuracy;
        this.coordinates = coordinates;
        this.course = course;
        this.speed = speed;
        // The field is set to -1 whatever satellites holds, so getSatellites grades by accuracy
        // alone and getFixQuality returns -1.
        this.satellites = -1;
    }
    
    public final float getAccuracy() {
        return this.accuracy;
    }
    
    public final Coordinate getPosition() {
        return this.coordinates;
    }
    
    public final boolean hasFix() {
        return true;
    }
    
    public final float getHeading() {
        return this.course;
    }
    
    public final float getSpeed() {
        return this.speed;
    }
    
    /**
     * Lower accuracy values give higher grades, and a non-positive accuracy counts as unknown.
     * Example with state AVAILABLE: accuracy 120 fails the 50 test, passes the 150 test and
     * returns 3; accuracy 2000 or 0 returns 0. With any other owner state the result is -1.
     */
    public final int getSatellites() {
        final boolean hasAccuracy = this.accuracy > 0.0f;
        if (this.satellites != -1) {
            if (jp.getStateOf(this.owner) == LocationProvider.AVAILABLE) {
                    if (hasAccuracy && this.accuracy < 50.0f && this.satellites > 4) {
                        return 4;
                }
                if (hasAccuracy && this.accuracy < 150.0f && this.satellites > 3) {
                    return 3;
                }
                if (hasAccuracy && this.accuracy < 300.0f && this.satellites > 2) {
                    return 2;
                }
                // && binds tighter than ||, so more than two satellites alone is enough for grade
                // 1.
                if (hasAccuracy && this.accuracy < 1500.0f || this.satellites > 2) {
                    return 1;

                }
                return 0;

            }
        }
        else if (jp.getStateOf(this.owner) == LocationProvider.AVAILABLE) {
            if (hasAccuracy && this.accuracy < 50.0f) {
                return 4;
            }
            if (hasAccuracy && this.accuracy < 150.0f) {
                return 3;
            }
            if (hasAccuracy && this.accuracy < 300.0f) {
                return 2;
            }
            if (hasAccuracy && this.accuracy < 1500.0f) {
                return 1;
            }
            return 0;

        }
        return -1;
    }
    
    public final int getFixQuality() {
        return this.satellites;
    }
    
    public final String toString() {
        // The state is read live from the owner, so it can differ from the state at the time the
        // fix was made.
        return new StringBuffer().append(this.coordinates).append(" accuracy: ").append(this.accuracy).append(" course: ").append(this.course).append(" speed: ").append(this.speed).append(" satellites: ").append(this.satellites).append(" state: ").append(jp.getStateOf(this.owner)).toString();
    }

}
