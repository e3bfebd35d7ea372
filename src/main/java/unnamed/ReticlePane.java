/*
 * Draws the map's centre reticle: crosshair lines, a ring at the centre, an optional shadow dot, a
 * heading arrow and a compass dial with four direction labels. The constructor registers three
 * settings whose values onSettingChanged caches in directionMode, compassMode and highlightLevel,
 * prebuilds the dial image except on vendor 5 devices, and measures the letter N to place the
 * labels. paintFocus reads those fields on each paint and calls drawHeading for the dial.
 * setFocused switches HeadingTracker with focus and may set the shared shiftAmount, which moves
 * the centre down and which PoiDrawingPane checks before marking a point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReticlePane extends MapView2 implements SettingListener {
    private boolean dirty;
    /**
     * From central point: 0 hides the shadow dot, 1 shows it whenever pixelScale is below 16,
     * higher values only while smoothScroll is also set.
     */
    private int highlightLevel;
    /**
     * From direction pointer: 1 to 4 pick the heading source for the centre arrow; any other value
     * draws no arrow.
     */
    private int directionMode;
    private int padding = 0;
    /**
     * From compass: 0 gives full-screen crosshair lines and no dial; 1 and 3 draw the dial with
     * the raw heading, 2 and 4 with getHeading, and values above 2 also change the pointer fill.
     */
    private int compassMode;
    /**
     * Prebuilt dial dot, left null on vendor 5 devices; null also switches the centre ring and
     * shadow dot to their plainly drawn forms.
     */
    private Image dialCache;
    /**
     * Half the medium bold font height; the dial dots are one font height across.
     */
    private int dialRadius;
    /**
     * Vertical shift added to the dot positions when drawing the direction labels on their
     * baseline.
     */
    private int labelOffset;
    private int pointerX;
    private int pointerY;
    /**
     * Scratch image used only for measuring the N glyph in the constructor.
     */
    private Image reticleImage = null;

    public ReticlePane() {
        try {
            PropertyManager prefs = PropertyManager.getInstance();
            // Each setting is defined with a default and applied at once, so its field holds a
            // value before the first paint.
            OptionField specs = new OptionField(OptionLabels.sensitivityLevels);
            PropertyInfo prop = new PropertyInfo(272, 3, 2, (String) null, specs, "Richtungszeiger", this);
            prefs.defineProperty("direction pointer", "2", prop);
            this.onSettingChanged("direction pointer");

            prefs = PropertyManager.getInstance();
            specs = new OptionField(OptionLabels.directionModes);
            prop = new PropertyInfo(272, 3, 10, (String) null, specs, "Richtungszeiger(Kompass)", this);
            prefs.defineProperty("compass", "3", prop);
            this.onSettingChanged("compass");

            prefs = PropertyManager.getInstance();
            specs = new OptionField(OptionLabels.blinkModes);
            prop = new PropertyInfo(272, 3, 2, (String) null, specs, "Mittelpunkt", this);
            prefs.defineProperty("central point", "2", prop);
            this.onSettingChanged("central point");

            int size = GuiMaster.fontMediumBold.getHeight();
            this.dialRadius = size / 2;
            // The cached dot is a filled disc crossed by a horizontal and a vertical line through
            // its centre.
            if (!DeviceInfo.isVendor(5)) {
                ImageCanvas canvas = new ImageCanvas(size, size);
                canvas.clear();
                canvas.setAlphaColor(-1593835521);
                canvas.fillArc(0, 0, size, size, 0, 360);
                canvas.setAlphaColor(-1058017297);
                canvas.drawLine(0, this.dialRadius, size, this.dialRadius);
                canvas.drawLine(this.dialRadius, 0, this.dialRadius, size);
                this.dialCache = canvas.toImage();
            }

            // Render an "N" offscreen and measure its blank rows to centre the direction labels
            this.reticleImage = Image.createImage(size, size);
            Graphics g = this.reticleImage.getGraphics();
            g.setFont(GuiMaster.fontMediumBold);
            g.setColor(0, 0, 0);
            // Black background with text colour 255, pure blue, so the blue channel alone marks
            // glyph pixels.
            g.fillRect(0, 0, size, size);
            g.setColor(255);
            // Anchor 68 is BASELINE | LEFT, putting the baseline on the bottom row of the image.
            g.drawString("N", 0, size, 68);
            int width = this.reticleImage.getWidth();
            int[] rgb = new int[width];
            int topY = 0;

            // Finds the first row from the top holding a glyph pixel; topY is the row above it,
            // and setting y to size ends the outer loop. With no glyph pixel topY stays 0.
            for (int y = 0; y < size; ++y) {
                this.reticleImage.getRGB(rgb, 0, width, 0, y, width, 1);

                for (int x = 0; x < width; ++x) {
                    if ((rgb[x] & 255) != 0) {
                        topY = y - 1;
                        y = size;
                        break;
                    }
                }
            }

            int bottomY = 0;

            // Scans upwards for the lowest glyph row; bottomY counts the blank rows below it. Row
            // 0 is never examined.
            for (int y = size - 1; y > 0; --y) {
                this.reticleImage.getRGB(rgb, 0, width, 0, y, width, 1);

                for (int x = 0; x < width; ++x) {
                    if ((rgb[x] & 255) != 0) {
                        bottomY = size - (y + 1);
                        y = 0;
                        break;
                    }
                }
            }

            // Halves size - (topY - bottomY), rounding up: size 20 with ink on rows 4 to 15 gives
            // topY 3 and bottomY 4, so 21 and then 11.
            this.labelOffset = size - (topY - bottomY);
            if (this.labelOffset % 2 == 0) {
                this.labelOffset = this.labelOffset / 2;
            } else {
                this.labelOffset = this.labelOffset / 2 + 1;
            }
        } catch (Exception ex) {
            Log.logException("Can't init Reticle properties", ex);
        }
    }

    /**
     * Any key other than the first two rereads central point, whatever key was given.
     */
    public final synchronized void onSettingChanged(String settingKey) {
        if (settingKey.equals("direction pointer")) {
            this.directionMode = PropertyManager.getInstance().getPropertyInt2(settingKey);
        } else if (settingKey.equals("compass")) {
            this.compassMode = PropertyManager.getInstance().getPropertyInt2(settingKey);
        } else {
            this.highlightLevel = PropertyManager.getInstance().getPropertyInt2("central point");
        }

    }

    public final void applyAnchor() {
        this.dirty = false;
    }

    /**
     * Maps a compass angle (0 up, increasing clockwise) and radius to a screen x around halfWidth;
     * 90 degrees at radius 50 gives halfWidth + 50.
     */
    private static int polarX(double angle, double radius) {
        double rad = Math.toRadians(angle);
        return halfWidth + (int) (Math.sin(rad) * radius);
    }

    /**
     * Matching y for polarX; the cosine is subtracted because screen y grows downwards, so 0
     * degrees points up. shiftAmount is not included; callers add it.
     */
    private static int polarY(double angle, double radius) {
        double rad = Math.toRadians(angle);
        return halfHeight - (int) (Math.cos(rad) * radius);
    }

    /**
     * Draws the ring, four direction dots with labels around the shifted centre, and a triangular
     * pointer toward heading, given in degrees.
     */
    private void drawHeading(Graphics graphics, double heading) {
        // Ring radius is half the shorter screen side minus 7, the same extent paintFocus uses for
        // the crosshair; a portrait screen 240 wide gives 113.
        int size = screenWidth < screenHeight ? halfWidth - 7 : halfHeight - 7;
        // Distance of the four dots from the centre; for size 113 the integer steps give 28 * 3 -
        // 10 = 74.
        int off = size / 4 * 3 - 10;
        int cy = halfHeight + shiftAmount;
        graphics.setFont(GuiMaster.fontMediumBold);
        // Without the cached image the dots are filled circles of diameter 2 * dialRadius at the
        // same four positions.
        if (this.dialCache == null) {
            int dot = this.dialRadius << 1;
            graphics.setColor(-1593835521);
            graphics.fillArc(halfWidth - this.dialRadius, cy - off - this.dialRadius, dot, dot, 0, 360);
            graphics.fillArc(halfWidth - this.dialRadius, cy + off - this.dialRadius, dot, dot, 0, 360);
            graphics.fillArc(halfWidth - off - this.dialRadius, cy - this.dialRadius, dot, dot, 0, 360);
            graphics.fillArc(halfWidth + off - this.dialRadius, cy - this.dialRadius, dot, dot, 0, 360);
        } else {
            // Anchor 3 is HCENTER | VCENTER, centring each dot on its position.
            graphics.drawImage(this.dialCache, halfWidth, cy - off, 3);
            graphics.drawImage(this.dialCache, halfWidth, cy + off, 3);
            graphics.drawImage(this.dialCache, halfWidth - off, cy, 3);
            graphics.drawImage(this.dialCache, halfWidth + off, cy, 3);
        }

        graphics.setColor(GuiMaster.buildNumber);
        // Labels 0 to 3 go top, right, bottom, left, drawn with anchor 65 (BASELINE | HCENTER) and
        // lowered by labelOffset.
        graphics.drawString(HeadingTracker.getDirectionName(0), halfWidth + 1, cy - off + this.labelOffset, 65);
        graphics.drawString(HeadingTracker.getDirectionName(2), halfWidth + 1, cy + off + this.labelOffset, 65);
        graphics.drawString(HeadingTracker.getDirectionName(3), halfWidth - off + 1, cy + this.labelOffset, 65);
        graphics.drawString(HeadingTracker.getDirectionName(1), halfWidth + off + 1, cy + this.labelOffset, 65);
        graphics.drawArc(halfWidth - size, cy - size, size << 1, size << 1, 0, 360);
        // The pointer's base corners lie 7 degrees either side of the heading at radius size - 25,
        // its tip on the ring; a negative angle from the modulo is fine for sin and cos.
        int penWidth = size - 25;
        int leftX = polarX((heading - 7.0D) % 360.0D, (double) penWidth);
        int leftY = polarY((heading - 7.0D) % 360.0D, (double) penWidth) + shiftAmount;
        int rightX = polarX((heading + 7.0D) % 360.0D, (double) penWidth);
        int rightY = polarY((heading + 7.0D) % 360.0D, (double) penWidth) + shiftAmount;
        int tipX = polarX(heading, (double) size);
        int tipY = polarY(heading, (double) size) + shiftAmount;
        int fillColor;
        // compassMode above 2 with smoothScroll picks a special fill, with another colour when the
        // sensor is in use at quality 0; otherwise the shadow colour is used.
        if (this.compassMode > 2 && this.smoothScroll) {
            if (HeadingTracker.useSensor && HeadingTracker.quality == 0) {
                fillColor = -1600061632;
            } else {
                fillColor = 0xa0000000 | MapSymbols.pointerColor;
            }
        } else {
            fillColor = MapSymbols.shadowColor;
        }

        graphics.setColor(fillColor);
        graphics.fillTriangle(leftX, leftY, rightX, rightY, tipX, tipY);
        graphics.setColor(MapSymbols.pointerColor);
        // Thickness is raised only for the two outline edges and set back to 1 afterwards.
        LineUtil.setThickness(MapSymbols.symbolWidth);
        graphics.drawLine(tipX, tipY, rightX, rightY);
        graphics.drawLine(leftX, leftY, tipX, tipY);
        LineUtil.setThickness(1);
    }

    /**
     * Paints with highlightLevel forced to 0, so no shadow dot, then restores it.
     */
    public final boolean drawPlain(Graphics graphics) {
        int highlight = this.highlightLevel;
        this.highlightLevel = 0;
        this.paintFocus(graphics);
        this.highlightLevel = highlight;
        return true;
    }

    public final boolean paintFocus(Graphics graphics) {
        int centerX = halfWidth;
        // The centre moves down by the shared shiftAmount.
        int centerY = halfHeight + shiftAmount;
        int orientationProgress = HeadingTracker.getOrientation();
        if (orientationProgress != 0 && HeadingTracker.orientationType != 0) {
            SessionTimer.isEnabled();
        }

        LineUtil.onResume();
        graphics.setColor(GuiMaster.buildNumber);
        // The first arrow-shape point gives the gap left open around the centre; dashLength is the
        // diameter of the centre ring.
        int arrowLength = MapSymbols.arrowShape.points[0];
        int dashLength = arrowLength << 1;
        // With a compass mode the crosshair stops at the ring radius; mode 0 runs it to the screen
        // edges. Each line pair is drawn only when the centre lies within the screen on that axis.
        if (this.compassMode != 0) {
            int extent = screenWidth < screenHeight ? halfWidth - 7 : halfHeight - 7;
            if (centerX >= 0 && centerX <= screenWidth) {
                graphics.drawLine(centerX, centerY - extent, centerX, centerY - arrowLength);
                graphics.drawLine(centerX, centerY + arrowLength, centerX, centerY + extent);
            }

            if (centerY >= 0 && centerY <= screenHeight) {
                graphics.drawLine(centerX - extent, centerY, centerX - arrowLength, centerY);
                graphics.drawLine(centerX + arrowLength, centerY, centerX + extent, centerY);
            }
        } else {
            if (centerX >= 0 && centerX <= screenWidth) {
                graphics.drawLine(centerX, 0, centerX, centerY - arrowLength);
                graphics.drawLine(centerX, centerY + arrowLength, centerX, screenHeight);
            }

            if (centerY >= 0 && centerY <= screenHeight) {
                graphics.drawLine(0, centerY, centerX - arrowLength, centerY);
                graphics.drawLine(centerX + arrowLength, centerY, screenWidth, centerY);
            }
        }

        // Centre decorations are drawn only when the centre is more than 7 pixels inside every
        // edge.
        if (centerX > 7 && centerX < screenWidth - 7 && centerY > 7 && centerY < screenHeight - 7) {
            if (this.highlightLevel > 0 && pixelScale < 16.0F && (this.smoothScroll || this.highlightLevel == 1)) {
                int radius = MapSymbols.symbolHalfWidth;
                graphics.setColor(MapSymbols.shadowColor);
                if (this.dialCache == null) {
                    graphics.fillArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 0, 360);
                } else {
                    graphics.drawImage(MapSymbols.pointerImage, centerX - radius, centerY - radius, 20);
                }
            }

            graphics.setColor(GuiMaster.buildNumber);
            // Without the cached dial the ring is one 2-pixel circle; with it, two 1-pixel circles
            // 2 pixels apart.
            if (this.dialCache == null) {
                LineUtil.setThickness(2);
                graphics.drawArc(centerX - arrowLength, centerY - arrowLength, dashLength, dashLength, 0, 360);
                LineUtil.setThickness(1);
            } else {
                graphics.drawArc(centerX - arrowLength, centerY - arrowLength, dashLength, dashLength, 0, 360);
                graphics.drawArc(centerX - arrowLength - 2, centerY - arrowLength - 2, dashLength + 4, dashLength + 4, 0, 360);
            }

            // Arrow and dial need HeadingTracker enabled, which setFocused ties to this pane's
            // focus.
            if (HeadingTracker.isEnabled()) {
                switch (this.directionMode) {
                    case 1:
                        MapSymbols.arrowShape.drawRotated(graphics, centerX, centerY, HeadingTracker.getCurrentHeading());
                        break;
                    case 2:
                        MapSymbols.arrowShape.drawRotated(graphics, centerX, centerY, HeadingTracker.getDisplayHeading());
                        break;
                    case 3:
                        MapSymbols.arrowShape.drawRotated(graphics, centerX, centerY, HeadingTracker.getRawHeading());
                        break;
                    case 4:
                        MapSymbols.arrowShape.drawRotated(graphics, centerX, centerY, HeadingTracker.getHeading());
                }

                switch (this.compassMode) {
                    case 1:
                        this.drawHeading(graphics, HeadingTracker.getRawHeading());
                        break;
                    case 2:
                        // Case 2 falls into default and stops there, so it draws once, like case
                        // 4.
                        this.drawHeading(graphics, HeadingTracker.getHeading());
                    default:
                        break;
                    case 3:
                        this.drawHeading(graphics, HeadingTracker.getRawHeading());
                        break;
                    case 4:
                        this.drawHeading(graphics, HeadingTracker.getHeading());
                }
            }
        }

        LineUtil.onResume();
        wrapAround = true;
        return true;
    }

    /**
     * Stores the press point for onPointerReleased; both pointer handlers return false.
     */
    public final boolean onPointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        int dx = this.pointerX - x;
        int dy = this.pointerY - y;
        if (dx * dx < 26 && dy * dy < 26) {
            int threshold = 8;
            ReticlePane pane = this;
        }
        return false;
    }

    /**
     * Focus also switches HeadingTracker. With forceActive at zoom 1 the shift becomes a third of
     * the longer side, 106 on a 240 by 320 screen; otherwise any shift is cleared along with
     * offsetX and offsetY.
     */
    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        HeadingTracker.setEnabled(focused);
        if (focused && GuiMaster.forceActive && zoom == 1) {
            shiftAmount = screenHeight > screenWidth ? screenHeight / 3 : screenWidth / 3;
        } else if (shiftAmount != 0) {
            offsetX = 0;
            offsetY = 0;
            shiftAmount = 0;
        }

    }

    /**
     * Reports the superclass focus state unchanged.
     */
    public final boolean isFocused() {
        return !super.isFocused() ? false : true;
    }

    public final String toString() {
        return "ReticlePane";
    }

    public final boolean isPannable() {
        return true;
    }
}
