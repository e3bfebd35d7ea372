/*
 * Buffers the latest GGA and RMC NMEA sentences and turns them into a position fix. addSentence
 * only stores the raw text. update parses the stored sentences, at most once per 200 ms unless
 * forced: it checks each checksum, splits the sentence into comma fields and merges the result
 * into the running fix. parseAll resets the buffers, feeds in a batch, forces an update and
 * returns a copy of the fix.
 */
package unnamed;

public final class NmeaParser {

  public LineReader listener = null;

  public Waypoint fix = null;

  /**
   * This scratch array is reused by every parse, so up to 16 fields are held per sentence.
   */
  private String[] fields = new String[16];
  private String ggaSentence = null;
  private String rmcSentence = null;

  private long lastUpdateTime = 0;

  public void addSentence(String nmea) {
    if (nmea == null)
      return;

    if (nmea.startsWith("$"))
      nmea = nmea.substring(1);

    if (nmea.startsWith("GPGGA")) {
      ggaSentence = nmea;
    } else if (nmea.startsWith("GPRMC")) {
      rmcSentence = nmea;
    }
  }

  private Waypoint parseSentence(String line) {
    if (line.startsWith("$"))
      line = line.substring(1);

    Waypoint res = null;
    if (line.startsWith("GPGGA")) {
      res = new GpggaSentence();
    } else if (line.startsWith("GPRMC")) {
      res = new GprmcSentence();
    }
    if (res != null) {
      char[] data = line.toCharArray();
      int checkSum = 0;
      int pos = 0;
      // XOR of every character before '*'. Because the leading $ was already removed, this covers
      // the characters an NMEA checksum spans.
      while ((pos < data.length) && (data[pos] != '*')) {
        checkSum = checkSum ^ data[pos];
        pos++;
      }
      // NMEA checksums are always written with two hex digits
      String expected = Integer.toHexString(checkSum);
      if (expected.length() < 2)
        expected = "0" + expected;
      // The sentence is rejected when there is no '*' or when the text after it differs from the
      // computed hex. The comparison ignores case, so '*0a' and '*0A' both pass for checksum 10.
      if ((pos >= data.length) || (data[pos] != '*')
        || !expected.equalsIgnoreCase(line.substring(pos + 1))) {
        Log.logInfo("Invalid GPS data checksum", 10);
        return null;
      }

      // The new object is merged with the previous fix before its own fields are applied, so this
      // sentence's fields are written last.
      if (fix != null)
        res.merge(fix);
      try {
        String[] temp = fields;
        int start = 0;
        int end = 0;

        String substring = line;
        int itemCount = 0;
        // Splits on commas into at most 16 slots. The text after the last comma fills the next
        // free slot, and once all 16 are used the remainder is dropped.
        while((itemCount < temp.length) && (end = substring.indexOf(',', start)) >= 0) {
          temp[itemCount] = substring.substring(start, end);
          start = end + 1;
          itemCount++;
        }

        if(itemCount < temp.length)
          temp[itemCount] = substring.substring(start);
        else
          itemCount = temp.length;

        int fieldCount = itemCount;
        if (fieldCount > fields.length)
          fieldCount = fields.length;
        // Slot 0 holds the sentence id, such as GPGGA, so labels start at field 1.
        for (int i = 1; i < fieldCount; i++) {
          res.setLabel(i, fields[i]);
        }
        fix = res;

      } catch (IllegalArgumentException ex) {
        Log.logInfo("Invalid GPS data: " + line, 10);
      }
    }
    return res;
  }

  public void update(boolean force) {
    long now = System.currentTimeMillis();
    // Without force, a parse happens only when more than 200 ms have passed since the last one.
    // RMC is parsed before GGA.
    if (!force) {
      if ((now - lastUpdateTime) > 200)
        force = true;
    }
    if (force) {
      Waypoint temp;
      if (rmcSentence != null) {
        temp = parseSentence(rmcSentence);
        if (temp != null && fix != null) {
          fix.merge(temp);
        }
      }

      if (ggaSentence != null) {
        temp = parseSentence(ggaSentence);
        if (temp != null && fix != null) {
          fix.merge(temp);
        }
      }
      lastUpdateTime = now;
    }
  }

  public final Waypoint parseAll(String[] input) {
    // Both buffers are cleared first so a batch that lacks one sentence type does not reparse an
    // older one. The previous fix is kept and still seeds the next parse.
    ggaSentence = null;
    rmcSentence = null;
    for(int i = 0; i < input.length; i++) {
      addSentence(input[i]);
    }
    update(true);
    return (fix == null ? null : (Waypoint)fix.copy());
  }


}
