/*
 * Map groups, or atlases, stored as descriptors of kind 2, each holding an ordered list of
 * map-type and map-name entries. Groups are built from a file, from stored bytes, or from a
 * directory scan. linkMaps then resolves each entry against the loaded map descriptors, drops
 * names with no match and counts references on the matched maps. loadAll ties these steps
 * together: it scans or reloads maps and atlases according to flag bits, links them and returns
 * one array. selectedIndex picks the entry that toMap and appendTo act on.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class MapGroup extends Descriptor {

  /**
   * These are TypedName entries in descriptor order. After resolveMaps, every remaining entry
   * holds its MapDescriptor2 in value, which matches relies on.
   */
  Vector entries = new Vector();
  int selectedIndex = 0;

  private MapGroup(String mapName) {
    super(2);
    loadFromFile(true, mapName);
  }

  public MapGroup(byte[] input, int recordId) {
    super(2);
    loadFromBytes(false, input, "");
    this.recordId = recordId;
  }

  protected final void loadFromDescriptor(
    boolean compact,
    PropertyTable props,
    String prefix) {

    super.loadFromDescriptor(compact, props, prefix);

    // Reads the numbered pairs mapType0/mapName0, mapType1/mapName1 and so on until the next
    // mapType key is absent. If getRequired or anything else throws, the loop ends and the entries
    // already added stay.
    int idx = 0;
    try {
      String mapType;
      while ((mapType = (String) props.get("mapType" + idx)) != null) {
        String mapName = props.getRequired("mapName" + idx);
        TypedName name = new TypedName(mapType, mapName);
        entries.addElement(name);
        idx++;
      }
    } catch (Exception ex) {
      // Ende erreicht;
    }
  }

  private static Descriptor[] loadFromDirectory(String path, Vector override) {
    try {
      Vector result = new Vector();
      FileConnection dir = null;
      try {
      // Override paths become groups before the directory is listed, so they come first in the
      // result.
      dir = (FileConnection) Connector.open(path, Connector.READ);

      if(override != null) {
        for(int i = 0; i < override.size(); i++) {
          result.addElement(new MapGroup((String) override.elementAt(i)));
        }
      }
      if(dir.exists()) {
        if(dir.isDirectory() == false)
          throw new MessageException("0058 MapAtlas.reload() - Root must be a diretory!");

        String file;
        for (Enumeration f = dir.list("*", true); f.hasMoreElements(); ) {

          // Names are lowercased before the dot check and before being joined to the directory
          // URL, and dot-prefixed names are skipped.
          file = f.nextElement().toString().toLowerCase();
          if (file.charAt(0) != '.') {
            String mapName = dir.getURL() + file;
            result.addElement(new MapGroup(mapName));
          }
        }

      }
      } finally {
        if (dir != null)
          dir.close();
      }
      Descriptor[] res = Descriptor.toArray(result);
      // Saving the scanned groups as kind 2 is what lets a later loadAll without bit 4 read them
      // back through Descriptor.load(2, -1).
      Descriptor.save(2, res);
      return res;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  private static void linkMaps(Descriptor[] maps, Descriptor[] atlanten) {
    Hashtable mapIndex = MapDescriptor.indexByName(maps);
    MapGroup grp;
    for (int i = 0; i < atlanten.length; i++) {
      grp = (MapGroup) atlanten[i];
      grp.resolveMaps(mapIndex);
    }
  }

  public void resolveMaps(Hashtable mapIndex) {
    TypedName name;
    Object temp;
    for (int i = 0; i < entries.size(); i++) {
      name = (TypedName) entries.elementAt(i);
      // Lookup uses the lowercased entry name, and only a hit that is a MapDescriptor2 is linked
      // and gets its refCount raised.
      temp = mapIndex.get(name.name.toLowerCase());
      if ((temp != null) && (temp instanceof MapDescriptor2)) {
        name.value = (MapDescriptor2) temp;
        name.value.refCount++;
      } else {
        // Removing an element shifts later entries down, so i is stepped back to examine the
        // element now at the same position.
        entries.removeElementAt(i);
        i--;
      }
    }
  }

  public final String toDescriptorString(boolean compact) {
    StringBuffer buffer = new StringBuffer(512);
    buffer.append(super.toDescriptorString(compact));
    buffer.append("\n");
    TypedName name;
    int cnt = 0;
    // cnt renumbers from 0 in list order, so the written keys are consecutive, which is what
    // loadFromDescriptor's loop needs to read them all back.
    for (Enumeration e = entries.elements(); e.hasMoreElements(); cnt++) {
      name = (TypedName) e.nextElement();
      buffer.append("mapName" + cnt + "=");
      buffer.append(name.name);
      buffer.append("\n");

      buffer.append("mapType" + cnt + "=");
      buffer.append(name.type);
      buffer.append("\n");
    }
    return buffer.toString();
  }

  public static Descriptor[] filterMaps(Descriptor[] atlanten, Coordinate2 pt) {
    Vector result = new Vector();
    Descriptor grp;
    for (int i = 0; i < atlanten.length; i++) {
      grp = atlanten[i];
      if (grp.matches(pt)) {
        result.addElement(grp);
      }
    }
    return Descriptor.toArray(result);
  }

  public static Descriptor[] loadAll(int flags, StringBuffer paths) {
    try {
      // Bit 4 rescans the file system instead of reading stored descriptors, bit 2 puts plain maps
      // in the result, bit 1 loads and links atlases, bit 8 is rejected with an exception, and bit
      // 0x10 keeps entries whose status is above zero.
      boolean scanFiles = (flags & 4) > 0;
      boolean listMaps = (flags & 2) > 0;
      boolean loadAtlases = (flags & 1) > 0;

      Vector directoryOverrides = null;
      // The override list exists only when atlases are rescanned. It is handed to fillPathes, and
      // loadFromDirectory then adds one group per path it holds.
      if(loadAtlases && scanFiles)
        directoryOverrides = new Vector();
      Descriptor[] maps = null;
      // Maps are loaded even when bit 2 is clear, because linking atlases needs them.
      if(scanFiles) {
        Vector found = new Vector();
        MapDescriptor2.fillPathes(AppContext.instance.translate("maps"), paths, found, directoryOverrides);
        maps = Descriptor.toArray(found);
        Descriptor.save(1, maps);
      } else {
        maps = Descriptor.load(1, -1);
      }
      Descriptor[] atlases = null;
      if(loadAtlases) {
        if (scanFiles)
          atlases = loadFromDirectory(AppContext.instance.translate("atlas"), directoryOverrides);
        else
          atlases = Descriptor.load(2, -1);

        linkMaps(maps, atlases);
      }

      Descriptor[] result = null;
      // With both bits set, atlases come first: 2 atlases and 5 maps give a 7-slot array with the
      // atlases at indexes 0 and 1 and the maps at 2 to 6.
      if(listMaps && loadAtlases) {
        result = new Descriptor[maps.length + atlases.length];
        System.arraycopy(atlases, 0, result, 0, atlases.length);
        System.arraycopy(maps, 0, result, atlases.length, maps.length);
      } else if (listMaps) {
        result = maps;
      } else if (loadAtlases) {
        result = atlases;
      } else
        throw new Exception("Neither Maps nor Atlanten are requested, ??");


      if ((flags & 8) > 0) {
        throw new Exception("Sorting is not implemented!");
      }

      final boolean listDisabled = (flags & 0x10) > 0;

      // Unless bit 0x10 is set, entries with status above zero are removed. For example, statuses
      // 0, 1, 0 give cnt 1 and a two-element array holding the first and third entries.
      if(listDisabled == false) {
        int cnt = 0;
        for(int i =0; i < result.length ; i++) {
          if(result[i].status > 0)
            cnt++;
        }
        if(cnt > 0) {
          Descriptor[] temp = new Descriptor[result.length - cnt];
          int pos = 0;
          for(int i = 0; i < result.length; i++) {
            if(result[i].status == 0) {
              temp[pos] = result[i];
              pos++;
            }
          }
          result = temp;
        }
      }
      return result;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public final TypedName[] getMapEntries() {
    TypedName[] res = new TypedName[entries.size()];
    for (int i = 0; i < entries.size(); i++) {
      res[i] = (TypedName) entries.elementAt(i);
    }
    return res;
  }

  /**
   * Returns the selected entry's map, or null when selectedIndex is past the end of the list.
   */
  public final MapDescriptor2 toMap() {
    if((entries != null) && (entries.size() > selectedIndex))
      return ((TypedName) entries.elementAt(selectedIndex)).value;
    return null;
  }

  public final int hashCode() {
    // The nickname hash is XORed with the entry count, for example the nickname's hash ^ 3 for
    // three entries.
    return mapNickName.hashCode() ^ entries.size();
  }

  public final boolean equals(Object other) {
    if (other instanceof MapGroup) {
      // Once the nicknames are equal, comparing hashes reduces to comparing entry counts. The
      // entry contents themselves are not compared.
      if (((MapGroup)other).mapNickName.equals(mapNickName)
          && (hashCode() == ((MapGroup)other).hashCode())) {
        return true;
      }
    }
    return false;
  }

  public final int appendTo(StringBuffer buffer) {
    return toMap().appendTo(buffer);
  }

  /**
   * True when any entry's map matches the point, so an empty group never matches.
   */
  public final boolean matches(Coordinate2 pt) {
    TypedName map;
    for (int i = 0; i < entries.size(); i++) {
      map = (TypedName) entries.elementAt(i);
      if (map.value.matches(pt)) {
        return true;
      }
    }
    return false;
  }

  public final String getRecordIdText() {
    return "@" + super.getRecordIdText();
  }

  // Rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Type erasure makes this cast unchecked, so any Throwable escapes. The RuntimeException
    // return type only lets callers write throw sneakyThrow(ex) for flow analysis.
    throw (T) thrown;
  }

}
