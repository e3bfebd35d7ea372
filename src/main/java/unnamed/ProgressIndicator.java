/*
 * An animated busy popup: a rounded box in which a filled square slides back and forth 6 pixels
 * per frame, with an optional message. When cancellable, the lower half holds an "Abbrechen"
 * button. A FIRE key action marks it cancelled, sets HttpConnection2's static cancel flag, plays
 * an alert and hides the progress display.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ProgressIndicator extends Animation {

	// A popup message shown while the app is "busy"
	private static int cancelWidth = 6 + GuiMaster.fontMediumPlain.stringWidth("Abbrechen");

	private String text;

	private int position;

	private boolean movingRight;

	private boolean withCancel;

	private boolean cancelled;

	private int textY;

	/**
	 * Captured at construction; when the current screen is not active, the base class background
	 * is drawn under the box.
	 */
	private boolean useDefaultBackground = !GuiMaster.getInstance().currentScreen.isActive();

	public ProgressIndicator(int right, int bottom, int maxWidth, boolean isCancellable) {
        // Width stays maxWidth when maxWidth - 24 exceeds cancelWidth, otherwise it becomes
        // cancelWidth + 24. Height is maxWidth / 2 when cancellable, otherwise maxWidth / 4.
        // Example: maxWidth 200 and cancelWidth 70 give width 200 and height 100 or 50.
        this(right, bottom, maxWidth - 8 * 3 > cancelWidth
                ? maxWidth
                : cancelWidth + 8 * 3, isCancellable ? maxWidth / 2 : maxWidth / 4);
		this.withCancel = isCancellable;
		int textHeight = GuiMaster.fontMediumPlain.getHeight();

		// With a cancel button the text is centred in the top half, otherwise in the full height.
		// Example: height 100 and text height 20 give (50 - 20) / 2 = 15.
		if (this.withCancel)
			this.textY = (this.height / 2 - textHeight) / 2;
		else
			this.textY = (this.height - textHeight) / 2;
	}

	private ProgressIndicator(int right, int bottom, int width, int height) {
		// The box is placed with its left edge at right - width / 2 and its top at bottom - width
		// / 8.
		super(right - width / 2, bottom - width / 8, width, height, 100, 1000000, 1, true);
		this.alive = true;
		this.enabled = false;
	}

	public final void setText(String message) {
		this.text = message;
	}

	public final void drawFrame(Graphics g) {
		if (useDefaultBackground) {
			super.drawFrame(g);
		}

		// Draw Rectangle:
		if (GuiMaster.backLightSupported) {
			LineUtil.paintOverlay(g, -1596927792);
		} else {
			g.setColor(13684944);
		}
        g.fillRoundRect(left, top, width, height, 7, 7);

		// Draw inner Rectangle:
		if (GuiMaster.backLightSupported) {
			// White
			LineUtil.paintOverlay(g, -1593835521);
		} else {
			g.setColor(16777215);
		}
        g.fillRoundRect(this.left + 2, top + 2, width - 4, height - 4, 7, 7);

		// Check whether to push square right or left
		int squareSize = withCancel
				? this.height / 2
				: this.height;

		// Direction flips at the right limit width - squareSize or at the left edge. The 6-pixel
		// step is applied afterwards, so the square can pass either limit by up to 6 pixels before
		// turning back.
		if (this.position >= this.width - squareSize)
			this.movingRight = false;
		else if (this.position <= 0)
			this.movingRight = true;

		g.setFont(GuiMaster.fontMediumPlain);
		this.position = this.movingRight
				? this.position + 6
				: this.position - 6;

		if (this.withCancel) {
			g.setColor(13684944);

			// The button is cancelWidth wide and centred. If the box is at most 1 pixel wider than
			// that, the button spans the full width.
			int wid = (this.width - cancelWidth);
			if (wid <= 1)
				wid = 0;

			g.fillRoundRect(this.left + wid / 2, top + squareSize, width - wid, squareSize - 4, 7, 7);

			// A 2-pixel outline is drawn, then thickness is reset to 1 for later drawing.
			LineUtil.setThickness(2);
			g.setColor(14737632);
			g.drawRoundRect(this.left + wid / 2, top + squareSize, width - wid, squareSize - 4, 7, 7);

			LineUtil.setThickness(1);

			g.setColor(427775);
			g.drawString("Abbrechen", this.left + this.width / 2, top + squareSize + this.textY - 1,
					Graphics.HCENTER | Graphics.TOP);

			g.fillRect(this.left + this.position + 2, top + 2, squareSize - 4, squareSize - 4);

			// In cancellable mode a missing message becomes "Laden..." and stays set from then on.
			if (this.text == null) {
				text = "Laden...";
			}
			g.drawString(text, this.left + this.width / 2, top + this.textY, Graphics.HCENTER
					| Graphics.TOP);
		} else {
			g.setColor(427775);
			g.fillRect(this.left + this.position + 2, top + 2, this.height - 4, this.height - 4);
		}

		if (text != null) {
			g.setColor(8421504);
			g.drawString(text, this.left + this.width / 2, top + this.textY, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Only FIRE stops the animation; any other key action returns false and leaves it running.
	 */
	protected final boolean shouldStop(int keyAction) {
		switch (keyAction) {
		case Canvas.FIRE:
			this.cancelled = true;
			HttpConnection2.cancelled = true;
			GuiMaster.playAlert(AlertType.INFO, false);
			GuiMaster.showProgress(false);
			return true;
		}
		return false;
	}
}
