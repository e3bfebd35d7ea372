package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The line breaking of document pages (tour documents, help): words fill a line up to the right
 * margin, the next word starts a new line one font height lower, and a full page stops with the
 * reader left at the first word it could not show.
 */
public class MarkupLayoutTest {

    private static final String TEXT = "Der Weg folgt dem Bach bis zur alten Muehle und steigt dann "
            + "steil durch den Wald zum Sattel hinauf wo eine Bank mit Blick auf das Tal wartet";

    private static final int PAGE_WIDTH = 120;

    @BeforeClass
    public static void phone() {
        PhoneDisplay.install();
        // the first layout of a document sets the page fonts the page bar is measured with
        new MarkupLayout(null, "res:/", 0, 0, 1, null);
    }

    private static Tokenizer reader(String text) {
        // the delimiters the document viewer reads pages with
        return new Tokenizer(text, "><| \n\r", true);
    }

    private static MarkupLayout page(Tokenizer reader, int height) {
        PageBar bar = new PageBar("Tour", Image.createImage(8, 8), PAGE_WIDTH, height);
        return new MarkupLayout(reader, "res:/", 0, 0, 1, bar);
    }

    private static Vector lines(MarkupLayout page) {
        Vector lines = new Vector();
        for (int i = 0; i < page.size(); i++) {
            if (page.elementAt(i) instanceof TextItem) {
                lines.addElement(page.elementAt(i));
            }
        }
        return lines;
    }

    private static String joined(Vector lines) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                all.append(' ');
            }
            all.append(((TextItem) lines.elementAt(i)).text);
        }
        return all.toString();
    }

    @Test
    public void wordsFillEachLineUpToTheRightMargin() {
        Vector lines = lines(page(reader(TEXT), 600));
        Font font = GuiMaster.fontSmallPlain;

        assertTrue("the text takes several lines", lines.size() > 3);
        assertEquals("every word is shown once, in order", TEXT, joined(lines));
        for (int i = 0; i < lines.size(); i++) {
            TextItem line = (TextItem) lines.elementAt(i);
            assertEquals("lines start at the left margin", 0, line.posX);
            assertEquals(font.stringWidth(line.text), line.width);
            assertTrue("line " + i + " fits the page: " + line.text, line.posX + line.width <= PAGE_WIDTH);
            if (i + 1 < lines.size()) {
                TextItem next = (TextItem) lines.elementAt(i + 1);
                assertEquals("one font height between lines", line.posY + font.getHeight(), next.posY);
                String firstWord = next.text.indexOf(' ') < 0 ? next.text : next.text.substring(0, next.text.indexOf(' '));
                assertTrue("line " + i + " breaks only when the next word does not fit: " + line.text + " | " + firstWord,
                        font.stringWidth(line.text + " " + firstWord + " ") > PAGE_WIDTH);
            }
        }
    }

    @Test
    public void aFullPageStopsAtTheFirstWordNotShown() {
        Font font = GuiMaster.fontSmallPlain;
        Tokenizer reader = reader(TEXT);
        // room for the bar and about three lines of text
        int height = GuiMaster.fontSmallBold.getHeight() + 5 + 3 * font.getHeight() + font.getHeight() / 2;
        MarkupLayout page = page(reader, height);
        Vector lines = lines(page);

        String shown = joined(lines);
        assertTrue("some lines are shown", lines.size() > 0);
        assertTrue("the page does not hold the whole text", shown.length() < TEXT.length());
        assertTrue("the shown text is the start of the text", TEXT.startsWith(shown));
        // the next page goes on with the first word that was not shown
        String rest = TEXT.substring(reader.getPosition()).trim();
        assertEquals(TEXT.substring(shown.length()).trim(), rest);

        Vector next = lines(page(reader, 600));
        assertEquals(rest, joined(next));
    }
}
