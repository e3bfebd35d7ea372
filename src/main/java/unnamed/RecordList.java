/*
 * Keeps DeviceEntry objects in a public Vector and lists their names.
 */
package unnamed;

import java.util.Vector;

public final class RecordList {
  public Vector records = new Vector();

   public final DeviceEntry getRecord(int index) {
    return (DeviceEntry)this.records.elementAt(index);
  }

   /**
    * The names array has one slot per record. A null entry leaves its slot null, so names stay
    * aligned with record indices.
    */
   String[] getRecordNames() {
    String[] names = new String[this.records.size()];

    for(int i = 0; i < this.records.size(); ++i) {
      if(this.getRecord(i) != null) {
        names[i] = this.getRecord(i).name;
      }
    }

    return names;
  }
}
