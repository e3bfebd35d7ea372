/*
 * Animates a horizontal swipe across the StatisticPanel's page buffer. While the pointer moves,
 * onResize keeps offset at the pointer's distance from the panel's press point. When the pointer
 * leaves the panel vertically, or onStart runs, startFling aims offset at the next or previous
 * page. drawFrame then eases offset there and copies the matching slice of the buffer. On reset,
 * the selected page moves one step in the direction of the last offset and the panel is refreshed.
 * StatisticPanel.onDrag passes itself as both owner and panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class FlingScroller2 extends Animation {
	private int offset;
	private long lastTime;
	private long pressTime;
	private int lastX;
	private boolean cancelled;
	private MathUtil motion;
	private StatisticPanel panel;
	private final StatisticPanel owner;

	protected final boolean isReady () {
		return false;
	}

	
	protected final void onStep (int progress, int maxSteps) {

	}


	protected final void onResize (int x, int y) {
		// leaving the panel vertically ends the drag
		if (owner.bounds.top > y || y > owner.bounds.bottom) {

			if (!cancelled) {
				panel.pressed = false;
				cancelled = true;
				startFling();
			}
		}
		else if (!cancelled) {
			pressTime = System.currentTimeMillis();

			// offset is negative when dragging left. Redraws happen at most once per 30 ms, unless
			// the pointer has moved more than 6 px (36 is 6 squared) since the last redraw.
			offset = x - panel.downX;
			int moved = x - lastX;
			if (pressTime - lastTime > 30 || moved * moved > 36) {
				lastTime = pressTime;
				lastX = x;
				run();
			}
		}
	}

	protected final void onStart() {
		startFling();	
	}


	/**
	 * Continues the animation after the drag ends and scrolls
	 * to the neighbouring page in the drag direction.
	 */
	private void startFling() {
		int translation = 0;
		int start = offset;
		int velocity = 0;
	
		// dragging left ?
		if (offset < 0) {
			// there is a selection that can be moved to ?
			if (panel.selectedCell < (panel.columns - 1)) {
				// calculate translation for the view centered around the next selection
				translation = 0 - panel.bounds.width;
				
				int rightBorder = panel.startX + (panel.selectedCell + 1) * panel.bounds.width;
				// the next page reaches the end of the content: stop at the end
				if (rightBorder + panel.bounds.width >= panel.endX + 10 && rightBorder < owner.endX - 10) {
					translation = 0 - (panel.endX - rightBorder);						
				}
			}
		}
		else if (offset > 0) {
			if (panel.selectedCell > 0) {
				translation = 0 + panel.bounds.width;
				
				int leftBorder = panel.startX + panel.selectedCell * panel.bounds.width;
				if (leftBorder + panel.bounds.width >= panel.endX + 10 && leftBorder < owner.endX - 10) {
					translation = 0 + (panel.endX - leftBorder);																
				}				
			}
		}

		
		motion = new MathUtil (start, translation);
		// With no neighbouring page, translation stays 0 and offset is animated back to 0.
		start (Math.abs(translation - start), 2);
		run();		
	}


	public final boolean advance () {

		if (state == 3) {
			super.advance();
			alive = true;
			finished = false;
			return true;
		}

		return super.advance();
	}


	public final Runnable reset () {
		Runnable pool = super.reset();

		// The last drawn offset gives the direction. The same bounds checks as in startFling keep
		// selectedCell within 0..columns-1.
		if (offset < 0 && panel.selectedCell < panel.columns - 1) {
			
			owner.selectedCell++;
			owner.refresh(false);
		}
		else if (offset > 0 && panel.selectedCell > 0) {
			
			owner.selectedCell--;
			owner.refresh(false);
		}
		
		panel.swiped = false;
		return pool;
	}	


	public final void drawFrame (Graphics g) {

		if (motion != null) {
			offset = motion.interpolate (easing());
		}

		// owner.cellOffsets holds each page's left edge in the buffer, so subtracting offset
		// slides the view with the drag.
		g.drawRegion (panel.buffer, owner.cellOffsets[owner.selectedCell] - offset, 0, panel.bounds.width, owner.bounds.height, Sprite.TRANS_NONE, panel.bounds.left, panel.bounds.top, Graphics.TOP | Graphics.LEFT);
	}

	
	public FlingScroller2 (StatisticPanel owner, StatisticPanel panel, int x, int y, int width, int height, int timeQuant, int doubleBufferBlock) {
		super (x, y, width, height, (DeviceInfo.getInstance().hasFlag(16) ? 15 : 30), 10000, 3, true);		
		this.owner = owner;
		offset = 0;
		lastTime = 0L;
		pressTime = 0L;
		lastX = -1;
		cancelled = false;
		motion = null;
		this.panel = null;
		this.panel = panel;
		enabled = false;
		visible = true;		
		cancelled = false;
	}
}
