/*
 * A menu row showing an icon and a label. layout() sizes the row from the icon, the font and a
 * minimum height read once from a property, and shortens the label with "..." when asked. paint()
 * records offsets, decides whether the row is selected and hands drawing to a MenuItemPainter,
 * which calls back into paintItem. All rows share a static selection background, created by the
 * first layout call, and a static cached minimum height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends Widget {
    private static int textColor = GuiMaster.buildNumber;
    private static GradientBackground selectionBackground;
    public Image icon;
    private String label;
    private String truncatedLabel;
    public String altLabel;
    public Object userData;
    private int labelWidth;
    int cachedWidth = -1;
    private int textY = -1;
    private int iconY = 0;
    /**
     * -100 marks the minimum height as not yet read.
     */
    private static int minHeightCache = -100;
    private BufferedPainter painter = new MenuItemPainter(this, true);
    /** A disabled item is drawn greyed and its action does not fire. */
    boolean enabled = true;
    /** A checked item (an on/off entry that is on) shows a tick. */
    boolean checked;
    
    public static void clearMinHeightCache() {
        minHeightCache = -100;
    }
    
    public static int getMinItemHeight() {
        // The property is defined from the resolved name on first use. Any failure caches 0, and
        // nothing is retried until clearMinHeightCache runs.
        if(minHeightCache == -100) {
            try {
                String minHeight = AppContext.instance.resolveName("MinItemHeight");
                PropertyInfo spec = new PropertyInfo(256, 3, 10, "Menu-Element Mindesthöhe", (Validator)null, "Menu-Element Mindesthöhe");
                PropertyManager.getInstance().defineProperty("min item height", minHeight, spec);
                minHeightCache = PropertyManager.getInstance().getPropertyInt2("min item height");
            } catch (Exception e) {
                minHeightCache = 0;
            }
        }
        return minHeightCache;
    }
    
    public static int hasLargeMinHeight() {
        // Returns 1 when the minimum height is 10 or more, else 0.
        return getMinItemHeight() >= 10 ? 1 : 0;
    }
    
    public static Image loadIconIfLarge(String filename) {
        return getMinItemHeight() < 10 ? null : IconLoader.loadIconNoScale(filename);
    }
    
    /** Same as loadIconIfLarge: menu icons are left out when rows are too low for them. */
    public static Image loadIcon(String filename) {
        return loadIconIfLarge(filename);
    }

    public MenuItem(Image icon, String label, Object userArg) {
        this.userData = userArg;
        this.icon = icon;
        this.label = label;
        this.font = GuiMaster.fontLargePlain;
        // A missing icon becomes dot.png so that layout can read its height.
        if(this.icon == null) {
            this.icon = IconLoader.loadIconNoScale("dot.png");
        }
    }
    
    public final void layout(int textWidth, int fontHeight, int iconWidth, int iconHeight, boolean shrinkText) {
        int minHeight = getMinItemHeight();
        // The height is the larger of the icon height and the minimum height, and is raised to the
        // font height if the font is taller.
        this.height = iconHeight;
        this.width = iconWidth + 2;
        if(this.height < minHeight) {
            this.height = minHeight;
        }
        if(this.label != null) {
            if(fontHeight > this.height) {
                this.textY = 0;
                this.height = fontHeight;
            } else {
                // The text is centered vertically; for example, a 30-pixel row with a 16-pixel
                // font gives textY 7.
                this.textY = (this.height - fontHeight) / 2;
            }
            // The label is measured with the font used when the row is selected.
            if(shrinkText&& textWidth < this.getFontFor(true).stringWidth(this.label)) {
                String candidate = "";
                int reserveWidth = this.getFontFor(true).stringWidth("...");
                int length = this.label.length();
                // Prefixes are tried from three characters shorter than the label down to one, and
                // the first that fits with "..." wins; for example, "Settings" tries "Setti", then
                // "Sett". If none fits, or the label has three characters or fewer, the label is
                // shown empty.
                for(int prefixLength = length - 3; prefixLength > 0; --prefixLength) {
                    String prefix = this.label.substring(0, prefixLength);
                    int prefixWidth;
                    if((prefixWidth = this.getFontFor(true).stringWidth(prefix) + reserveWidth) <= textWidth) {
                        candidate = prefix + "...";
                        break;
                    }
                }
                this.truncatedLabel = candidate;
            }
            // The space reserved for the label is the given textWidth, not the measured label
            // width.
            this.labelWidth = textWidth;
            this.width += this.labelWidth;
        }
        this.iconY = (this.height - this.icon.getHeight()) / 2;
        // The shared background is created by the first item laid out and is not replaced
        // afterwards.
        if(selectionBackground == null) {
            selectionBackground = new GradientBackground(0, 0, this.width, this.height, true);
        }
    }
    
    public final void setUserArgument(Object arg) {
        // Only an Object[] userData is changed, at slot 1, so the array needs at least two
        // elements.
        if(this.userData != null &&this.userData instanceof Object[]) {
            Object[] args = (Object[])this.userData;
            args[1] = arg;
        }
    }
    
    /** Same as setUserArgument: the data the item's command fires with. */
    public final void setCommand(Object command) {
        setUserArgument(command);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final String getLabel() {
        return this.label;
    }

    /** Same as getLabel. */
    public final String getText() {
        return getLabel();
    }

    /** Same as setLabel. */
    public final void setText(String text) {
        setLabel(text);
    }
    
    public final void setLabel(String newLabel) {
        if(newLabel != null) {
            this.label = newLabel;
            // The width is adjusted only when there is no altLabel or the new label is longer than
            // it; labelWidth becomes the label's width plus 5, and cachedWidth is reset.
            if(this.altLabel == null||this.altLabel.length() < this.label.length()) {
                this.width -= this.labelWidth;
                this.labelWidth = this.getFontFor(true).stringWidth(this.label) + 5;
                this.width += this.labelWidth;
                this.cachedWidth = -1;
            }
        }
        // Cleared even for a null label, so the full label shows until the next layout that
        // shrinks text.
        this.truncatedLabel = null;
    }
    
    public final void setIcon(Image image) {
        this.icon = image;
        if(this.icon == null) {
            this.icon = IconLoader.loadIconNoScale("dot.png");
        }
    }
    
    private Font getFontFor(boolean selected) {
        // When selected, the three plain fonts switch to their menu counterparts, and any other
        // font is used as is.
        if(selected) {
            if(this.font == GuiMaster.fontSmallPlain) {
                return GuiMaster.fontSmallMenu;
            }
            if(this.font == GuiMaster.fontMediumPlain) {
                return GuiMaster.fontMediumMenu;
            }
            if(this.font == GuiMaster.fontLargePlain) {
                return GuiMaster.fontLargeMenu;
            }
        }
        return this.font;
    }
    
    public final void paint(int offsetX, int offsetY, Graphics g) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The row is selected when it is the parent's active child, except inside a hidden
        // ScrollableItemList.
        boolean selected = this.parent != null ? this.parent.getActiveChild() == this : false;
        if(this.parent instanceof ScrollableItemList) {
            ScrollableItemList list = (ScrollableItemList)this.parent;
            if(list.hidden) {
                selected = false;
            }
        }
        this.painter.draw(this.label, selected, g, this.x + offsetX, this.y + offsetY, this.width, this.height);
    }
    
    public final int getPreferredHeight(int width) {
        return 0;
    }
    
    public final String toString() {
        return this.label;
    }
    
    /**
     * Equal when labels match; anything that is not a MenuItem is not equal.
     */
    public final boolean equals(Object obj) {
        if(!(obj instanceof MenuItem)) {
            return false;
        }
        MenuItem other = (MenuItem)obj;
        return this.label == null ? other.label == null : this.label.equals(other.label);
    }
    
    static void paintItem(MenuItem item, boolean isActive, int x, int y, Graphics g) {
        try {
            g.setFont(item.getFontFor(isActive));
            if(isActive) {
                // The corner arcs grow with row height; for example, a 40-pixel row gives radius 4
                // and arcs of 11.
                int radius = item.height / 10;
                g.setColor(-524297990);
                g.fillRoundRect(x, y, item.width - 1, item.height - 1, radius + 7, radius + 7);
                g.setColor(12507129);
                g.drawRoundRect(x, y, item.width - 1, item.height - 1, radius + 7, radius + 7);
            } else {
                // selectionBackground exists only after some item's layout has run; before that,
                // this line throws and the catch below prints the exception.
                selectionBackground.paint(g, x, y, item.width, item.height);
            }
            // disabled items are greyed
            g.setColor(item.enabled ? textColor : 0x808080);
            if(item.checked) {
                // a tick at the right end of the row
                int tx = x + item.width - 14;
                int ty = y + item.height / 2;
                g.drawLine(tx, ty, tx + 3, ty + 3);
                g.drawLine(tx + 3, ty + 3, tx + 9, ty - 3);
            }
            x += 4;
            int columnWidth = 0;
            // A ScrollableItemList parent supplies a shared column width, so labels line up across
            // rows.
            if(item.parent instanceof ScrollableItemList) {
                columnWidth = ((ScrollableItemList)item.parent).maxItemWidth;
            }
            if(item.icon != null) {
                int iconOffset = 0;
                if(columnWidth == 0) {
                    columnWidth = item.icon.getWidth();
                } else {
                    // center the icon within the shared icon column
                    iconOffset = 0 + (columnWidth - item.icon.getWidth()) / 2;
                }
                // With a 24-pixel column and a 16-pixel icon, the icon is offset by 4.
                g.drawImage(item.icon, x + iconOffset, y + item.iconY, 20);
            }
            // The truncated label is used when there is one, and the text starts 2 pixels past the
            // icon column.
            g.drawString(item.truncatedLabel != null ? item.truncatedLabel : item.label, x + columnWidth + 2, y + item.textY, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
