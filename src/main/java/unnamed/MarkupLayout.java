/*
 * Turns a token stream of a small tag language into positioned display components that fill one
 * page, and also handles focus movement and painting over that list. The constructor runs parse,
 * which sends each tag to a parseX method and feeds plain words to appendText. appendText,
 * parseImage and adjustMargins share the cursor, line width, margin and float fields to wrap text
 * around floated images and the header bar. When content no longer fits, their status codes make
 * parse rewind the tokenizer to its last mark and stop, leaving the later tokens unconsumed. After
 * layout the first LabelItem gets focus; moveFocus, setFocus and setActiveLink then move the
 * filled flag between elements, and paint draws them with the header drawn last.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out a markup document into positioned display elements.
 */
final class MarkupLayout extends Vector {
    /**
     * Shared by all instances: tokenizer position of the last "n" tag that ended a page, so when
     * parsing later reaches that same tag again it does not end the page a second time.
     */
    protected static int lastNoteId;
    /**
     * Usable layout width and height, set from the header bar in setHeader or from the screen size
     * in parseHead; every fit test compares against them.
     */
    protected int pageWidth;
    protected int pageHeight;
    /**
     * OR-ed with 8 and passed to ResourceReader.openStream when an image is read from a
     * non-resource base URL.
     */
    private int loadFlags;
    /**
     * 0 selects a full-height page and 1 a half-height page; a head tag's size attribute can
     * override the constructor value.
     */
    protected int sizeMode;
    private String baseUrl;
    private PageBar header;
    /**
     * Link appended by setActiveLink at the end of the element list; paint also hands it to the
     * header as its back button.
     */
    private LabelItem activeLink;
    /**
     * Stays true unless the constructor finds a LabelItem; while true, moveFocus returns the
     * direction without moving focus.
     */
    private boolean noLinks = true;
    /**
     * Index of the element whose filled flag marks the focus.
     */
    private int focusIndex;
    /**
     * Focus index from before the first setActiveLink call; it is restored when the active link is
     * cleared.
     */
    private int savedFocusIndex;
    /**
     * Set by a '|' token: the next word joins the pending text without a space, and a line that
     * breaks there gets a trailing hyphen.
     */
    private boolean hyphenate;
    /**
     * Set after an inline or centered image so that the next line break advances by floatHeight
     * instead of the font height.
     */
    private boolean lineBreakPending;
    /**
     * Height the current line takes because of an image; zero when the line holds only text.
     */
    private int floatHeight;
    /**
     * Position where the next TextItem starts, in absolute page coordinates.
     */
    private int cursorX;
    private int cursorY;
    /**
     * X position the current line reaches, including pending words; it begins at leftMargin, not
     * at 0.
     */
    private int lineWidth;
    /**
     * Usable horizontal range of the current line; adjustMargins narrows it while the line
     * overlaps a floated region.
     */
    private int leftMargin;
    private int rightMargin;
    private int textColor;
    /**
     * Bounds of the current left and right floated regions; adjustMargins also reuses the right
     * region for a strip at the bottom right of the page.
     */
    private int leftFloatWidth;
    private int rightFloatX;
    private int rightFloatTop;
    private int rightFloatBottom;
    private int leftFloatTop;
    private int leftFloatBottom;
    /**
     * Last token read, kept so parse can report it when it fails; appendText also stores its
     * working string here.
     */
    private String token;
    /**
     * Words of the current line that are collected but not yet emitted as a TextItem.
     */
    private StringBuffer pendingText;
    /**
     * small bold font
     */
    public static Font boldFont;

    private static Font linkFont;

    private static Font normalFont;

    /**
     * Font for the text being laid out; the b and a tags and their closing tags switch it.
     */
    private Font currentFont;

    /**
     * Lays out one page from tok. When backTo is given it must be a PageBar; it becomes the header
     * and sets the page size before parsing. If anything throws, the partly built element list is
     * emptied before the exception propagates.
     */
    MarkupLayout(Tokenizer tok, String url, int contextType, int mode, int depth, Component backTo) {
        try {
            sizeMode = mode;
            loadFlags = contextType;
            baseUrl = url;
            pendingText = null;
            hyphenate = false;
            floatHeight = 0;
            cursorX = 0;
            cursorY = 0;
            lineWidth = 0;
            leftMargin = 0;
            token = null;
            leftFloatWidth = 0;
            rightFloatX = 0;
            rightFloatTop = 0;
            rightFloatBottom = 0;
            leftFloatTop = 0;
            leftFloatBottom = 0;
            // The fonts are static, so each new layout resets them for every instance.
            normalFont = GuiMaster.fontSmallPlain;
            linkFont = GuiMaster.fontSmallUnderlined;
            boldFont = GuiMaster.fontSmallBold;
            currentFont = normalFont;
            // Must run before parse, because it sets the page size and puts the cursor below the
            // bar.
            if (backTo != null)
                setHeader(backTo);
            parse(tok);
            // Focus starts on the first link; without one, focusIndex stays 0 and noLinks stays
            // true.
            for (int i = 0, len = size(); i < len; i++) {
                Component item;
                if ((item = (Component) elementAt(i)) instanceof LabelItem) {
                    noLinks = false;
                    focusIndex = i;
                    item.filled = true;
                    break;
                }
            }
        } catch (Exception ex) {
            removeAllElements();
            throw ex;
        }
    }

