/*
 * Draws a track's altitude over distance as a scrollable chart with a grid, axis labels and an
 * optional red position marker. The constructor does all the scaling once. It picks round distance
 * and altitude steps and turns every sample into pixel coordinates relative to the graph's
 * top-left corner. These come from the track's packed samples when there are any, otherwise from
 * its points with running distances. `paint` only draws what was stored, offset by `left`/`top`
 * and shifted by `scrollOffset`. `drawAt` moves the origin first, and `setMarkerDistance` places
 * the marker in the same scale.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ElevationGraph implements GraphPainter {
	public int left;
	public int top;
	public int height;
	public int width;
	/**
	 * Flat array of x,y pixel pairs relative to `left`/`top`. Only the first `coordCount` entries
	 * hold data, because the point path can skip samples.
	 */
	private int[] coords;
	private int coordCount;
	private int leftPadding;
	public int labelHeight;
	private int xSteps;
	private int yDivisions = 5;
	private int stepValue; // Distance between x values
	private int baseValue; // e.g. 140 for min 141

	/**
	 * Visible width of the chart. `width` can be two or three times this, and the part outside it
	 * is reached through `scrollOffset`.
	 */
	private int innerWidth;
	private float pixelsPerUnit;
	private TrackPoint lastPoint;
	private int textHeight;
	public int scrollOffset;
	/**
	 * Pixel offset of the position marker from the altitude axis; 0 means no marker is drawn.
	 */
	private int markerX;
	private int lineColor = 0x0000ff;
	private int textColor = 0x505050;
	private String caption;
	private int yStep;

	public ElevationGraph(Track track, int targetX, int targetY, int width, int height, int maxWidth, String caption) {
		this.xSteps = 6;
		Route2 points = track.getPoints();
		this.lastPoint = (TrackPoint) points.get(0);
		this.caption = caption;
		// A width of -1 with a known maxWidth widens the chart for scrolling. Tracks over 50000
		// get 3 screens and 18 distance steps; others get 2 screens and 12 steps.
		if (maxWidth > 0 && width == -1) {
			if (track.distance > 50000.0f) {
				this.width = 3 * maxWidth;
				this.xSteps *= 3;
			} else {
				this.width = 2 * maxWidth;
				this.xSteps *= 2;
			}
		} else {
			this.width = width;
			maxWidth = width;
		}
		this.innerWidth = maxWidth;
		this.top = targetY;
		this.left = targetX;
		// A height of -1 becomes half of maxWidth; in the else branch above that is half of the
		// given width.
		this.height = height == -1 ? maxWidth / 2 : height;
		// Leaves room left of the altitude axis for labels up to four digits wide, plus a 3-pixel
		// gap.
		this.leftPadding = GuiMaster.fontSmallPlain.stringWidth("0000") + 3;
		this.textHeight = GuiMaster.fontSmallPlain.getHeight();
		this.labelHeight = caption == null ? 0 : this.textHeight;
		float minAlt = Float.MAX_VALUE;
		float maxAlt = -Float.MAX_VALUE;
		int sampleCount = track.encodedSamples.size;
		for (int i = 0; i < (sampleCount > 0 ? sampleCount : points.size); i++) {
			// Packed samples keep altitude in the bits above bit 16. The arithmetic shift keeps
			// the sign, so altitudes below zero survive.
			float alt = sampleCount > 0 ? (float) (((Integer) track.encodedSamples.get(i)) >> 17)
					: (float) ((TrackPoint) points.get(i)).getAltitude();
			minAlt = Math.min(minAlt, alt);
			maxAlt = Math.max(maxAlt, alt);
		}
		float altRange = maxAlt - minAlt;
		// Tries distance steps 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100,
		// 50, 25 and keeps the first that yields at least xSteps gridlines. Example: distance
		// 12000 with xSteps 6 gives 1, 1, 2, 3, 5 and then 7 at step 2000, so stepValue = 2000 and
		// xSteps = 7.
		int step = 40000;
		while (step >= 25) {
			if (step == 1250) {
				step = 2000;
			}
			if (step == 125) {
				step = 200;
			}
			int nbPoints = (int) (track.distance / step) + 1;
			if (nbPoints >= this.xSteps) {
				this.stepValue = step;
				this.xSteps = nbPoints;
				break;
			}
			step /= 2;
		}
		// The distance axis spans xSteps * stepValue, which is at least the track distance, mapped
		// onto the width right of the padding.
		this.pixelsPerUnit = (this.width - this.leftPadding) / (float) (this.xSteps * this.stepValue);
		// Altitude steps run 400, 200, 100, 50, 25, 20, 10, 5, 2, 1. Example: a range of 430 gives
		// 1, 2, 4 and then 8 at step 50, so yStep = 50 and yDivisions = 10. The two extra
		// divisions leave headroom above the curve.
		step = 400;
		while (step > 0) {
			if (step == 12) {
				step = 20;
			}
			int divisions = (int) altRange / step;
			if (divisions >= this.yDivisions) {
				this.yStep = step;
				this.yDivisions = divisions + 2;
				break;
			}
			step /= 2;
		}
		float pixelsPerUnitY = (this.height - this.labelHeight) / (float) (this.yStep * this.yDivisions);
		// Rounds the minimum altitude down to a multiple of yStep, e.g. 141 with yStep 20 gives
		// 140. This is the value of the bottom gridline.
		this.baseValue = ((int) (minAlt / this.yStep)) * this.yStep;
		float minAltRounded = minAlt - (minAlt % this.yStep);
		int height2 = this.height;
		Route2 pointsOrZero = track.encodedSamples;
		int pointCount = pointsOrZero.size;
		if (pointCount > 0) {
			this.coords = new int[pointCount << 1];
			int i = 0;
			int j = 0;
			while (i < pointCount) {
				int encoded = (Integer) track.encodedSamples.get(i);
				// The low 17 bits times 4 give the sample's x position in the same units as the
				// track distance.
				this.coords[j] = ((int) (((encoded & 0x1ffff) << 2) * this.pixelsPerUnit)) + this.leftPadding;
				// Subtracting from the height puts the rounded minimum altitude on the bottom
				// edge, with higher altitudes drawn higher up.
				this.coords[j + 1] = height2 - ((int) (((encoded >> 17) - minAltRounded) * pixelsPerUnitY));
				this.coordCount += 2;
				i++;
				j += 2;
			}
		} else {
			TrackPoint lastPointRef = this.lastPoint;
			int size = points.size;
			this.coords = new int[size << 1];
			int lastX = -1;
			float totalDistance = 0.0f;
			int offset = 0;
			for (int i = 0; i < size; i++) {
				TrackPoint currentPoint = (TrackPoint) points.get(i);
				// Running distance along the track. The first point is measured against itself,
				// because lastPoint is point 0.
				totalDistance += (float) currentPoint.distanceTo(lastPointRef);
				lastPointRef = currentPoint;
				int computedX = ((int) (totalDistance * this.pixelsPerUnit)) + this.leftPadding;
				// A point is kept only when it moves at least one pixel to the right, so dense
				// tracks store at most one point per pixel column.
				if (computedX > lastX) {
					this.coords[offset] = computedX;
					this.coords[offset + 1] = height2
							- ((int) ((currentPoint.getAltitude() - minAltRounded) * pixelsPerUnitY));
					lastX = computedX;
					this.coordCount += 2;
					offset += 2;
				}
			}
		}
	}

	public final void setMarkerDistance(float distance) {
		// The marker is set only for distances strictly inside the distance axis; anything else
		// resets it to 0, which hides it.
		if (this.xSteps * this.stepValue > distance && distance > 0) {
			this.markerX = (int) (distance * this.pixelsPerUnit);
		} else {
			this.markerX = 0;
		}
	}

	public final void drawAt(int targetX, int targetY, Graphics g) {
		this.left = targetX;
		this.top = targetY;
		this.paint(g);
	}

	public final void paint(Graphics g) {
		int gridHeight = height - labelHeight;
		// Pixel gap between horizontal gridlines. When the chart is too short to give each
		// division a pixel, nothing is drawn.
		int lineSpacing = gridHeight / this.yDivisions;
		if (lineSpacing == 0) {
			return;
		}
		int bottom = this.top + this.height;
		int right = this.left + this.width;
		int axisRight = right;
		int altAxisX = this.left + this.leftPadding;
		int curveTop = this.top + this.labelHeight;
		g.setFont(GuiMaster.fontSmallPlain);
		g.setColor(this.lineColor);
		if (this.labelHeight > 0) {
			g.drawString(" m", left + 1, top, 20);
			// This compares the visible width with the absolute right edge. If the visible part is
			// narrower, the "km" label, caption and horizontal lines stop at left + innerWidth
			// instead of the full width.
			if (innerWidth >= right) {
				g.drawString("km", right, top, 24 /* TOP | RIGHT */);
				if (caption != null) {
					g.drawString(caption, right / 2, top, 17 /* TOP | HCENTER */);
				}
			} else {
				axisRight = innerWidth + left;
				g.drawString("km", axisRight, top, 24 /* TOP | RIGHT */);
				if (caption != null) {
					g.drawString(caption, axisRight / 2, top, 17 /* TOP | HCENTER */);
				}
			}
		}
		g.setColor(13684944); // 0xd0d0d0
		int lineY = curveTop;
		for (int i = 0; i < this.yDivisions; i++) {
			g.drawLine(altAxisX, lineY, axisRight, lineY);
			lineY += lineSpacing;
		}
		// Determine how to draw the left height label
		int labelCount = (textHeight + 4) / lineSpacing;
		g.setColor(textColor);
		// Altitude of the top gridline above baseValue. The labels count down from it by yStep.
		int altVal = yStep * yDivisions;
		// How many gridlines a label needs, with 4 pixels of spacing. 0 labels every line, 1 every
		// second line, 2 labels top, middle and bottom, and more labels only the top and bottom.
		// Example: text height 12 and spacing 10 give 16 / 10 = 1.
		switch (labelCount) {
		case 0:
			for (int y = curveTop; y < bottom; y += lineSpacing) {
				g.drawString((altVal + baseValue) + "", left + 1, y, 20);
				altVal -= yStep;
			}
			break;
		case 1:
			for (int y = curveTop; y < bottom; y += lineSpacing << 1) {
				g.drawString((altVal + baseValue) + "", left + 1, y, 20);
				altVal -= yStep << 1;
			}
			break;
		case 2:
			g.drawString((altVal / 2 + baseValue) + "", left + 1, curveTop + (height - labelHeight) / 2, 20);
			g.drawString((altVal + baseValue) + "", left + 1, curveTop, 20);
			g.drawString(baseValue + "", left + 1, bottom, 20);
			break;
		default:
			g.drawString((altVal + baseValue) + "", left + 1, curveTop, 20);
			g.drawString(baseValue + "", left + 1, bottom, 20);
			break;
		}
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		// The previous clip is saved above and restored after drawing. In between, drawing is
		// limited to the visible plot area right of the axis, so the wider scrolled content is cut
		// off.
		g.setClip(altAxisX, curveTop, innerWidth - leftPadding, bottom - curveTop);
		// Shifts the scrolled content left by scrollOffset. The matching positive translate below
		// must follow each negative one, or later drawing on this Graphics stays shifted.
		g.translate(-scrollOffset, 0);
		float distLabel = 0;
		// Pixel width of one distance step; the vertical gridlines and distance labels are spaced
		// by it.
		int xSpacing = (this.width - leftPadding) / this.xSteps;
		g.setColor(13684944); // 0xd0d0d0
		for (int gridLineX = altAxisX; gridLineX < right; gridLineX += xSpacing) {
			g.drawLine(gridLineX, curveTop, gridLineX, bottom);
		}
		// Draw elevation curve
		g.setColor(this.lineColor);
		LineUtil.isActive();
		for (int i = 0; i < this.coordCount - 2; i += 2) {
			LineUtil.drawThickLine(g, this.coords[i] + left, this.coords[i + 1] + this.top,
					this.coords[i + 2] + left, this.coords[i + 3] + this.top, 3);
		}
		g.translate(scrollOffset, 0);
		// Draw distance axis labels
		g.setClip(altAxisX, curveTop, innerWidth - leftPadding, height + curveTop + (textHeight << 1));
		g.translate(-scrollOffset, 0);
		// Same scheme as the altitude labels: 0 labels every vertical line, 1 every second line,
		// and more only the start and end. Distances are shown in kilometres.
		int labelSpacing = (this.leftPadding + 4) / xSpacing;
		g.setColor(textColor);
		switch (labelSpacing) {
		case 0:
			for (int x = altAxisX; x < right; x += xSpacing) {
				g.drawString((distLabel / 1000.0f) + "", x, bottom + 3, 20);
				distLabel += this.stepValue;
			}
			break;
		case 1:
			for (int x = altAxisX; x < right; x += xSpacing << 1) {
				g.drawString((distLabel / 1000.0f) + "", x, bottom + 3, 20);
				distLabel += this.stepValue << 1;
			}
			break;
		default:
			g.drawString("0", altAxisX, bottom + 3, 20);
			g.drawString((((this.stepValue * this.xSteps) / 1000.0f) + ""), left - this.leftPadding + xSpacing * this.xSteps,
					bottom + 3, 20);
			break;
		}
		// The marker is drawn while the scroll translation is still active, so it moves with the
		// curve.
		if (this.markerX > 0) {
			g.setColor(0xff0000);
			g.drawString("POS.", this.markerX + altAxisX + 1, curveTop, 20);
			g.drawLine(this.markerX + altAxisX, curveTop, this.markerX + altAxisX, bottom);
		}
		g.translate(scrollOffset, 0);
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		g.setColor(13684944); // 0xd0d0d0
		// The axes are drawn after the clip and translation are restored, so they stay fixed while
		// the curve scrolls.
		LineUtil.drawThickLine(g, altAxisX, bottom, axisRight, bottom, 3);
		LineUtil.drawThickLine(g, altAxisX, curveTop, altAxisX, bottom, 3);
	}
}
