/*
 * Base for a view that paints itself, tracks visibility and pushes coordinates away from its
 * centre by an integer zoom factor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ZoomableView {
	private boolean visible;
	protected int viewWidth;
	protected int viewHeight;
	private int zoomFactor = 1;

	public abstract boolean paintContent(Graphics g);

	public abstract int measure(int x, int y);

	public abstract String getLabel();

	public void setVisible(final boolean value) {
		this.visible = value;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public final void setZoomFactor(final int value) {
		this.zoomFactor = value;
	}

	public final int getZoomFactor() {
		return this.zoomFactor;
	}

	public final int scaleToHeight(final int value) {
		return this.scaleAroundCenter(value, this.viewHeight);
	}

	public final int scaleToWidth(final int value) {
		return this.scaleAroundCenter(value, this.viewWidth);
	}

	/**
	 * A zoom of 1 or less returns the value unchanged. Otherwise, for bound 240, zoom 2 and value
	 * 100: centre 120, (100 - 120) * 2 = -40, so the result is 80.
	 */
	private int scaleAroundCenter(final int value, final int bound) {
		if (this.zoomFactor <= 1) {
			return value;
		} else {
			int basePos = bound / 2;
			int scaled = (value - basePos) * this.zoomFactor;
			return scaled + basePos;
		}
	}
}
