/*
 * Mutable holder for an int array, stored by reference as given.
 */
package unnamed;

public final class IntArrayHolder {

  int[] values;

  IntArrayHolder(int[] values) {
    this.values = values;
  }
}
