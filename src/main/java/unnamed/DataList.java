/*
 * Implicit LCDUI list that keeps a side table linking each appended row to an arbitrary data
 * object.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class DataList extends List {
  Hashtable data = new Hashtable();

  public DataList(String title, int listType) {
    super(title, Choice.IMPLICIT);
  }

  public final int appendItem(String text, Image image, Object data) {
    int idx = super.append(text, image);
    // The key is the row index that append returned, boxed as an Integer, so lookups must use the
    // same boxed index.
    this.data.put(new Integer(idx), data);
    return idx;
  }

}
