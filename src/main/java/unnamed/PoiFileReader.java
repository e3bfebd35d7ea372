/*
 * Reads one POI tile file into a storage: the input stream given to transfer is parsed as track
 * text into the target storage's pois track, with the source storage passed along.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

final class PoiFileReader extends FileTask {

  private final PoiStorage sourceStorage;
  private final PoiStorage targetStorage;

  PoiFileReader(PoiStorage owner, String filename, int mode, int capacity, PoiStorage source) {
    super(filename, 1, 1);
    this.targetStorage = owner;
    this.sourceStorage = source;
  }

  protected final void transfer(InputStream in, OutputStream out) {
    PoiStorage storage = targetStorage;
    storage.pois.parseTrackText(in, false, sourceStorage, false);
  }
}
