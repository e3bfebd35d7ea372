/*
 * Forwards every onValue call unchanged to the list. The two PreferenceField references are stored
 * but not read in this class.
 */
package unnamed;

final class ValueSetterListener implements ValueCallback {
  private final PreferenceField altField;
  private final ItemList list;
  private final PreferenceField field;

   ValueSetterListener(PreferenceField field, PreferenceField altField, ItemList list) {
    this.field = field;
    this.altField = altField;
    this.list = list;
  }

   public final void onValue(Object value, int index) {
    this.list.onValue(value, index);
  }
}
