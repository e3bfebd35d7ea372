package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animation that draws its base frame only when drawBase is set, then moves the owner's scrollY
 * along the curve by the easing fraction and repaints the list.
 */
final class WmListAnimation extends Animation {
	
	private final boolean drawBase;
	private final MathUtil curve;
	private final WmList list;
	private final WmList owner;

	WmListAnimation (WmList owner, int x, int y, int width, int height, int curve, int duration, int interpolator, boolean linear, boolean drawBase, MathUtil path, WmList list) {
		super(0, y, width, height, 15, duration, 2, true);
		this.owner = owner;
		this.drawBase = drawBase;
		this.curve = path;
		this.list = list;
	}

	public final void drawFrame (Graphics g) {
		if (drawBase) super.drawFrame(g);
		double fraction = easing();
		// scrollY is set before list.paint so that each frame draws at the new offset.
		owner.scrollY = curve.interpolate(fraction);

		list.paint(g);
	}

}
