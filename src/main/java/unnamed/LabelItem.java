/*
 * Holds a label's text and an optional link index, where -1 means none, and splits the text at
 * apostrophes; paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LabelItem extends Component {
    String text;
    int posX;
    int posY;
    int maxWidth;
    int linkIndex;

    LabelItem(int posX, int posY, int maxWidth, String text) {
        this(posX, posY, maxWidth, text, -1);
    }

    LabelItem(int posX, int posY, int maxWidth, String text, int linkIndex) {
        this.text = text;
        this.posX = posX;
        this.posY = posY;
        this.maxWidth = maxWidth;
        this.linkIndex = linkIndex;
    }

    /**
     * Interactive when it has text or a link index; PageBar shows its back button only in that
     * case.
     */
    public final boolean isInteractive() {
        return this.hasText() || this.linkIndex != -1;
    }

    final boolean hasText() {
        if(this.text != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * indexOf(39) finds the apostrophe. "Go 'home'" gives "home", a single apostrophe gives "",
     * and no apostrophe gives null; text must be non-null.
     */
    final String getQuotedText() {
        int first = this.text.indexOf(39);
        int last = this.text.lastIndexOf(39);
        return first != -1 && last != -1?(first == last?"":this.text.substring(first + 1, last)):null;
    }

    /**
     * Returns the text before the first apostrophe after trimming, so " Call 'x'" gives "Call ".
     * Returns null when text is null or that part is empty.
     */
    final String getPlainText() {
        String plain = null;
        if(this.text != null) {
            plain = this.text.trim();
            int quoteIndex = plain.indexOf(39);
            if(quoteIndex != -1) {
                plain = plain.substring(0, quoteIndex);
            }

            if(plain.length() == 0) {
                plain = null;
            }
        }

        return plain;
    }

    public final void paint(int left, int top, Graphics graphics) {
    }
}
