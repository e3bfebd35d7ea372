/*
 * Writes one POI into a tile file. An empty file gets a whole new track that holds just this
 * point, and an existing file gets only the point's coordinate line.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

final class PoiFileWriter extends FileTask {

  private final String fileName;
  private final TrackPoint poi;

  PoiFileWriter(PoiStorage storage, String fileName, int mode, String fileName2, TrackPoint poi) {
    super(fileName, 515);
    this.fileName = fileName2;
    this.poi = poi;
  }

  protected final void transfer(InputStream in, OutputStream out) throws IOException {
    // A size of zero means the file has no track yet, so the full track form is written; otherwise
    // one line from formatCoords is printed and flushed to the stream.
    if (getSize() == 0L) {
      Track track;
      (track = new Track(false, fileName)).getExtraPoints().add(poi);
      track.write(out, 4);
    } else {
      PrintStream p;
      (p = new PrintStream(out)).println(poi.formatCoords(4));
      p.flush();
    }
  }
}