    /**
     * Return whether this markup has any content to show.
     */
    final boolean hasContent() {
        // The header is an element too, so a layout holding only the header counts as having
        // content.
        return size() > 0;
    }

    /**
     * Resolves an image path in three ways: a '#' prefix names a built-in image, a base URL
     * starting with "res:" reads a class resource at the rest of the base plus path, and anything
     * else is opened through ResourceReader. Load failures are printed and rethrown unchecked.
     * Null is returned for '#' names that match neither rule, or when the profile render fails.
     */
    private Image loadImage(String path) {
        Image img = null;
        InputStream inStream = null;
        try {
            // After '#', a name without a dot selects a generated image, and a name with a dot
            // loads an icon file.
            if (path.charAt(0) == '#') {
                String name = path.substring(1);
                if (name.indexOf('.') == -1) {
                    if (name.startsWith("profil")) {
                        try {
                            // Draws the elevation graph of the navigator's current track, sized to
                            // the page width minus 20 and a quarter of the page height.
                            ElevationGraph profile = new ElevationGraph(App.host.getNavigator().getCurrentTrack(),
                                    0, 0,
                                    pageWidth - 20,
                                    pageHeight / 4,
                                    pageWidth,
                                    "H\u00f6henverlauf");
                            Graphics profileGraphics;
                            // The image height leaves room for twice the graph's label height;
                            // translating by -left,-top moves the graph's own origin onto the
                            // image's top-left corner.
                            Image profileImage = Image.createImage(profile.width,
                                    profile.height + (profile.labelHeight << 1));
                            (profileGraphics = profileImage.getGraphics()).translate(-profile.left, -profile.top);
                            profile.paint(profileGraphics);
                            // An exception while rendering leaves img null, which parseImage
                            // treats as no image.
                            img = profileImage;
                        } catch (Exception e) {
                            /* empty elevation profile? */
                        }
                    }
                } else {
                    img = IconLoader.loadIconNoScale(name);
                }
            } else if (baseUrl.startsWith("res:")) {
                inStream = this.getClass().
                        getResourceAsStream(baseUrl.substring(4) + path);
                img = ImageUtil.createImage(inStream);
            } else {
                ResourceStream resourceStream;
                inStream = resourceStream = ResourceReader.openStream(baseUrl + path,
                        null,
                        loadFlags | 8);
                img = ImageUtil.createImage(resourceStream.readAll());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // sneakyThrow lets the checked exception leave this method without a throws clause.
            throw sneakyThrow(ex);
        } finally {
            // The stream is closed on every path; errors from close are ignored so they cannot
            // replace the result or the original exception.
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ex) {
            }
        }

        return img;
    }

    /**
     * Sets the active link label item.
     *
     * @param link the new active link; null to remove the current link
     */
    public final void setActiveLink(LabelItem link) {
        // Only one active link exists, so the previous one is removed first. A new link takes
        // focus at the end of the list; clearing the link with null restores the focus saved
        // before the first link was set.
        boolean replacing = activeLink != null;
        if (activeLink != null) {
            removeElement(activeLink);
        }
        // make the given link item the active one
        activeLink = link;
        if (activeLink != null) {
            Component item;
            if (focusIndex < size() && (item = getFocusedElement()) != null) {
                item.filled = false;
            }
            // Saved only when no link was active, so replacing one link with another keeps the
            // original focus to return to.
            if (!replacing)
                savedFocusIndex = focusIndex;
            // size() before addElement is the index the link will occupy.
            focusIndex = size();
            activeLink.filled = true;
            addElement(activeLink);
        } else {
            focusIndex = savedFocusIndex;
            Component item;
            if ((item = getFocusedElement()) != null) {
                item.filled = true;
            }
        }
    }

    public final LabelItem getActiveLink() {
        return activeLink;
    }

