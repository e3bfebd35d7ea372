package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One page of the track info screen: a title and rows of label and value.
 */
final class TrackInfo {

    final String title;

    /** Rows as String[2]: label, value. */
    private final Vector rows = new Vector();

    TrackInfo(String title) {
        this.title = title;
    }

    final void add(String label, String value) {
        rows.addElement(new String[] { label, value });
    }

    final int size() {
        return rows.size();
    }

    final String getLabel(int i) {
        return ((String[]) rows.elementAt(i))[0];
    }

    final String getValue(int i) {
        return ((String[]) rows.elementAt(i))[1];
    }

    /**
     * Draws the title and the rows from (x, y) in the given width, labels left and values right.
     * Returns the height used.
     */
    final int paint(Graphics g, int x, int y, int width) {
        Font titleFont = GuiMaster.fontMediumBold;
        Font font = GuiMaster.fontSmallPlain;
        int top = y;
        g.setColor(37119);
        g.setFont(titleFont);
        g.drawString(title, x, y, Graphics.TOP | Graphics.LEFT);
        y += titleFont.getHeight() + 2;
        g.setFont(font);
        for (int i = 0; i < rows.size(); i++) {
            g.setColor(0x505050);
            g.drawString(getLabel(i), x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x000000);
            g.drawString(getValue(i), x + width, y, Graphics.TOP | Graphics.RIGHT);
            y += font.getHeight();
        }
        return y - top;
    }
}
