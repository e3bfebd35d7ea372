package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuButton implements Focusable {
    private static String label = "MENU";
    private static Font font = Font.getFont('\u0000', '\u0001', '\u0010');

    private boolean layoutPending = true;
    private int labelHeight;
    private int labelWidth;
    private int imageHeight;
    private int screenHeight;
    private int screenWidth;
    private int left;
    private int top;
    private int width;
    protected int height;
    private Image cachedImage;
    private boolean visible;
    /** The overlay page shown over the map; 0 is the bare map. */
    public int selectedPage;

    public final void setFocused(boolean visible) {
        this.visible = visible;
    }

    public final boolean isFocused() {
        return this.visible;
    }

    public final boolean hitTest(int x, int y) {
        return this.left - 6 <= x && x <= this.left + this.width + 6 && this.top - 6 <= y && y <= this.screenHeight;
    }

    public MenuButton(MenuScreen screen) {
        new MenuButtonPainter(this, false);
        this.screenHeight = screen.getHeight();
        this.screenWidth = screen.getWidth();
        this.labelHeight = font.getHeight();
        this.labelWidth = font.stringWidth(label);
        this.imageHeight = IconLoader.loadIconNoScale("menu.png").getHeight();
        // Fall back to the default font size when the label would not fit next to the icon
        if (this.labelHeight >= this.imageHeight) {
            font = Font.getFont('\u0000', '\u0001', '\u0000');
            this.labelHeight = font.getHeight();
            this.labelWidth = font.stringWidth(label);
        }

        this.visible = true;
    }

    public final boolean contains(int x, int y) {
        return hitTest(x, y);
    }

    public final void paint(Graphics graphics) {
        paintFocus(graphics);
    }

    public final void resize(int width, int height) {
        setScreenSize(width, height);
    }

    public final void setScreenSize(int width, int height) {
        this.screenHeight = height;
        this.screenWidth = width;
        this.layoutPending = true;
    }

    public final boolean paintFocus(Graphics graphics) {
        if (!this.visible) {
            return false;
        } else {
            Image buttonBg = IconLoader.loadIconNoScale("menu.png");
            boolean isLandscape = this.screenWidth > this.screenHeight && this.screenWidth > 500;
            int anchor = 40;
            int xPos = this.screenWidth - 9;
            if (isLandscape) {
                anchor = 33;
                xPos = this.screenWidth / 2;
            }

            if (this.layoutPending) {
                this.layoutPending = false;
                int bgHeight = buttonBg.getHeight();
                int bgWidth = buttonBg.getWidth();
                if (isLandscape) {
                    this.left = xPos - bgWidth / 2;
                } else {
                    this.left = xPos - bgWidth;
                }

                this.top = this.screenHeight - bgHeight - 12;
                this.width = bgWidth;
                this.height = bgHeight;
            }

            boolean usePainter = graphics instanceof GraphicsProxy;
            graphics.drawImage(buttonBg, xPos, this.screenHeight - 9, anchor);
            return true;
        }
    }

    public final String toString() {
        return "MenuButton";
    }

    static boolean drawButton(MenuButton button, int x, int y, Graphics graphics) {
        int oldColor = graphics.getColor();
        Font labelFont = font;
        graphics.setFont(labelFont);
        int pressedOffset = 7;
        int bottomPadding = button.imageHeight + pressedOffset;
        int leftPadding = 6;
        int horizontalInset = button.labelWidth + leftPadding;
        int leftEdge = x + horizontalInset;
        int bgColor;
        if (GuiMaster.backLightSupported) {
            bgColor = -1059004192;
            LineUtil.paintOverlay(graphics, bgColor);
            graphics.fillRoundRect(leftEdge - horizontalInset, y, horizontalInset, bottomPadding, 10, 10);
        } else if (button.cachedImage != null) {
            graphics.drawRegion(button.cachedImage, 0, 0, button.cachedImage.getWidth(), button.cachedImage.getHeight(), 0, leftEdge, y, 24);
            graphics.drawRegion(button.cachedImage, 0, 0, button.cachedImage.getWidth(), button.cachedImage.getHeight(), 3, leftEdge, y + button.cachedImage.getHeight(), 24);
        } else {
            // Render the upper half once and mirror it for the lower half
            ImageCanvas canvasImage = new ImageCanvas(horizontalInset, bottomPadding / 2);
            canvasImage.clear();
            bgColor = -1059004192;
            canvasImage.setAlphaColor(bgColor);
            canvasImage.fillRoundRect(0, 0, horizontalInset, bottomPadding, 10, 10);
            button.cachedImage = canvasImage.toImage();
            graphics.drawRegion(button.cachedImage, 0, 0, button.cachedImage.getWidth(), button.cachedImage.getHeight(), 0, leftEdge, y, 24);
            graphics.drawRegion(button.cachedImage, 0, 0, button.cachedImage.getWidth(), button.cachedImage.getHeight(), 3, leftEdge, y + button.cachedImage.getHeight(), 24);
        }

        bgColor = DeviceInfo.isVendor(5) ? 16777215 : -1059004192;
        graphics.setColor(bgColor);
        graphics.drawRoundRect(leftEdge - horizontalInset, y, horizontalInset, bottomPadding, 10, 10);
        graphics.setColor(GuiMaster.buildNumber);
        int textX = leftEdge - horizontalInset + leftPadding / 2;
        int textY = y + (bottomPadding - button.labelHeight) / 2;
        graphics.drawString(label, textX, textY, 20);
        graphics.setColor(oldColor);
        return true;
    }
}