    /**
     * Installs the page bar as an element and takes the page size from it. Layout restarts at the
     * left edge 5 pixels below the bar, and a left float of zero width spans the bar's height.
     */
    private void setHeader(Component component) {
        header = (PageBar) component;
        pageWidth = header.barWidth;
        pageHeight = header.rowOffset;
        leftMargin = 0;
        rightMargin = pageWidth;
        cursorX = 0;
        lineWidth = 0;
        cursorY = header.barHeight + 5;
        leftFloatWidth = 0;
        leftFloatTop = 0;
        leftFloatBottom = header.barHeight;
        addElement(header);
    }

    final PageBar getHeader() {
        return header;
    }

    /**
     * Reads tokens until the stream ends or the page is full. '<' starts a tag whose name is the
     * next token; other tokens are words, skipped separators, or the '|' hyphenation marker.
     * Status 2 means text was committed, so the tokenizer mark is saved there; status 1 or 3 means
     * the page is full, so the tokenizer is reset to the mark and parsing stops. A null tokenizer
     * lays out nothing.
     */
    private void parse(Tokenizer tokenStream) {
        if (tokenStream == null) {
            return;
        }
        pendingText = new StringBuffer();

        try {
            while (tokenStream.hasMoreTokens()) {
                int lineAdjustment = 0;
                int startPos = tokenStream.getPosition();
                token = tokenStream.nextToken();
                if (token.charAt(0) == '<') {
                    token = tokenStream.nextToken();
                    if (token.startsWith("img")) {
                        // An image that does not fit returns 1; the mark is set to the start of
                        // its tag so the image is read again after the reset.
                        if ((lineAdjustment = parseImage(tokenStream)) == 1) {           // must drop image due to screen layout
                            tokenStream.setMark(startPos); // so put it back in the queue...
                        }
                    } else if (token.startsWith("a")) {
                        // Pending text is flushed first so the link text forms its own TextItem in
                        // the link font.
                        lineAdjustment = appendText("");
                        parseAnchor(tokenStream);
                        currentFont = linkFont;
                    } else if (token.startsWith("/a")) {
                        lineAdjustment = appendText("");
                        // The closing tag adds a LabelItem with no link; paint re-evaluates link
                        // highlighting at every LabelItem, which ends the link's text.
                        parseAnchor(null);
                        currentFont = normalFont;
                    } else if (token.startsWith("br") || token.startsWith("cr")) {
                        if (size() > 0
                                && ((lineAdjustment = appendText(null)) == 1)) {
                            tokenStream.saveMark();
                        }
                    } else if (token.startsWith("n")) {
                        // An "n" tag ends the page with status 1, unless the page holds at most
                        // one element or this tag already ended the previous page, which
                        // lastNoteId records by tokenizer position.
                        if (lastNoteId != tokenStream.getPosition()) {
                            if (size() > 1) {
                                lastNoteId = tokenStream.getPosition();
                                lineAdjustment = 1;
                            }
                        }
                    } else if (token.startsWith("b")) {
                        currentFont = boldFont;
                    } else if (token.startsWith("/b")) {
                        // Bold text is flushed in the bold font before switching back.
                        lineAdjustment = appendText("");
                        currentFont = normalFont;
                    } else if (token.startsWith("sep")) {
                        lineAdjustment = parseSeparator(tokenStream);
                    } else if (token.startsWith("head")) {
                        lineAdjustment = parseHead(tokenStream);
                    } else if (token.startsWith("sound")) {
                        lineAdjustment = parseSound(tokenStream);
                    } else if (token.startsWith("font")) {
                        // Reads attributes up to '>'. For a color attribute, the pending text is
                        // flushed in the old color before textColor changes; a token without '='
                        // gives color 0.
                        while (tokenStream.hasMoreTokens()) {
                            token = tokenStream.nextToken();
                            if (token.startsWith("color")) {
                                // the hex value starts two characters behind the '='
                                int pos = token.indexOf('=');
                                int color = Integer.parseInt(pos != -1 ? token.substring(pos + 2) : "0", 16);
                                if ((lineAdjustment = appendText("")) == 1) {
                                    tokenStream.saveMark();
                                }
                                textColor = color;
                                continue;
                            } else if (token.charAt(0) == '>') {
                                break;
                            }
                        }
                    } else if (token.startsWith("/font")) {
                        // Text in the current color is flushed, then the color returns to the
                        // default 0.
                        if ((lineAdjustment = appendText("")) == 1) {
                            tokenStream.saveMark();
                        }
                        textColor = 0;
                    }
                    // Status 2 from a tag handler means text was committed, so the position after
                    // the tag becomes the mark.
                    if (lineAdjustment == 2) {
                        tokenStream.saveMark();
                    }
                } else if (token.charAt(0) == '>'
                        || token.charAt(0) == ' ') {
                    continue;
                } else if (token.charAt(0) == '|') {
                    hyphenate = true;
                } else {
                    // Words longer than 40 characters are dropped without layout.
                    if (token.length() > 40) {
                        continue;
                    }
                    // When appendText commits the previous line (2), or commits it and finds the
                    // page full (3), the word itself is still only pending; the mark goes to its
                    // start so it is re-read if the page ends.
                    if ((lineAdjustment = appendText(token)) == 2
                            || lineAdjustment == 3) {
                        tokenStream.setMark(startPos);
                    }
                    // The hyphenation marker applies to one word only.
                    hyphenate = false;
                }

                // Page full: the tokenizer rewinds to the last mark, so tokens after it stay
                // unread.
                if (lineAdjustment == 1 || lineAdjustment == 3) {
                    lastElement();
                    tokenStream.resetToMark();
                    return;
                }
            }
            // At the end of input, the last line's pending text is flushed with a line break.
            appendText(null);
        } catch (Exception ex) {
            // Any failure is rethrown unchecked, with the token being processed added to the
            // message.
            throw sneakyThrow(new Exception(ex + " parsing faild at '" + token + "'"));
        }
    }

