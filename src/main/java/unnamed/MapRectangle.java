package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map view used to mark the rectangle of a map download area on the screen.
 *
 */
public class MapRectangle extends MapView2 {
	
	
	/** First corner of the rectangle */
	private Coordinate firstPoint;
	/** Second corner of the rectangle */
	private Coordinate secondPoint;
	/** Processing stage. 0 = initial, 1 = 1st corner set, 2 = 1st and 2nd corner set */
	private int stage;


	/** Denotes an area too large for the download server */
	private boolean tooLarge;
	/**
	 * Set when the pointer is pressed; cleared when it moves away from the press location.
	 */
	private boolean dragging;
	/**
	 * Press location, used to tell a click from a drag.
	 */
	private int anchorX3;
	private int anchorY3;


	/**
	 * No effect.
	 */
	public final void applyAnchor() {
	}

	
	/**
	 * No effect.
	 */
	public void showHint(String message) {
	}
	

	/**
	 * Draws the marked rectangle and its corner discs over the map. The previous color is restored
	 * and true is always returned.
	 */
	public final boolean paintFocus(Graphics g) {
		// No rectangle to draw without map data, first point or stage
		if (this.mapData == null || this.firstPoint == null || this.stage <= 0) return true;

		int[] firstPixel = this.mapData.toXyPoint2(this.firstPoint);
		int vX = getViewX();
		int vY = getViewY();
		int x1 = firstPixel[0] - vX;
		int y1 = firstPixel[1] - vY;
		int clr = g.getColor();

		if ((this.secondPoint != null) && (this.stage > 1)) {
			int[] secondPixel1 = this.mapData.toXyPoint2(this.secondPoint);
			int x2 = secondPixel1[0] - vX;
			int y2 = secondPixel1[1] - vY;
			
			g.setColor(0xc0000000 | GuiMaster.themeColor);
			int x = x1 < x2 ? x1 : x2;
			int y = y1 < y2 ? y1 : y2;
			int width = MathUtil.abs(x1 - x2);
			int height = MathUtil.abs(y1 - y2);
			
			// Frame around area rectangle
			g.setColor(0xC0E0E0E0);
			// The light frame is 3 pixels larger on every side and is painted first, so the area
			// rectangle covers its inside.
			g.fillRect(x - 3, y - 3, width + 6, height + 6);
			if (this.tooLarge) {
				g.setColor(0x90FF0000);
			} else {
				g.setColor(0x90000000 | GuiMaster.themeColor);
			}
			// Area rectangle between first and second point
			g.fillRect(x, y, width, height);
			LineUtil.onResume();
			
			// Edge points
			g.setColor(0xC0E0E0E0);
			// A 30 pixel light disc centred on the corner. The 20 pixel disc drawn after it leaves
			// a 5 pixel ring.
			g.fillArc(x1 - 15, y1 - 15, 30, 30, 360, 360);
			g.fillArc(x2 - 15, y2 - 15, 30, 30, 360, 360);
			// Edge points
			g.setColor(0x90000000 | GuiMaster.themeColor);
			g.fillArc(x1 - 10, y1 - 10, 20, 20, 360, 360);
			g.fillArc(x2 - 10, y2 - 10, 20, 20, 360, 360);
		} else {
			LineUtil.onResume();
			// Only the first point is valid
			
			// Single edge point (first point)
			g.setColor(0xC0E0E0E0);
			g.fillArc(x1 - 15, y1 - 15, 30, 30, 360, 360);
			// Single edge point (first point)
			g.setColor(0x90000000 | GuiMaster.themeColor);
			g.fillArc(x1 - 10, y1 - 10, 20, 20, 360, 360);
		}
		
		LineUtil.onResume();
		g.setColor(clr);
		return true;
	}

	
	/** Identifies drag operations that resume MapView */
	public final boolean onPointerPressed(int x, int y) {
		this.anchorX3 = x;
		this.anchorY3 = y;
		this.dragging = true;
		return false;
	}


