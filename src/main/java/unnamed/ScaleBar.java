/*
 * Keeps a map distance scale bar in step with the current map layer and screen size, and draws it.
 * resize derives the bar's position, width, height and font from the smaller screen side, then
 * calls update. update measures the projection across the bar width to pick a rounded distance,
 * its pixel length and a text label. Painting runs through the ScaleBarRenderer created in the
 * constructor: update clears that renderer's cache, and the renderer calls back into drawBar.
 * paintFocus sets the vertical position on its first call after a resize.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaleBar implements Focusable {
    private int unitScale;
    private Projection lastProjection;
    private MapDescriptorBase layer;
    private int barPixelWidth;
    private int barDistance;
    private String unitSuffix;
    private int minDimension;
    private Image leftCap;
    private Image rightCap;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private BufferedPainter renderer;
    private Font font;
    private Image barImage;
    private String label;
    private boolean useMeters;
    private boolean visible;
    private boolean dirty;
    private int screenWidth;
    private int screenHeight;

    /**
     * Focus state is held in the visible flag, which isFocused reports.
     */
    public final void setFocused(boolean f) {
        visible = f;
    }

    public final boolean isFocused() {
        return visible;
    }

    public ScaleBar(MenuScreen cm) {
        font = GuiMaster.fontSmallBold;
        unitScale = 1;
        dirty = true;
        renderer = new ScaleBarRenderer(this, false);
        if (GuiMaster.hasPointerEvents) {
            leftCap = IconLoader.loadIconNoScale("lupe1.png");
            rightCap = IconLoader.loadIconNoScale("lupe2.png");
        }

        this.resize(cm.getWidth(), cm.getHeight());
    }

    public final void resize(int w, int h) {
        screenHeight = h;
        screenWidth = w;
        minDimension = screenWidth > screenHeight ? screenHeight : screenWidth;
        // Example for a 240x320 screen with pointer events: minDimension is 240, barX is 60-48=12
        // and barWidth is 96. Without pointer events, barX is 20 and barWidth is 80.
        barX = GuiMaster.hasPointerEvents ? minDimension / 4 - minDimension / 5 : minDimension / 4 - minDimension / 6;
        // Zero makes paintFocus place the bar near the bottom again on the next paint.
        barY = 0;
        barWidth = GuiMaster.hasPointerEvents ? minDimension / 5 << 1 : minDimension / 6 << 1;
        barHeight = 0;
        dirty = true;
        int capWidth = 0;
        if (this.leftCap != null) {
            capWidth = this.leftCap.getHeight();
            // The large font is chosen only if it is shorter than the cap icon and four times its
            // height is still less than barWidth.
            if (GuiMaster.fontLargeBold.getHeight() < capWidth && GuiMaster.fontLargeBold.getHeight() << 2 < this.barWidth) {
                this.font = GuiMaster.fontLargeBold;
            } else if (GuiMaster.fontMediumBold.getHeight() < capWidth) {
                this.font = GuiMaster.fontMediumBold;
            } else {
                this.font = GuiMaster.fontSmallBold;
            }

            barHeight = this.leftCap.getHeight() > this.font.getHeight() ? this.leftCap.getHeight() : this.font.getHeight();
        } else {
            this.font = GuiMaster.fontMediumBold;
            barHeight = this.font.getHeight();
        }

        // Room for four wide glyphs plus both caps; the bar grows to this width only when pointer
        // events are available.
        int needWidth = this.font.stringWidth("OOOO") + (capWidth << 1);
        if (GuiMaster.hasPointerEvents && this.barWidth < needWidth) {
            this.barWidth = needWidth;
        }

        // Recomputes the label for the new width; with no layer yet, update returns early, and
        // exceptions are printed rather than thrown.
        try {
            this.update(this.layer, this.unitScale);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // largest power of ten not greater than the integer part of the value
    private static int powerOfTen(double value) {
        // Example: 3456.7 truncates to 3456, and the loop divides three times before reaching
        // zero, so 1000 is returned; any value under 10 gives 1.
        int ret = (int) value;

        int base;
        for (base = 1; (ret /= 10) > 0; base *= 10) {
        }

        return base;
    }

    public final void update(MapDescriptorBase l, int unit) {
        // The render cache is cleared on every call, even when nothing below is recalculated.
        renderer.clearCache();
        // A null argument reuses the stored layer; when both are null, nothing is computed.
        if (l == null) {
            l = layer;
            if (layer == null) {
                return;
            }
        }

        if (l instanceof MapAtlas) {
            // For an atlas, bit 0x10 of its type selects the plain unit label, and the wrapped
            // descriptor supplies the projection.
            useMeters = (l.type & 0x10) != 0;
            l = ((MapAtlas) l).asMapDescriptor();
        }

        Projection p = ((MapDescriptor) l).getMapInfo().projection;
        // Recalculation happens only for a new projection, a new unit or while dirty is set; dirty
        // is cleared only in drawBar's image branch, so it can force repeated work.
        if (p != lastProjection || unit != unitScale || dirty) {
            if (null != p) {
                int w = 0;
                if (useMeters) {
                    w = barWidth;

                    unitSuffix = "m";

                    // The label shows the unit value directly; barDistance and barPixelWidth keep
                    // their previous values.
                    label = "" + unit + unitSuffix;
                    barImage = null;
                } else {
                    w = barWidth;

                    unitSuffix = "m";

                    // Distance spanned by the bar width along the top pixel row; pixelScale,
                    // shared through MapView2, is that distance per pixel.
                    double dst = p.toGeoPoint(0, 0).distanceTo(p.toGeoPoint(w, 0));
                    MapView2.pixelScale = (float) dst / w;

                    // Example: dst 3456.7 over 96 px gives a pixelScale of about 36.0, dec 1000,
                    // barDistance 3000 and barPixelWidth 83. With unit 1 the label becomes 3km;
                    // integer division truncates, so 1500 would show as 1km.
                    int dec = powerOfTen(dst);
                    barDistance = (int) (dst / dec) * dec;
                    barPixelWidth = (int) (barDistance / MapView2.pixelScale);

                    // Dividing by unit after the pixel width is set changes only the label, not
                    // the drawn length.
                    barDistance /= unit;
                    if (barDistance >= 1000) {
                        barDistance /= 1000;
                        unitSuffix = "km";
                    }

                    label = "" + barDistance + unitSuffix;
                    barImage = null;
                }
            }

            // Stored even when the projection is null, in which case drawBar draws nothing.
            lastProjection = p;
            layer = l;
            unitScale = unit;
        }
    }

    // 0 = outside, -1 = right half of the bar area, 1 = left half
    public final int hitTest(int x, int y) {
        // Before the first paint barY is 0, so the hit area spans the full screen height.
        boolean valid = x >= 0 && x <= minDimension / 2 && barY <= y && y <= screenHeight;

        if (valid) {
            // The split is at minDimension/4, the middle of the horizontal hit range.
            if (x > minDimension / 4) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    public final boolean paintFocus(Graphics g) {
        // The vertical position is set lazily so the bar's bottom sits 11 pixels above the
        // screen's bottom edge.
        if (barY == 0) {
            barY = screenHeight - barHeight - 11;
        }
        // An even height becomes odd by adding 1, an odd height gets 6 extra, and the painted area
        // adds 10 more rows below.
        int h = barHeight % 2 == 0 ? barHeight + 1 : barHeight + 6;
        renderer.drawCached(false, g, barX, barY, barWidth, h + 10);
        return true;
    }

    /**
     * Called by ScaleBarRenderer with the painter's origin; every path returns true.
     */
    static boolean drawBar(ScaleBar bar, int x, int y, Graphics g) {
        if (bar.lastProjection == null) {
            return true;
        } else {
            g.setColor(GuiMaster.buildNumber);
            g.setFont(bar.font);
            // Unlike paintFocus, an odd height is kept unchanged here.
            int h = bar.barHeight % 2 == 0 ? bar.barHeight + 1 : bar.barHeight;
            int w = bar.barWidth;
            // With backlight support the translucent background is filled directly on each paint;
            // otherwise it is rendered once into barImage and reused until update nulls it or
            // dirty is set.
            if (GuiMaster.backLightSupported) {
                LineUtil.paintOverlay(g, -1059004192);
                g.fillRect(x + h / 2, y + 1, w - h, h - 3);
            } else if (bar.barImage == null || bar.dirty) {
                bar.dirty = false;
                ImageCanvas canvas = new ImageCanvas(w, h);
                canvas.clear();
                canvas.setAlphaColor(-1059004192);
                canvas.fillRect(0, 0, w - h, h);
                bar.barImage = canvas.toImage();
            }

            if (bar.barImage != null) {
                g.drawImage(bar.barImage, x + h / 2, y, Graphics.TOP | Graphics.LEFT);
            }

            // Cap icons are loaded only when pointer events exist, so they are drawn only then.
            if (GuiMaster.hasPointerEvents) {
                LineUtil.paintOverlay(g, 0);

                g.drawImage(bar.leftCap, x - 3, y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bar.rightCap, x + w - h, y, Graphics.TOP | Graphics.LEFT);
            }

            // A pixel length under 10 falls back to a quarter of the smaller screen side.
            int barWidth = bar.barPixelWidth < 10 ? bar.minDimension / 4 : bar.barPixelWidth;
            y = y + h;
            x = x + (w - barWidth) / 2;
            // Four equal segments alternate colours in a 6-pixel stripe below the bar; truncating
            // w0 can leave the outline up to 3 pixels shorter than barWidth.
            int w0 = barWidth / 4;
            g.setColor(GuiMaster.buildNumber);
            g.fillRect(x, y, w0, 6);
            g.setColor(16777215);
            g.fillRect(x + w0, y, w0, 6);
            g.setColor(GuiMaster.buildNumber);
            g.fillRect(x + (w0 << 1), y, w0, 6);
            g.setColor(16777215);
            g.fillRect(x + w0 * 3, y, w0, 6);
            g.setColor(GuiMaster.buildNumber);
            g.drawRect(x, y, w0 << 2, 6);
            // The bottom anchor at the stripe's top edge puts the label just above the stripe,
            // centred on it.
            g.drawString(bar.label, x + barWidth / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
            return true;
        }
    }

}
