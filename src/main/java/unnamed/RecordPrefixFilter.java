/*
 * A RecordStore filter for records that start with a flags short, then a name-length short at
 * offset 2, then the name bytes from offset 4.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

final class RecordPrefixFilter
  implements RecordFilter
{
  public int requiredBits;
  public int excludedBits;
  public String prefix;

  /**
   * A null prefix matches any name; a prefix is lowercased to match the lowercased names.
   */
  public final void setFilters(int requiredBits, int excludedBits, String prefix)
  {
    this.requiredBits = requiredBits;
    this.excludedBits = excludedBits;
    this.prefix = (prefix == null) ? null : prefix.toLowerCase();
  }

  public final boolean matches(byte[] record)
  {
    if ((record != null) && (record.length > 1))
    {
      short flags = NmsStore.readShortAt(0, record);
      // A record passes if it has at least one required bit and no excluded bit. With requiredBits
      // 0, nothing matches.
      if (((flags & this.requiredBits) != 0) && ((flags & this.excludedBits) == 0))
      {
        if (this.prefix != null)
        {
          int nameFlag = NmsStore.readShortAt(2, record);
          // Bytes are decoded with the platform default encoding and lowercased before the prefix
          // test.
          String recordId = new String(record, 4, nameFlag).toLowerCase();
          return recordId.startsWith(this.prefix);
        }
        return true;
      }
    }
    return false;
  }
}