	/** Identifies drag operations that resume MapView */
	public final boolean onPointerDragged(int x, int y) {
		// Once the pointer leaves the 6 pixel tolerance, the flag stays cleared until the next
		// press, even if the pointer comes back.
		if ((this.dragging) && (!MathUtil.isNear(x, y, this.anchorX3, this.anchorY3, 6))) {
			this.dragging = false;
		}
		return false;
	}


	/**
	 * If the dragging flag is still set, the pointer was clicked rather than dragged.
	 * Action depends on the processing stage:
	 * - 0:	define first point
	 * - 1: define second point
	 * - 2: move the nearest point to the click location
	 */
	public final boolean onPointerReleased(int x, int y) {
		// A click needs both the uncleared flag and a release within 6 pixels of the press.
		// Anything else counts as panning the map.
		if ((this.dragging) && (this.mapData != null) && (MathUtil.isNear(x, y, this.anchorX3, this.anchorY3, 6))) {

			// Clicked. Map coordinates of the click point (rx, ry).
			int rx = x + getViewX();
			int ry = y + getViewY();
			LineUtil.onRefresh();

			if (this.stage == 0) {
				// Make first point
				this.firstPoint = this.mapData.toCoordinate2(rx, ry);
				this.secondPoint = null;
				this.tooLarge = false;
				showHint("Zweiten Punkt für den Download-Bereich wählen.");
				this.stage++;
			} else if (this.stage == 1) {
				// Make the second point.
				this.secondPoint = this.mapData.toCoordinate2(rx, ry);

				// 2500 matches the 50x50 km limit named in the hint.
				this.tooLarge = GeoMath.geoProduct(this.firstPoint, this.secondPoint) > 2500;

				if (this.tooLarge) {
					showHint("Download-Bereich für Serverkapazität zu groß (max 50x50km)!");
				} else {
					showHint("Punkte für den Download-Bereich ändern oder über das Menu speichern.");
				}
				this.stage++;
			} else {
				// Move first point or second point to the click location.
				int[] c1 = this.mapData.toXyPoint2(this.firstPoint);
				int[] c2 = this.mapData.toXyPoint2(this.secondPoint);

				int x1 = c1[0];
				int y1 = c1[1];
				int x2 = c2[0];
				int y2 = c2[1];

				// Squared distances are enough for comparing which corner is nearer.
				double d1 = MathUtil.squaredDistance(rx, ry, x1, y1);
				double d2 = MathUtil.squaredDistance(rx, ry, x2, y2);
				// On a tie, the second point moves.
				if (d1 < d2) {
					// Short distance to first point.
					this.firstPoint = this.mapData.toCoordinate2(rx, ry);
				} else {
					// Short distance to second point.
					this.secondPoint = this.mapData.toCoordinate2(rx, ry);
				}
				this.tooLarge = GeoMath.geoProduct(this.firstPoint, this.secondPoint) > 2500;
				if (this.tooLarge) {
					showHint("Download-Bereich für Serverkapazität zu groß (max 50x50km)!");
				} else {
					showHint("Punkte für den Download-Bereich ändern oder über das Menu speichern.");
				}
			}

			return true;

		} else {
			// Dragging the map.
			this.dragging = false;
			return false;
		}
	}


	/**
	 * Returns null if the first point is not yet defined. */
	public final Coordinate getFirstPoint() {
		return this.firstPoint;
	}


	/**
	 * Returns null if the second point is not yet defined. */
	public final Coordinate getSecondPoint() {
		return this.secondPoint;
	}


	/**
	 * Returns true if the rectangle is too large for the download server.
	 */
	public final boolean isTooLarge() {
		return this.tooLarge;
	}

	public String toString() {
		return "MapRectangle";
	}


	/**
	 * Returns true.
	 */
	public final boolean isPannable() {
		return true;
	}


	/** Starts a new rectangle when focused */
	public final void setFocused(boolean isFocused) {
		super.setFocused(isFocused);
		// Losing focus returns to stage 0, so the next click starts a new rectangle. The old
		// points remain returned by the getters, but nothing is painted at stage 0.
		if (!isFocused) {
			this.dragging = false;
			this.stage = 0;
			showHint(null);
		} else {
			showHint("Ersten Punkt für den Download-Bereich wählen.");
		}
	}


}
