/*
 * A bar of MemberInfo icon items that opens and closes, lays out its visible items from the screen
 * size, and paints each one with an icon chosen by focus and flags. A pointer press toggles flag 2
 * on the item under it. The release then hands that item to the abstract indexOfItem. Layout runs
 * lazily on paint while the origin is still (0,0), which is why reset leads to a new layout.
 * Subclasses supply indexOfItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only items with visible set are laid out, drawn and hit-tested. Orientation 16 places them in a
 * row at the top right. Any other value stacks them in a column centred on the right edge.
 */
public abstract class MenuBar
        implements Focusable
{
  /**
   * -1 means that no item has focus. onPointerDown sets it, and opening, closing and reset clear
   * it.
   */
  public int focusIndex;
  private int orientation;
  private int originX;
  private int originY;
  private int itemHeight;
  private int itemWidth;
  /**
   * Must be non-null with no null entries, since layout and paint read each entry's visible field
   * without a check.
   */
  public MemberInfo[] items;
  private boolean visible;
  private int totalHeight;
  private int barWidth;
  private int drawWidth;
  /**
   * Time the bar was opened. Presses within 100 ms of it are ignored, and zero turns that check
   * off.
   */
  private long openTime;

  public abstract int indexOfItem(MemberInfo paramMenuItem);

  public MenuBar(MemberInfo[] paramArrayOfMenuItem, int paramInt)
  {
    this.orientation = paramInt;
    setItems(paramArrayOfMenuItem);
  }

  private void setItems(MemberInfo[] paramArrayOfMenuItem) {
    this.items = paramArrayOfMenuItem;
    if ((this.items != null) && (this.items.length > 0)) {
      // Every item is laid out with the size of the first item's eventKey icon.
      this.itemHeight = IconLoader.loadIconNoScale(this.items[0].eventKey).getHeight();
      this.itemWidth = IconLoader.loadIconNoScale(this.items[0].eventKey).getWidth();
    }
    this.totalHeight = this.itemHeight;
    for (int i = 0; i < this.items.length; i++)
      if (this.items[i] != null)
        this.items[i].removeFlag(2);
  }

  public final int getTotalHeight()
  {
    return this.totalHeight;
  }

  public final boolean hitTest(int paramInt1, int paramInt2) {
    // The hit area extends by a third of totalHeight on the left, top and bottom. For example, a
    // row with three 30-px items of height 24 on a 240-wide screen has barWidth 96, originX 144
    // and a margin of 8. When open, any x≥136 with -4<y<36 hits. When closed, only x>208 does.
    int i = this.totalHeight / 3;
    if (this.visible) {
      if ((this.originX - i <= paramInt1) && (this.originY - i < paramInt2) && (paramInt2 < this.originY + this.totalHeight + i))
        return true;
    }
    else if ((this.originX + this.barWidth - this.totalHeight - i < paramInt1) && (this.originY - i < paramInt2) && (paramInt2 < this.originY + this.totalHeight + i))
      return true;

    return false;
  }

  public final boolean paintFocus(Graphics paramGraphics) {
    // An origin of (0,0) means no layout has run since the bar was created or reset.
    if ((this.originX == 0) && (this.originY == 0)) {
      layoutForScreen();
    }
    if (this.visible) {
      int i = paramGraphics.getColor();
      LineUtil.paintOverlay(paramGraphics, -1059004192);
      // Orientation 16 fills a band across the screen width and draws apemap.png at its left end;
      // other orientations fill only the bar.
      if (this.orientation == 16) {
        paramGraphics.fillRoundRect(2, this.originY, this.drawWidth, this.totalHeight, 10, 10);
        paramGraphics.setColor(i);
        paramGraphics.drawImage(IconLoader.loadIconNoScale("apemap.png"), this.totalHeight / 2, 
                this.originY + this.totalHeight / 2, 6);
      }
      else {
        paramGraphics.fillRoundRect(this.originX - 2, this.originY, this.barWidth, this.totalHeight, 10, 10);

        paramGraphics.setColor(i);
      }
    }
    if (this.visible) {
      int i = this.items.length;
      int j = this.orientation == 16 ? this.originX : this.originY;
      for (int k = 0; k < i; k++) {
        // The focused item uses eventKey and is drawn 4 px up (row) or 4 px left (column).
        // Otherwise flag 2 selects aeKey, flag 64 selects adKey, and any other item uses dataKey.
        boolean bool = k == this.focusIndex;
        String str;
        if (this.items[k].visible) {
          if (bool) {
            str = this.items[k].eventKey;
          }
          else if (this.items[k].hasFlagTwo()) {
            str = this.items[k].aeKey;
          }
          else if ((this.items[k].flags & 64) != 0)
            str = this.items[k].adKey;
          else
            str = this.items[k].dataKey;
          Image img =  IconLoader.loadIconNoScale(str);
          if (this.orientation == 16) {
            paramGraphics.drawImage(img, j, bool ? this.originY - 4 : this.originY, 20);

            j += this.itemWidth + 2;
          }
          else {
            paramGraphics.drawImage(img, bool ? this.originX - 4 : this.originX, j, 20);

            j += this.itemHeight + 2;
          }
        }
      }
    }

    return this.visible;
  }

  public final boolean isFocused() {
    return this.visible;
  }

  public final void setFocused(boolean paramBoolean) {
    // openTime is recorded only when a closed bar opens; any other call zeroes it.
    if ((paramBoolean) && (this.visible != paramBoolean))
      this.openTime = System.currentTimeMillis();
    else {
      this.openTime = 0L;
    }
    this.visible = paramBoolean;
    this.focusIndex = -1;
  }

  public final void layoutForScreen() {
    layoutItems(GuiMaster.instance.getScreenWidth(), GuiMaster.instance.getScreenHeight());
  }

  /**
   * Only visible items take space. For example, a column of three items of height 24 on a 320-high
   * screen has totalHeight 78 and originY 121.
   */
  public final void layoutItems(int paramInt1, int paramInt2) {
    this.drawWidth = paramInt1 - 4;
    GuiMaster.fontLargePlain.getHeight();
    int j = 0;
    for (int k = 0; k < this.items.length; k++) {
      if (this.items[k].visible) {
        j++;
      }
    }
    switch (this.orientation) {
      case 16:
        this.totalHeight = this.itemHeight;

        this.barWidth = (this.itemWidth + 2) * j;
        this.originY = 4;
        this.originX = (paramInt1 - this.barWidth);

        int m = this.originX;

        for (int n = 0; n < this.items.length; n++)
          if (this.items[n].visible) {
            MemberInfo mi = this.items[n];

            int n2 = m;
            // The first item's hit area reaches half the bar height further left, and every item's
            // area reaches a third of the height above the bar.
            if (n2 == this.originX) {
              n2 -= this.totalHeight / 2;
            }
            int i2 = this.totalHeight / 3;
            mi.setBounds(n2, this.originY - i2, m + this.itemWidth + 4, this.totalHeight + i2);
            m += this.itemWidth + 2;
          }
        break;
      default:
        this.barWidth = (this.itemWidth + 4);

        this.totalHeight = (this.itemHeight + 2) * j;

        this.originY = ((paramInt2 - this.totalHeight) / 2);
        this.originX = (paramInt1 - this.barWidth);

        int k = this.originY;
        for (int l = 0; l < this.items.length; l++) {
          if (!this.items[l].visible)
            continue;
          MemberInfo mi2 = this.items[l];

          // In a column, each item's area spans from originX to the right screen edge.
          mi2.setBounds(this.originX, k, paramInt1, k + this.itemHeight);
          k += this.itemHeight + 2;
        }break;
    }
  }

  /**
   * A release outside the bar clears flag 2 on the focused item. A release inside with an item
   * focused hands that item to indexOfItem and reports the release as consumed.
   */
  public final boolean onPointerUp(int paramInt1, int paramInt2) {
    if (!hitTest(paramInt1, paramInt2)) {
      if (this.focusIndex != -1)
        this.items[this.focusIndex].removeFlag(2);
      return false;
    }
    if (this.focusIndex != -1) {
      indexOfItem(this.items[this.focusIndex]);
      return true;
    }
    return false;
  }

  public boolean onPointerDown(int paramInt1, int paramInt2)
  {
    // Each accepted press clears the focus first, so a press that hits no item leaves no item
    // focused.
    if ((!this.visible) || (!hitTest(paramInt1, paramInt2))) {
      return false;
    }
    this.focusIndex = -1;
    if ((this.openTime != 0L) && (System.currentTimeMillis() - this.openTime <= 100L))
    {
      return false;
    }
    // The first visible item whose bounds contain the point takes focus, has flag 2 toggled, and
    // triggers LineUtil.onRefresh.
    for (int i = 0; i < this.items.length; i++) {
      MemberInfo mi = this.items[i];
      if ((!mi.visible) || (mi.bounds == null))
        continue;
      boolean bool = mi.bounds.contains(paramInt1, paramInt2);
      if( bool ) {
        this.focusIndex = i;
        if (mi.hasFlagTwo())
          mi.removeFlag(2);
        else
          mi.addFlag(2);
        LineUtil.onRefresh();
        return true;
      }
    }
    // A press inside the bar that hits no item turns the 100 ms guard off for later presses.
    this.openTime = 0L;
    return false;
  }

  public final boolean isOpen() {
    return isFocused();
  }

  public final void setOpen(boolean open) {
    setFocused(open);
  }

  public final boolean contains(int x, int y) {
    return hitTest(x, y);
  }

  /** Paints the bar; false while it is closed. */
  public final boolean paint(Graphics g) {
    return paintFocus(g);
  }

  public final boolean handlePress(int x, int y) {
    return onPointerDown(x, y);
  }

  public final boolean handleRelease(int x, int y) {
    return onPointerUp(x, y);
  }

  /** Lays the items out again, after items were shown or hidden. */
  public final void refresh() {
    layoutForScreen();
  }

  public final void resize(int width, int height) {
    layoutItems(width, height);
  }

  /** Clears the focus; the items are laid out again on the next paint. */
  public final void reset() {
    this.focusIndex = -1;
    this.originX = 0;
    this.originY = 0;
  }

  public String toString()
  {
    return "Menu Bar";
  }
}
