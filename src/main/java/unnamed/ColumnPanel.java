/*
 * Lays out one rectangle per column across its bounds and tracks the selected column. setData,
 * also reached through handle, takes the same three-int layout that StatisticPanel.refresh builds.
 */
package unnamed;

public final class ColumnPanel extends Widget2 implements Layered {

	public Rect cells[] = null;
	private CanvasLayer host = null;

	private int columnCount = 0;
	public int selectedIndex = 1;

	public int borderColor = 0x00FFFFFF;
	public int fillColor = 0x00FFFFFF;

	/** @see Layered: the fired state is the column data. */
	public final void handle (Object changedState) {
		setData(changedState);
	}

	public final void setData (Object object) {
		int data[];
		
		// Expects {selected index, column count, repaint flag}. Arrays of any other length are
		// ignored, and the rectangles are rebuilt only when the column count changes.
		if ((data = (int[]) object).length == 3) {
			selectedIndex = data[0];
			int newColCount = data[1];
			
			if (columnCount != newColCount) {
				columnCount = newColCount;
				cells = new Rect[columnCount];
				layout();
			}
			
			if (data[2] == 1) {
				host.repaintRegion (bounds.left, bounds.top, bounds.right, bounds.bottom);				
			}
		}
	}

	
	protected final void layout() {
		if (bounds != null && columnCount > 0) {
			int width = bounds.width / columnCount;
			int x = bounds.left + 5;
			// each cell covers the left half of its column
			for (int i=0; i<cells.length; i++) {
				// Example: width 200 and 5 columns give a 40 px step, so cell i runs from
				// left+5+40i to left+25+40i.
				cells[i] = new Rect (x + (width * i), bounds.top, x + (width * i) + (width / 2), bounds.bottom);
			}
		}		
	}


	public ColumnPanel (CanvasLayer host) {
		this.host = host;		
		columnCount = 5;
		cells = new Rect[columnCount];
	}

}