    /**
     * Reads the head tag up to '>'. The icon attribute picks a built-in icon for "guide" or "wp"
     * prefixes and otherwise goes through loadImage; size sets sizeMode from "full" or "half";
     * title takes its value plus every following token up to '>' and ends the tag. The page size
     * is then recomputed from the current screen minus 8 pixels, using half the height in half
     * mode. A header is created only if a title was given and none exists yet. Returns 0.
     */
    private int parseHead(Tokenizer tokenStream) {
        String title = null;
        Image icon = null;
        while (tokenStream.hasMoreTokens()) {
            token = tokenStream.nextToken();
            if (token.startsWith("icon")) {
                String ricon;
                if ((ricon = attributeValue(token)).startsWith("guide")) {
                    icon = IconLoader.loadIconNoScale("file.png");
                } else if (ricon.startsWith("wp")) {
                    icon = IconLoader.loadIconNoScale("wp.png");
                } else {
                    icon = loadImage(ricon);
                }
            } else if (token.startsWith("size")) {
                String size;
                if ((size = attributeValue(token)).startsWith("full")) {
                    sizeMode = 0;
                } else if (size.startsWith("half")) {
                    sizeMode = 1;
                }
            } else if (token.startsWith("title")) {
                title = attributeValue(token);
                while (tokenStream.hasMoreTokens()) {
                    if ((token = tokenStream.nextToken()).charAt(0) == '>')
                        break;
                    title += token;
                }
                break;
            } else if (token.charAt(0) == '>') {
                break;
            }
        }
        pageWidth = GuiMaster.instance.currentScreen.getScreenWidth() - 8;
        if (sizeMode == 0) {
            pageHeight = GuiMaster.instance.currentScreen.getScreenHeight() - 8;
        } else {
            pageHeight = GuiMaster.instance.currentScreen.getScreenHeight() / 2 - 8;
        }
        if (title != null && header == null) {
            if (icon != null) {
                header = new PageBar(title, icon, pageWidth, pageHeight);
            } else {
                header = new PageBar(title, null, pageWidth, pageHeight);
            }
            setHeader(header);
        }

        return 0;
    }

    /**
     * With a tokenizer, reads the opening tag: href gives the link, and any other token before '>'
     * is appended to it. A LabelItem at the cursor, one link-font line high, records the link; a
     * null tokenizer marks the closing tag with a null link. Returns 0.
     */
    private int parseAnchor(Tokenizer tokenStream) {
        if (tokenStream != null) {
            String link = "";
            while (tokenStream.hasMoreTokens()) {
                token = tokenStream.nextToken();
                if (token.startsWith("href")) {
                    link = attributeValue(token);
                } else if (token.charAt(0) == '>') {
                    break;
                } else {
                    link += token;
                }
            }
            addElement(new LabelItem(cursorX, cursorY, linkFont.getHeight(), link));
        } else {
            addElement(new LabelItem(cursorX, cursorY, linkFont.getHeight(), null));
        }

        return 0;
    }

    /**
     * Consumes the sound tag's tokens up to '>' without adding an element; returns 0.
     */
    private int parseSound(Tokenizer tokenStream) {
        while (tokenStream.hasMoreTokens()) {
            token = tokenStream.nextToken();
            if (token.startsWith("src")) {
                attributeValue(token);
            } else if (token.charAt(0) == '>') {
                break;
            }
        }

        return 0;
    }

