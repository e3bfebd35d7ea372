/*
 * Describes a map entry on top of MapDescriptor by adding a version, a type, a nickname and an
 * icon, and keeps such entries in MIDP record stores. loadFromDescriptor reads the extra fields
 * from a PropertyTable after the superclass has read its own. toDescriptorString writes them back
 * as key=value lines, and save stores those lines as the record bytes. load2 turns records back
 * into MapGroup or MapDescriptor2 objects, depending on the store type. save also writes the new
 * record ids back into the descriptors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** Verwaltet einen Descriptor 
      <li> prüft ob Coordinaten in den Limits des Descriptors
      <li> Loader für Listen von Descriptoren
 */
public abstract class Descriptor extends MapDescriptor {

  public int version;
  public int type              = 1;
  
  public String mapNickName;

  public String mapIcon;
    
  /** Recordnumber im Store. **/
  protected int recordId   = -1;
  public int status  = 0;
    
  public final String getName() {
      return mapNickName;
  }
  
  /**
   * The superclass fields are loaded first. A RuntimeException from the table lookups is rethrown
   * as a checked Exception whose message names the source, for example "MapDescriptor(\"a.txt\") "
   * followed by the cause's message. A null source shows as empty quotes.
   */
  protected void loadFromDescriptor(boolean flag, PropertyTable table, String source) throws Exception {
    super.loadFromDescriptor(flag, table, source);
    String sourceName = source != null ? source : "";

    try {
      this.version = table.getInt("Version");
      this.mapNickName = table.getRequired("MapNickName").toString();
      this.mapIcon = table.getRequired("MapIcon").toString();
      sourceName.equals("");
    } catch (RuntimeException e) {
      throw new Exception("MapDescriptor(\"" + sourceName + "\") " + e.getMessage());
    }
  }
  /**
   * Builds the descriptor text as key=value lines.
   *
   * @return the built String
   */
  public String toDescriptorString(boolean flag) {
    // The superclass text is copied as is, with no separator before the Version line. The MapIcon
    // line ends without a newline.
    String base = super.toDescriptorString(flag);
    StringBuffer buffer;
    (buffer = new StringBuffer(512)).append(base);
    buffer.append("Version");
    buffer.append("=");
    buffer.append(this.version);
    buffer.append("\n");
    buffer.append("Type");
    buffer.append("=");
    buffer.append(this.type);
    buffer.append("\n");
    buffer.append("MapNickName");
    buffer.append("=");
    buffer.append(this.mapNickName);
    buffer.append("\n");
    buffer.append("MapIcon");
    buffer.append("=");
    buffer.append(this.mapIcon);
    return buffer.toString();
  }
  
  public static Descriptor[] toArray(Vector vector) {
    Descriptor[] descriptors = new Descriptor[vector.size()];

    for(int i = 0; i < vector.size(); ++i) {
      descriptors[i] = (Descriptor)vector.elementAt(i);
    }

    return descriptors;
  }
  
  private static String storeName(int storeType) {
    // Store type 2 maps to GPS_ATLAS and type 1 to GPS_MAPS. Any other value gives null.
    return storeType == 2 ? "GPS_ATLAS" : (storeType == 1 ? "GPS_MAPS" : null);
  }

  private static Descriptor fromRecord(int storeType, byte[] data, int recordId) {
    // Uses the same type mapping as storeName, so records from GPS_ATLAS become MapGroup objects
    // and records from GPS_MAPS become MapDescriptor2 objects. Any other type yields null.
    return storeType == 2 ? new MapGroup(data, recordId) : (storeType    == 1 ? new MapDescriptor2(data, recordId) : null);
  }

  /** Loads all descriptors of the store, or only the given record if recordId is not negative. **/
  public static Descriptor[] load2(int storeType, int recordId) {
    String name = storeName(storeType);
    RecordStore store = null;
    RecordEnumeration enumeration = null;
    Descriptor[] descriptors = null;

    try {
      // Passing true creates the store if it does not exist yet, so loading from a new store gives
      // an empty array.
      store = RecordStore.openRecordStore(name, true);
      enumeration = store.enumerateRecords(null, null, true);
      int index;
      if (recordId < 0) {
        // The array is sized by the record count and filled in enumeration order, which follows no
        // sort because no comparator is given.
        descriptors = new Descriptor[store.getNumRecords()];
        index = 0;

        while(enumeration.hasNextElement()) {
          int nextRecordId = enumeration.nextRecordId();
          descriptors[index++] = fromRecord(storeType, store.getRecord(nextRecordId), nextRecordId);
        }
      } else {
        descriptors = new Descriptor[1];
        descriptors[0] = fromRecord(storeType, store.getRecord(recordId), recordId);
      }

      return descriptors;
    } catch (Exception e) {
      // On failure the partly built array is returned. It is null if the failure came before
      // allocation; otherwise it keeps null slots after the last record read.
      Log.logException("Load Descriptor", e);
      return descriptors;
    } finally {
      // The cleanup runs on every exit path. Failures while destroying the enumeration or closing
      // the store are ignored, and a garbage collection is requested at the end.
      try {
        if (enumeration != null) {
          enumeration.destroy();
        }
      } catch (Exception e) {
        ;
      }

      try {
        if (store != null) {
          store.closeRecordStore();
        }
      } catch (Exception e) {
        ;
      }

      System.gc();
    }
  }

  public static void save(int storeType, Descriptor[] descriptors) throws Exception {
    String name = storeName(storeType);
    // The whole store is dropped and recreated, so afterwards it holds exactly the given
    // descriptors, in array order.
    RecordStore.deleteRecordStore(name);
    RecordStore store = RecordStore.openRecordStore(name, true);

    try {
      for(int i = 0; i < descriptors.length; ++i) {
        Descriptor descriptor = descriptors[i];
        byte[] bytes;
        // Each descriptor's recordId is replaced by the id the store assigns to its new record.
        descriptors[i].recordId = store.addRecord(bytes = descriptor.toDescriptorString(false).getBytes(), 0, bytes.length);
      }

    } catch (Exception e) {
      throw e;
    } finally {
      // The store is closed even when an add fails. Records added before the failure stay in the
      // store.
      store.closeRecordStore();
    }
  }

  /**
   * Gives "-1" for a descriptor whose recordId still has its initial value.
   */
  public String getRecordIdText() {
	  Descriptor descriptor = this;
	  return String.valueOf(descriptor.recordId);
  }
  
  public abstract MapDescriptor2 toMap();
  
  public abstract int appendTo(StringBuffer buffer);


  public abstract boolean matches(Coordinate2 position);

  /**
   * Replaces the field's default type of 1.
   */
  public Descriptor(int type) {
    this.type = type;
  }
}
