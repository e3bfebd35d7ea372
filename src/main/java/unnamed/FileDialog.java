/*
 * Stores one data object per item added to a CommandList, keyed by the index that the inherited
 * addItem returns. With a TrackDetailFormatter, removeFragment shortens the title and getDetail
 * supplies the detail text; without one, the detail is empty.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

final class FileDialog extends CommandList
{
  private Hashtable dataByItem;

  public FileDialog(String paramString, int paramInt)
  {
    super(paramString, 3);
    this.dataByItem = new Hashtable();
  }

  public final int addItem(String title, Image image, Object data, TrackDetailFormatter detailFormatter)
  {
    int i = -1;
    if( detailFormatter!=null )
      i = addItem(new MenuItem2(detailFormatter.removeFragment(title), image,
              detailFormatter.getDetail(title), -1, true));
    else
      i = addItem(new MenuItem2(title, image, "", -1, true));

    // The same index serves as the key for getItemData, so an index that is returned again
    // replaces the earlier data.
    this.dataByItem.put(new Integer(i), data);

    return i;
  }

  public final Object getItemData(int i) {
    return this.dataByItem.get(new Integer(i));
  }

  public final String toString() {
    return new StringBuffer().append("FileDialog(").append(super.toString()).append(")").toString();
  }
}