    /**
     * Breaks the line, then adds a separator whose weight comes from the size attribute (0 if
     * absent). Example: weight 4 and cursorY 100 give bottom 103; the separator is created at 100
     * and cursorY becomes 103. While the cursor is still beside a left float, it jumps to below
     * the float instead. Nothing is added if the break returned 1 or the separator would reach the
     * page bottom. The break's status is returned.
     */
    private int parseSeparator(Tokenizer tokenStream) {
        int weight = 0;
        while (tokenStream.hasMoreTokens()) {
            token = tokenStream.nextToken();
            if (token.startsWith("size")) {
                weight = Integer.parseInt(attributeValue(token));
            } else if (token.charAt(0) == '>') {
                break;
            }
        }
        int result = appendText(null);
        int oldY = cursorY;
        int bottom = oldY + weight / 2 + 1;

        if (result != 1 && bottom < pageHeight) {
            if (bottom < leftFloatBottom) {
                cursorY = leftFloatBottom + weight / 2 + 1;
                addElement(new SeparatorItem(leftFloatBottom - weight / 2 - 1, rightMargin - 2));
            } else {
                cursorY += weight / 2 + 1;
                addElement(new SeparatorItem(bottom - weight / 2 - 1, rightMargin - 2));
            }
            adjustMargins(weight);
            // The next line starts at the margin that applies after the separator.
            lineWidth = cursorX = leftMargin;
        }

        return result;
    }

    /**
     * Reads src and align up to '>'. An image is skipped with 0 if either attribute is missing, it
     * fails to load, it is wider than the page, or it is taller than the page minus the header bar
     * and 10 pixels. Otherwise align places it as a right or left float, a centered block, or an
     * inline image for any other value. Returns 1 when it does not fit on this page.
     */
    private int parseImage(Tokenizer tokenStream) {
        String imgPath = null;
        String align = null;
        while (tokenStream.hasMoreTokens()) {
            token = tokenStream.nextToken();
            if (token.startsWith("src")) {
                imgPath = attributeValue(token);
            } else if (token.startsWith("align")) {
                align = attributeValue(token);
            } else if (token.charAt(0) == '>') {
                break;
            }
        }
        if (imgPath == null || align == null) {
            return 0;
        }
        Image img;
        if ((img = loadImage(imgPath)) == null) {
            return 0;
        }
        // Two pixels of horizontal spacing are counted with each image.
        final int picWidth = img.getWidth() + 2;
        final int picHeight = img.getHeight();
        if (picWidth > pageWidth
                || picHeight > pageHeight - (header != null ? header.barHeight : 0) - 10) {
            return 0;
        }
        if (align.equals("right")) {
            Object latestBlock;

            // Two floated images in a row: the line is broken first, and if that break fails the
            // page is full.
            if ((latestBlock = lastElement()) instanceof ImageItem2
                    && !((ImageItem2) latestBlock).centered
                    && 1 == appendText(null))
                return 1;

            // A new right float goes below the previous one, except when the previous region
            // reaches pageHeight, which puts it at the top. If the current line still has more
            // than picWidth free, the image starts on this line and text wraps before it.
            int top = rightFloatBottom != pageHeight ?
                    rightFloatBottom : 0;
            int posX = pageWidth - picWidth;
            if (pageWidth - lineWidth > picWidth) {
                top = cursorY;
                rightMargin = posX;
            }
            // A float that would start above the cursor is moved one font height below the current
            // line.
            if (top < cursorY)
                top = cursorY + currentFont.getHeight();
            rightFloatTop = top;
            rightFloatBottom = top + picHeight;
            rightFloatX = posX;
            floatHeight = picHeight;

            if (rightFloatBottom <= pageHeight)
                addElement(new ImageItem2(posX, top, img));
            else
                return 1;
        } else if (align.equals("left")) {
            Object latestBlock;

            if ((latestBlock = lastElement()) instanceof ImageItem2
                    && !((ImageItem2) latestBlock).centered
                    && 1 == appendText(null))
                return 1;
            int top = leftFloatBottom != pageHeight ?
                    leftFloatBottom : 0;
            // When the current line has room, the image starts on it and the line's text is pushed
            // to the right of the image.
            if (pageWidth - lineWidth > picWidth) {
                top = cursorY;
                cursorX = picWidth;
                lineWidth += picWidth;
                leftMargin = picWidth;
            }
            if (top < cursorY)
                top = cursorY + currentFont.getHeight();
            leftFloatTop = top;
            leftFloatBottom = top + picHeight;
            leftFloatWidth = picWidth;
            floatHeight = picHeight;
            if (leftFloatBottom <= pageHeight) {
                addElement(new ImageItem2(0, top, img));
            } else {
                return 1;
            }
        } else if (align.equals("center")) {
            // Flushes text, starts a fresh line at x 0, and centers the image. The +2 cancels the
            // spacing in picWidth: pageWidth 200 and a 50 pixel image give posX (200-52+2)/2 = 75.
            if (pendingText.length() > 0)
                appendText("");
            lineWidth = cursorX = 0;
            adjustMargins(picHeight);
            appendText(null);
            int top = cursorY;
            int posX = (pageWidth - picWidth + 2) / 2;
            lineBreakPending = true;
            floatHeight = 0;
            // The cursor moves past the image only when it fits; otherwise the page ends.
            if (top + picHeight <= pageHeight) {
                cursorY += picHeight;
                addElement(new ImageItem2(posX, top, img));
            } else {
                return 1;
            }
        } else {
            int fontHeight;
            // Inline image: the line needs the larger of the font height and the image height.
            int lineHeight = (fontHeight = currentFont.getHeight()) > picHeight ? fontHeight : picHeight;
            if (picWidth < rightMargin - leftMargin) {
                adjustMargins(lineHeight);
            } else {
                // An image that does not fit between the current margins resets the line position
                // to x 0 first.
                lineWidth = cursorX = 0;
                adjustMargins(lineHeight);
            }
            if (picWidth < rightMargin - leftMargin) {
                // If there is room left on this line, pending text is flushed and the image
                // follows it; otherwise the line is broken first.
                if (lineWidth + picWidth < rightMargin) {
                    if (pendingText.length() > 0)
                        appendText("");
                } else {
                    appendText(null);
                }
                // The next line break advances by floatHeight so the following line clears the
                // image.
                lineBreakPending = true;
                floatHeight = picHeight;
                int posX = lineWidth;
                int posY = cursorY;
                // center the image vertically within the text line
                if (fontHeight >= floatHeight) {
                    posY += (fontHeight - floatHeight) / 2;
                    floatHeight = fontHeight;
                } else {
                    ++floatHeight;
                }
                lineWidth += picWidth;
                cursorX = lineWidth;
                // The layout fields have already advanced; returning 1 ends the page and the tag
                // is re-read later.
                if (posY + floatHeight > pageHeight) {
                    return 1;
                }
                addElement(new ImageItem2(posX, posY, img, true));
            }
        }

        return 0;
    }

