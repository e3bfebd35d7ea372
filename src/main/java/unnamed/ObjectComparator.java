/*
 * Callback that compares two objects and reports their relation as an int.
 */
package unnamed;

public interface ObjectComparator {
  
  public int compare(Object a, Object b);

}
