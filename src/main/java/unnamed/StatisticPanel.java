/*
 * Shows the statistics as horizontally scrolled pages cut from one off-screen buffer. reload runs
 * through layout whenever bounds are set. It fetches the statistics, works out the pages, buffer
 * width, each page's scroll offset and each cell's place, and drops the buffer. paint rebuilds the
 * buffer when it is missing or needsRedraw is set, then copies the page at
 * cellOffsets[selectedCell]. A drag starts a FlingScroller2, which changes selectedCell and calls
 * refresh to fire the page state through animator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatisticPanel extends Widget2 {
	
	public CanvasLayer host = null;
	Image buffer = null;
	private StatisticsService statistics = null;
	private StatisticCell cells[] = null;

	/** The Track object from the current session */
	private Track session = null;
	private ElevationGraph indicator = null;
	public ScrollAnimator animator = null;

	private int contentWidth = 0;
	int startX = 0;
	int endX = 0;
	private int cellCount = 0;
	
	public int cellOffsets[] = null;
	public int selectedCell = 0;
	public int columns = 0;

	/** 1 = two rows of two cells per page, otherwise one row of three cells */
	public int layoutMode = 1;
	
	public int pendingCell = 0;
	
	int downX = 0;
	public boolean dragging = false;
	public boolean swiped = false;
	boolean pressed = false;
	public boolean tracking = false;
	
	public boolean needsRedraw = true;

	/** Set by the page layout for the smallest screens. */
	public boolean compact = false;

	/** Vertical offset chosen by the page layout. */
	public int spacing = 0;
	
	
	public final void onActiveChanged (boolean active) {
		super.onActiveChanged (active);

		// force complete redraw next time
		if (buffer != null) {
			buffer = null;
		}
	}

	
	public final void paint (Graphics g) {
		int height = bounds.height;
		int xpos, ypos;
		
		// The buffer spans the whole content width, not just the visible page. An allocation
		// failure is swallowed here.
		if (buffer == null) {
			try {
				buffer = Image.createImage (contentWidth, bounds.height);
			}
			catch (Exception err) {
			}
			needsRedraw = true;
		}
		
		if (needsRedraw) {
			needsRedraw = false;
			Graphics bg = buffer.getGraphics();			
			bg.setColor (color);
			bg.fillRect (0, 0, contentWidth, bounds.height);

			StatisticCell cell = null;

			if (layoutMode == 1) {
				for (int i=0; i<cellCount; i++) {
					if (cells[i] == null) {
						continue;
					}
					else {
						cell = cells[i];
					}
					
					xpos = cell.cellBounds.left;
					ypos = cell.cellBounds.top;
					
					if (cells[i] != null) {
						cells[i].paint (xpos, ypos, bg);
					}
				}
				// draw the separator
				bg.setColor (0xD1D1D1);
				
				bg.drawLine (startX, height / 2, endX, height / 2);
				
				// draw vertical separators
				for (int i=0; i<cellCount; i=i+2) {
					if (cells[i] == null) {
						continue;
					}
					else {
						cell = cells[i];
					}

					// Even indices are the top-row cells, so one line is drawn per page column, at
					// its left edge.
					xpos = cell.cellBounds.left;
					ypos = cell.cellBounds.top;

					bg.drawLine (xpos, 0, xpos, height);
				}
				
				if (indicator != null) {
					Coordinate current = null;
					boolean activeLocSource = false;
					
					// Without a GPS fix or a session track the marker stays at distance 0.
					if (GpsSource.current != null && GpsSource.current.getLastLocation() != null && (current = GpsSource.current.getLastLocation().getPosition()) != null) {
						activeLocSource = true;
					}
					// marker at the current position along the recorded track
					if (session == null || !activeLocSource) {
						indicator.setMarkerDistance(0.0f);
					}
					else {
						indicator.setMarkerDistance (session.getDistanceAlong(current));
					}

					indicator.drawAt(endX, 3, bg);					
				}

				bg.drawLine (endX, 0, endX, height);
			}
			else {
				for (int i=0; i<cellCount; i++) {
					if (cells[i] == null) {
						continue;
					}
					cell = cells[i];
					xpos = cell.cellBounds.left;
					ypos = cell.cellBounds.top;					

					if (cells[i] != null) {
						cells[i].paint (xpos, ypos, bg);						
					}
				}

				bg.setColor (0xD1D1D1);
				// draw vertical separators
				for (int i=0; i<cellCount; i++) {
					cell = cells[i];
					xpos = cell.cellBounds.left;
					ypos = cell.cellBounds.top;
 
					bg.drawLine (xpos, 0, xpos, height);
				}
				
				bg.drawLine(endX, 0, endX, height);									
			}
		}
		
		// Only a bounds.width window of the buffer is shown, starting at the selected page's
		// offset.
		g.drawRegion (buffer, cellOffsets[selectedCell], 0, bounds.width, bounds.height, Sprite.TRANS_NONE, bounds.left, bounds.top, Graphics.TOP | Graphics.LEFT);
	}
	
	
	
	public final void commitBounds() {
		if (bounds != null) {
			host.repaintRegion (bounds.left, bounds.top, bounds.width, bounds.height);
		}
	}

	
	public final void reload() {
		if (buffer != null) {
			buffer = null;
		}

		Object items[] = statistics.getValues(1);		
		cellCount = items.length;
		int freeSlots = 0;
		int rows = 0;
		
		Rect cellBoxes = new Rect();		
		
		// rows is cells per page: 4 (2×2) in mode 1, otherwise 3 side by side. columns becomes the
		// page count.
		if (layoutMode == 1) {
			rows = 4;
			cellBoxes.setBounds(0, 0, bounds.width / 2, bounds.height / 2);
		}
		else {
			rows = 3;
			cellBoxes.setBounds(0, 0, bounds.width / 3, bounds.height);				
		}
		
		if (cellCount % rows == 0) {
			columns = cellCount / rows;
		}
		else {
			columns = (cellCount / rows) + 1;
			
			if (layoutMode == 1) {
				// freeSlots is the empty width on the last page. In mode 1 it is half a page when
				// 1 or 2 cells remain; otherwise it is the unused thirds, e.g. one leftover cell
				// leaves two thirds.
				freeSlots = (cellCount % rows) <= 2 ? bounds.width / 2 : 0;
			}
			else {
				freeSlots = bounds.width * (rows - (cellCount % rows)) / rows;
			}
		}
		
		// One spare page width sits on each side, and the content runs from startX to endX.
		// Example: width 240, mode 1, 6 cells give 2 pages, freeSlots 120, contentWidth 960,
		// startX 240 and endX 600.
		contentWidth = bounds.width * (columns + 2);
		
		startX = bounds.width;
		endX = contentWidth - bounds.width - freeSlots;
		
		session = AppContext.instance.getRouteTrack();
		
		if (session == null || session.getPointCount() <= 0 || !session.hasSpeed() || !session.hasMinMax()) {
			if (indicator != null) {
				indicator = null;
				buffer = null;
			}
		}
		else {
			indicator = new ElevationGraph (session, bounds.left, bounds.top, bounds.width, bounds.height - 30, 0, null);			
			buffer = null;
		}

		// With no statistics and no graph, one page is kept so that cellOffsets[0] exists. The
		// graph adds one page of width.
		if (columns == 0 && indicator == null) {
			columns = 1;
		}
		else if (indicator != null) {
			columns++;
			contentWidth = contentWidth + bounds.width;
		}
		
		// reset cursor
		selectedCell = 0;
		
		// scroll offsets of the pages, one per column before and after the first cell update
		cellOffsets = new int[columns];
		
		cellOffsets[0] = startX;
		
		for (int i=1; i< cellOffsets.length; i++) {
			cellOffsets[i] = cellOffsets[i - 1] + bounds.width;
			
			// A page that would run past endX is pulled back to end at endX; one starting near
			// endX shows the graph there, or uses 0 without a graph. Continuing the example with a
			// graph gives offsets 240, 360 and 600.
			if (cellOffsets[i] + bounds.width >= endX + 10) {
				if (cellOffsets[i] < endX - 10) {
					cellOffsets[i] = cellOffsets[i - 1] + (endX - cellOffsets[i]);
				}
				else {
					if (indicator != null) {
						cellOffsets[i] = endX;
					}
					else {
						cellOffsets[i] = 0;
					}
				}
			}
		}
		// refresh reads only selectedCell and columns, so it can run before the cells are rebuilt.
		refresh(false);

		// update the cells display value		
		cells = CellFactory.getInstance().updateCells (cells, items, cellBoxes);

		// Cells fill the pages column by column: even indices go to the top row, odd ones to the
		// bottom, and each pair sits half a page to the right of the last.
		if (layoutMode == 1) {
			int xpos = startX - (bounds.width / 2);			
			int ypos = 0;
					
			for (int i=0; i<cellCount; i++) {
				if (i % 2 == 0) {
					ypos = 0;
					xpos = xpos + (bounds.width / 2);
				}
				else {
					ypos = bounds.height / 2;
				}

				if (cells[i] != null) {
					cells[i].setBounds(xpos, ypos, bounds.width / 2, bounds.height / 2);
				}
			}			
		}
		else {
					
			int xpos = startX;
			int ypos = 0;
			
			for (int i=0; i<cellCount; i++) {
				if (cells[i] != null) {
					cells[i].setBounds (xpos, ypos, bounds.width / 3, bounds.height);					
				}

				// startX equals bounds.width, so each cell moves a third of a page to the right.
				xpos = xpos + (startX / 3);
				continue;
			}			
		}
	}


	
	public final boolean onPress (int x, int y) {
		if (bounds.top <= y && y <= bounds.bottom) {
			downX = x;
			pressed = true;
			tracking = true;
			return true;
		}

		pressed = false;
		tracking = false;
		return false;
	}

	
	public final boolean onDrag (int x) {
		int delta = x - downX;
		int distance = delta * delta;	
		
		// distance is squared, so a drag of more than about 7.7 px from the press point starts a
		// fling. No fling starts while an animation on the current screen is still alive.
		if (distance > 60) {
			tracking = false;
			
			if (pressed) {
				Animation anim = null;
				Animation active;
				
				if ((active = GuiMaster.getInstance().currentScreen.getCurrent()) == null || !((Animation) active).isAlive()) {
					swiped = true;
					anim = new FlingScroller2 (this, this, bounds.left, bounds.top, bounds.width, bounds.height, 10000, 3);
					GuiMaster.getInstance().currentScreen.add(anim);
				}
				return true;
			}
		}
		
		return false;
	}

	
	public final boolean onRelease (int velocity, int duration) {
		tracking = false;
		return false;
	}

	protected final void layout() {
		if (bounds != null) {
			reload();		
		}		
	}


	/**
	 * params is {selectedCell + 1, columns, 1 when animated}, the layout ColumnPanel.setData
	 * reads, with the page sent one-based.
	 */
	public void refresh (boolean animated) {
		int params[] = new int[3];
		params[0] = this.selectedCell + 1;
		params[1] = this.columns;
		params[2] = animated ? 1 : 0;

		animator.disable();
		animator.fire (params);
	}

	public StatisticPanel (CanvasLayer host) {
		this.host = host;

		statistics = StatisticsManager.getInstance();

		animator = new ScrollAnimator (this);
	}

}