    /**
     * Appends display text to the page layout, optionally breaking the line.
     * Any pending trailing text is handled.
     * Left and right margins are considered when doing the text positioning.
     *
     * @param tail if non-empty, a word that is appended to the current line, wrapping as needed;
     *             an empty string flushes the pending text without breaking the line;
     *             pass <code>null</code> to break the line after the current text
     */
    private int appendText(String tail) {
        // Returns 0 when nothing was committed, 1 when the page is full, 2 when a TextItem was
        // committed, and 3 when a line was committed but the next line no longer fits.
        int status = 0;
        if (tail == null || tail.length() <= 0) {
            int lineSpacing = currentFont.getHeight();
            token = pendingText.toString().trim();
            // Nothing is committed if even one line at the cursor would pass the page bottom.
            if ((cursorY + lineSpacing) > pageHeight) {
                return 1;
            }
            if (token.length() > 0) {
                addElement(new TextItem(
                        cursorX,
                        cursorY,
                        currentFont.stringWidth(token),
                        lineSpacing,
                        token,
                        currentFont,
                        textColor));
                pendingText = new StringBuffer();
                status = 2;
            }
            // After a break the next line must fit as well: cursorY 280, spacing 12 and pageHeight
            // 300 give 280+24 > 300, so 1 is returned even when text was just committed.
            if (((cursorY + (lineSpacing << 1)) > pageHeight) && tail == null) {
                return 1;
            }
            if (tail == null) {
                // A line that holds an inline image advances by that image's height.
                if (lineBreakPending && floatHeight != 0) {
                    cursorY += floatHeight;
                } else {
                    cursorY += lineSpacing;
                }
                adjustMargins(lineSpacing);

                // lineWidth and cursorX are absolute, so a new line begins at the left margin.
                lineWidth = cursorX = leftMargin;
                floatHeight = 0;
            } else {
                // An empty tail keeps the line, so the next run starts where the flushed text
                // ended.
                cursorX = lineWidth;
            }
        } else {
            // Each word carries its trailing space in the measured width.
            token = tail + " ";
            int lineSpacing = currentFont.getHeight();
            int width = currentFont.stringWidth(token);
            int prevLineWidth = lineWidth;
            lineWidth += width;
            // Wrap example: rightMargin 100, lineWidth 80 and a word 30 wide give 110, so the
            // pending text is committed and the word starts the next line.
            if (lineWidth > rightMargin) {
                if (pendingText.length() == 0) {
                    // Nothing is pending: if the word is wider than the space beside an inline
                    // image, the cursor first drops below that image.
                    if (floatHeight != 0
                            && rightMargin - leftMargin < width) {
                        cursorY += floatHeight;
                        floatHeight = 0;
                        lineSpacing = 0;
                    }
                    adjustMargins(lineSpacing);
                    lineWidth = width + leftMargin;
                    cursorX = leftMargin;
                } else {
                    if (cursorY + lineSpacing > pageHeight) {
                        return 1;
                    }
                    String rawText = pendingText.toString();
                    String text = rawText.trim();
                    int pendingTextWidth = currentFont.stringWidth(text);
                    // The pending run moves down line by line until it fits between the margins
                    // beside floats; reaching the page end returns 1.
                    while (rightMargin - leftMargin < pendingTextWidth) {
                        cursorY += lineSpacing;
                        if (cursorY + lineSpacing > pageHeight) {
                            return 1;
                        }
                        adjustMargins(lineSpacing);
                    }
                    if (hyphenate) {
                        text = text + "-";
                        // A hyphenated break reserves 7 extra pixels of width for the added "-".
                        addElement(new TextItem(
                                cursorX,
                                cursorY,
                                pendingTextWidth + 7,
                                lineSpacing,
                                text,
                                currentFont,
                                textColor));
                    } else {
                        addElement(new TextItem(
                                cursorX,
                                cursorY,
                                pendingTextWidth,
                                lineSpacing,
                                text,
                                currentFont,
                                textColor));
                    }
                    // The text is committed, but the new word's line would not fit; 3 tells parse
                    // to re-read the word.
                    if ((cursorY + (lineSpacing << 1)) > pageHeight) {
                        return 3;
                    }
                    status = 2;
                }
                // The wrapped word becomes the start of the new line's pending text.
                pendingText = new StringBuffer(token);
                if (lineBreakPending && floatHeight != 0) {
                    cursorY += floatHeight;
                } else {
                    cursorY += lineSpacing;
                }
                adjustMargins(lineSpacing);
                // A word wider than rightMargin next to an image height that lineBreakPending has
                // not yet consumed also moves down by that height.
                if (width > rightMargin && floatHeight != 0 && !lineBreakPending) {
                    cursorY += floatHeight;
                }
                floatHeight = 0;
                lineWidth = width + leftMargin;
                cursorX = leftMargin;
                lineBreakPending = false;
            } else {
                if ((cursorY + lineSpacing) > pageHeight) {
                    return 1;
                }
                // Joins a hyphenated word: the space before it is removed so both parts read as
                // one word.
                if (hyphenate) {
                    int lastIdx;
                    if ((lastIdx = pendingText.length() - 1) != -1) {
                        if (pendingText.charAt(lastIdx) == ' ')
                            pendingText.deleteCharAt(lastIdx);
                    }
                }
                pendingText.append(token);
                adjustMargins(lineSpacing);
            }
        }

        return status;
    }

