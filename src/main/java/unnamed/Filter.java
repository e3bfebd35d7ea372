/*
 * Declares three checks that a filter applies to speeds, integer values and location fixes.
 */
package unnamed;

/**
 * Filter Interface
 */
public interface Filter {

   public boolean acceptSpeed(float raw);
   /**
    * In both implementations shown, true means the value is rejected.
    */
   public boolean acceptValue(int smoothed);
   public boolean acceptLocation(LocationFix val);

}
