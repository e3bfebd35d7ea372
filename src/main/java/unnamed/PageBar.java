/*
 * Paints a page header: a bar holding the icon, the bold title and up to two move arrows, plus a
 * row ending rowOffset below the top with a back button, a "Seite X von Y" label and a crossed
 * exit square. paint records which way the arrows point in arrowFlipped, and isArrowHit reads it,
 * so arrow hits follow the last paint. The hit tests use only barWidth and rowOffset, so they line
 * up with the bar when it is painted at left 0, top 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PageBar extends Component {
    private String title;
    private String pageLabel;
    private Image icon;
    Image moveIcon;
    LabelItem backButton;
    /**
     * Set by paint in modes 1 and 2 and kept for two-arrow mode, where it decides which slot holds
     * the unturned icon.
     */
    private boolean arrowFlipped = true;
    /**
     * 0 or less hides the arrows, 1 and 2 draw one arrow unturned or turned 180 degrees, and any
     * other positive value draws two arrows facing opposite ways.
     */
    int arrowMode;
    private int pageCount;
    int rowOffset;
    int barWidth;
    private int titlePadY;
    int barHeight;
    int fontHeight;
    int pageLabelWidth;
    private int backButtonWidth;
    private int titleWidth;
    private int rightArrowX;
    private int arrowY;
    private int leftArrowX;
    private int leftArrowY;

    /**
     * The icon must be non-null here. Bar height is the larger of the icon and bold-font heights,
     * and the title is padded down only when the icon is taller: an icon of 24 with a font of 16
     * gives padding 4.
     */
    PageBar(String title, Image icon, int barWidth, int rowOffset) {
        this.title = title;
        this.icon = icon;
        int iconHeight = this.icon.getHeight();
        int textHeight = MarkupLayout.boldFont.getHeight();
        this.moveIcon = IconLoader.loadIconNoScale("move.png");
        if(iconHeight > textHeight) {
            this.barHeight = iconHeight;
            this.titlePadY = (this.barHeight - textHeight) / 2;
        } else {
            this.barHeight = textHeight;
        }

        this.barWidth = barWidth;
        this.rowOffset = rowOffset;
        this.setPage(1, 1);
        this.fontHeight = GuiMaster.fontSmallPlain.getHeight();
        // Widths come from fixed sample strings, padded by one font height for the page label and
        // half a font height for the back button, so the layout does not depend on the actual page
        // numbers.
        this.pageLabelWidth = GuiMaster.fontSmallPlain.stringWidth("Seite XX von XX ") + this.fontHeight;
        this.backButtonWidth = GuiMaster.fontSmallPlain.stringWidth("Zur\u00fcck") + this.fontHeight / 2;
        this.titleWidth = MarkupLayout.boldFont.stringWidth(title);
    }

    final void setPage(int page, int pageCount) {
        this.pageLabel = "Seite " + page + " von " + pageCount;
        this.pageCount = pageCount;
    }

    public final boolean isInteractive() {
        return true;
    }

    /**
     * The slot matching arrowFlipped for the requested side is the rightmost icon-wide column, and
     * the other slot is the two columns left of it; both reach down to twice the icon width. With
     * barWidth 240 and a 20 px icon, a hit needs px above 220, or px between 180 and 220, with py
     * at most 40.
     */
    public final boolean isArrowHit(int px, int py, boolean right) {
        int arrowWidth = this.moveIcon.getWidth();
        if(right && this.arrowFlipped || !right && !this.arrowFlipped) {
            if(this.barWidth - arrowWidth < px && py <= arrowWidth << 1) {
                return true;
            }
        } else if(this.barWidth - arrowWidth * 3 < px && px < this.barWidth - arrowWidth && py <= arrowWidth << 1) {
            return true;
        }

        return false;
    }

    /**
     * Hit on the back button ("Zurück") in page coordinates; paint places it left of the page
     * label, or centred when there is a single page.
     */
    public final boolean isMoveHit(int px, int py) {
        // Example: barWidth 240, page label 100, button 50 and two pages put the button at x 90 to
        // 140; with one page it spans 95 to 145.
        int buttonX = this.pageCount > 1 ? this.barWidth - this.pageLabelWidth - this.backButtonWidth : (this.barWidth - this.backButtonWidth) / 2;
        int buttonY = this.rowOffset - this.fontHeight;
        return buttonX <= px && px <= buttonX + this.backButtonWidth && buttonY <= py && py <= this.rowOffset;
    }

    /**
     * Hit on the crossed square at the bottom right, in page coordinates.
     */
    public final boolean isExitHit(int px, int py) {
        // Example: barWidth 240, font height 12 and rowOffset 60 give x 228 to 240 and y 48 to 60.
        return this.barWidth - this.fontHeight <= px && px <= this.barWidth && this.rowOffset - this.fontHeight <= py && py <= this.rowOffset;
    }

    public final void paint(int left, int top, Graphics graphics) {
        int iconWidth = this.moveIcon.getWidth();
        int arrowHeight = iconWidth;
        // Reset on each paint; rightArrowX is set whenever arrows are drawn, leftArrowX only with
        // two arrows.
        this.rightArrowX = -1;
        this.leftArrowX = -1;
        graphics.setColor(13684944);
        graphics.fillRect(left, top, this.barWidth, this.barHeight);
        graphics.setColor(37119);
        graphics.setFont(MarkupLayout.boldFont);
        int headerIconWidth = 0;
        if(this.icon != null) {
            headerIconWidth = this.icon.getWidth();
        }

        // Space left beside the title after the arrows and icon, capped at a 4 px indent. For
        // example, barWidth 240, title 150, icon 20 and two 20 px arrows leave 30, drawn as 4; a
        // negative value means the title does not fit.
        int titleGap = this.barWidth - this.titleWidth - (this.arrowMode == 3?iconWidth << 1:iconWidth) - this.icon.getWidth();
        if(titleGap > 4) {
            titleGap = 4;
        }

        if(this.icon != null) {
            graphics.drawImage(this.icon, left, top, Graphics.TOP | Graphics.LEFT);
        }

        if(titleGap < 0) {
            // An overlong title is cut to the first half of its characters plus "...", placed 4 px
            // after the icon.
            String shortTitle = this.title.substring(0, this.title.length() / 2) + "...";
            int titleX = left + headerIconWidth + 4;
            graphics.drawString(shortTitle, titleX, top + this.titlePadY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawString(this.title, left + titleGap + headerIconWidth, top + this.titlePadY, Graphics.TOP | Graphics.LEFT);
        }

        int right = left + this.barWidth;
        if(this.arrowMode > 0) {
            // With a 20 px icon and right at 240, the arrows start at x 222 and, in two-arrow
            // mode, at 204.
            this.rightArrowX = right - iconWidth + 2;
            this.arrowY = top;
            if(this.arrowMode == 1) {
                graphics.drawImage(this.moveIcon, this.rightArrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
                this.arrowFlipped = true;
            } else if(this.arrowMode == 2) {
                // Transform 3 turns the icon 180 degrees.
                graphics.drawRegion(this.moveIcon, 0, 0, iconWidth, arrowHeight, 3, this.rightArrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
                this.arrowFlipped = false;
            } else if(this.arrowFlipped) {
                graphics.drawImage(this.moveIcon, this.rightArrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
                this.leftArrowX = right - (iconWidth << 1) + 4;
                this.leftArrowY = top;
                graphics.drawRegion(this.moveIcon, 0, 0, iconWidth, arrowHeight, 3, this.leftArrowX, this.leftArrowY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawRegion(this.moveIcon, 0, 0, iconWidth, arrowHeight, 3, this.rightArrowX, this.arrowY, Graphics.TOP | Graphics.LEFT);
                this.leftArrowX = right - (iconWidth << 1) + 4;
                this.leftArrowY = top;
                graphics.drawImage(this.moveIcon, this.leftArrowX, this.leftArrowY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The bottom row lies in the font-height band ending rowOffset below the top.
        int bottom = top + this.rowOffset;
        graphics.setColor(13684944);
        // Shown only when a back button with text or a link is set; it sits left of the page label
        // when there are several pages, and is centred otherwise.
        if(this.backButton != null && this.backButton.isInteractive()) {
            int buttonX = this.pageCount > 1?right - this.pageLabelWidth - this.backButtonWidth:(right - this.backButtonWidth) / 2;
            int buttonY = bottom - this.fontHeight;
            // A filled button is a solid block in the current colour; otherwise it is a white box
            // with its top and left edges outlined.
            if(this.backButton.filled) {
                graphics.fillRect(buttonX, buttonY, this.backButtonWidth, this.fontHeight);
            } else {
                graphics.setColor(16777215);
                graphics.fillRect(buttonX, buttonY, this.backButtonWidth, this.fontHeight);
                graphics.setColor(13684944);
                graphics.drawLine(buttonX, buttonY, buttonX + this.backButtonWidth, bottom - this.fontHeight);
                graphics.drawLine(buttonX, buttonY, buttonX, bottom);
            }

            graphics.setColor(255);
            graphics.setFont(GuiMaster.fontSmallUnderlined);
            graphics.drawString("Zur\u00fcck", buttonX + 3, buttonY + 1, Graphics.TOP | Graphics.LEFT);
        }

        // The page label appears only for more than one page; either branch leaves the colour used
        // by the exit square below.
        if(this.pageCount > 1) {
            graphics.setColor(16777215);
            graphics.fillRect(right - this.pageLabelWidth, bottom - this.fontHeight, this.pageLabelWidth, this.fontHeight);
            graphics.setColor(13684944);
            graphics.drawLine(right - this.pageLabelWidth, bottom - this.fontHeight, right, bottom - this.fontHeight);
            graphics.drawLine(right - this.pageLabelWidth, bottom - this.fontHeight, right - this.pageLabelWidth, bottom);
            graphics.setColor(9474192);
            graphics.setFont(GuiMaster.fontSmallPlain);
            graphics.drawString(this.pageLabel, right - this.pageLabelWidth + 2, bottom - this.fontHeight + 1, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(9474192);
        }

        graphics.fillRect(right - this.fontHeight, bottom - this.fontHeight, this.fontHeight, this.fontHeight);
        graphics.setColor(16777215);
        LineUtil.drawThickLine(graphics, right, bottom - this.fontHeight, right - this.fontHeight, bottom, 3);
        LineUtil.drawThickLine(graphics, right - this.fontHeight, bottom - this.fontHeight, right, bottom, 3);
    }

    public final String toString() {
        return this.title;
    }
}
