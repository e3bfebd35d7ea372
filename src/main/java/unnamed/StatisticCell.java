/*
 * Draws one statistic as its icon on the left and its value text to the right. setValue derives
 * the drawing offsets from the editing bounds. cellBounds is set separately and gives the position
 * the panel passes to paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatisticCell {

	private Statistic value = null;
	private Rect bounds = null;
	
	private int imageX = 0;
	private int imageY = 0;
	private int labelX = 0;
	private int labelY = 0;
	
	Rect cellBounds = null;

		
	public final void setValue (Statistic value, Rect editingBounds) {
		this.value = value;
		bounds = editingBounds;

		// Example: bounds 240×120 with a 48 px icon give imageX 12 (5% of the width), imageY 36,
		// labelX 120 and labelY 7.
		imageX = (bounds.width * 50) / 1000; 	
		imageY = (bounds.height / 2) - (this.value.getIcon().getHeight() / 2);
		imageY = imageY < 0 ? 0 : imageY;
		this.value.getIcon().getWidth();
		labelX = bounds.width / 2;
		labelY = bounds.height / 16;
	}

	
	public final void paint (int xpos, int ypos, Graphics g) {
		
		g.drawImage (value.getIcon(), xpos + imageX, ypos + imageY, Graphics.TOP | Graphics.LEFT);

		g.setColor(GuiMaster.buildNumber);
		g.setFont (GuiMaster.fontLargeBold);
		g.drawString (value.getValueText(), xpos + labelX, ypos + labelY, Graphics.TOP | Graphics.LEFT);		
	}

	
	public StatisticCell (Statistic value, Rect bounds) {
		cellBounds = new Rect();
		setValue (value, bounds);
	}


	public final void setBounds(int x, int y, int width, int height) {		
	    cellBounds.setBounds(x, y, x + width, y + height);
	}
}