    /**
     * Sets leftMargin and rightMargin for a line of height i at cursorY. A float narrows a margin
     * when [cursorY, cursorY+i) overlaps its span. Example: a right float from 40 to 90, cursorY
     * 30 and i 12 give 40 < 42 and 90 > 30, so rightMargin becomes rightFloatX. Returns 1 for
     * right and 2 for left narrowing, added together.
     */
    private int adjustMargins(int i) {
        int result = 0;
        if (rightFloatTop < cursorY + i
                && rightFloatBottom > cursorY) {
            rightMargin = rightFloatX;
            result = 1;
        } else {
            rightMargin = pageWidth;
            // Once the right float is above the cursor and a header exists, the right region is
            // replaced by a strip at the bottom right, header.pageLabelWidth wide and
            // header.fontHeight high, so lines entering it are shortened.
            if (rightFloatBottom < cursorY) {
                if (header != null) {
                    rightFloatX = pageWidth - header.pageLabelWidth;
                    rightFloatTop = pageHeight - header.fontHeight;
                    rightFloatBottom = pageHeight;
                }
                if (rightFloatTop < cursorY + i) {
                    rightMargin = rightFloatX;
                    result = 1;
                }
            }
        }
        if (leftFloatTop < cursorY + i
                && leftFloatBottom > cursorY) {
            leftMargin = leftFloatWidth;
            result += 2;
        } else {
            leftMargin = 0;
        }

        return result;
    }

    /**
     * Returns the text after the first '=' in the token, or "0" when there is none, so a numeric
     * attribute without a value parses as 0.
     */
    private static String attributeValue(String attr) {
        int pos;
        if ((pos = attr.indexOf('=')) != -1) { // move behind the '='
            return attr.substring(pos + 1);
        }
        return "0";
    }

    /**
     * Paints all elements of the markup at the given offset.
     *
     * @param x        the horizontal offset
     * @param y        the vertical offset
     * @param graphics the graphics object to paint on
     */
    final void paint(int x, int y, Graphics graphics) {
        // The PageBar is held back and painted after every other element so it overlays them;
        // during that paint the active link is set as its back button and cleared afterwards.
        // LabelItems are not painted. Each one decides whether the TextItems after it belong to a
        // focused link with text; without pointer events, those get a light grey background before
        // they are drawn.
        PageBar header; // always draw the header last and "sticky"
        boolean followsLink = false;
        header = null;
        for (int i = 0, len = size(); i < len; i++) {
            Component comp;
            if ((comp = (Component) elementAt(i)) instanceof TextItem) {
                // highlight the text of the focused link
                if (followsLink && !GuiMaster.hasPointerEvents) {
                    TextItem item = (TextItem) comp;
                    Graphics g = graphics;
                    int y_v = y;
                    int x_v = x;
                    TextItem head = item;
                    g.setColor(0xd0d0d0);
                    int y_1 = item.posY + y_v;
                    int x_1 = item.posX + x_v;
                    int y_3 = y_1 + 2;
                    int x_3 = x_1 + 1;
                    int y_4 = item.height - 1;
                    int x_4 = item.width;
                    // The box is offset one pixel right and two down from the text and spans
                    // width+1 by height-1 pixels.
                    g.fillRect(x_3, y_3, x_4 + 1, y_4);
                    head.paint(x_v, y_v, g);
                    continue;
                }
            } else if (comp instanceof LabelItem) {
                LabelItem item = (LabelItem) comp;
                followsLink = item.filled && item.hasText();
                continue;
            } else if (comp instanceof PageBar) {
                header = (PageBar) comp;
                if (activeLink != null) header.backButton = activeLink;
                continue;
            }
            comp.paint(x, y, graphics);
        }
        if (header != null) {
            header.paint(x, y, graphics);
            header.backButton = null;
        }
    }

    final Component getFocusedElement() {
        // elementAt throws if focusIndex is out of range, for example on an empty layout.
        return (Component) elementAt(focusIndex);
    }

    /**
     * Moves the filled flag from the focused element to index; nothing checks that the target is
     * interactive.
     */
    final void setFocus(int index) {
        ((Component) elementAt(focusIndex)).filled = false;
        focusIndex = index;
        ((Component) elementAt(focusIndex)).filled = true;
    }

    /**
     * Direction 1 searches backwards and 6 searches forwards, both wrapping, for the nearest
     * interactive element other than the current one, moves focus there and returns 0. Reaching
     * the header returns the direction without moving focus, as does a layout without links.
     * Direction 8 returns 8 when the focused element is interactive; other values return 0.
     */
    final int moveFocus(int direction) {
        int newIndex = focusIndex;
        int elementCount = size();
        Component element;
        Component prevElement = element = (Component) elementAt(newIndex);
        int result = 0;
        switch (direction) {
            case 1:
                if (noLinks) {
                    return direction;
                }
                for (int i = 0; i < elementCount; i++) {
                    if (!element.isInteractive() || focusIndex == newIndex) {
                        // Index 0 wraps to the last element.
                        newIndex = newIndex == 0 ? elementCount - 1 : newIndex - 1;
                        element = (Component) elementAt(newIndex);
                        continue;
                    }
                    if (element != header) {
                        prevElement.filled = false;
                        element.filled = true;
                        focusIndex = newIndex;
                        result = 0;
                    } else {
                        return direction;
                    }
                    break;
                }
                break;
            case 8:
                if (element.isInteractive()) {
                    result = direction;
                }
                break;
            case 6:
                // A focused header loses its filled flag and the direction is returned to the
                // caller.
                if (noLinks || header != null && header.filled) {
                    if (header != null)
                        header.filled = false;
                    result = direction;
                    break;
                }

                for (int i = 0; i < elementCount; i++) {
                    if (!element.isInteractive() || focusIndex == newIndex) {
                        // The modulo wraps past the last element to index 0.
                        newIndex = (newIndex + 1) % elementCount;
                        element = (Component) elementAt(newIndex);
                        continue;
                    }
                    if (element != header) {
                        prevElement.filled = false;
                        element.filled = true;
                        focusIndex = newIndex;
                        result = 0;
                    } else {
                        result = direction;
                    }
                    break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Throws the given throwable through an unchecked cast to a type parameter, so checked
     * exceptions propagate without a throws clause. It never returns normally; the
     * RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
