/*
 * Base for panel widgets, holding bounds, a background color and margins. Both setBounds variants
 * store the bounds and then call layout, so subclasses recompute their geometry on every resize.
 * The press, drag and release handlers return false by default.
 */
package unnamed;

public abstract class Widget2 {
	
	protected Rect bounds = null;
	protected int color = 0x00FFFFFF;
	protected int marginLeft = 0;
	protected int marginTop = 0;
	
	protected abstract void layout();

	
	public boolean contains (int x, int y) {
		boolean contains = false;
		
		if (bounds != null) {
			// Edges are inclusive, and with no bounds the result is false.
			contains = (bounds.left <= x && x <= bounds.right) & (bounds.top <= y && y <= bounds.bottom); 
		}
			
		return contains;
	}

	
	public boolean onPress (int x, int y) {
		return false;		
	}
	
	
	public boolean onDrag (int distance) {
		return false;
	}
	
	
	public boolean onRelease (int velocity, int duration) {
		return false;		
	}
	
	public final void setBounds (Rect rect) {
		bounds = rect;
		layout();		
	}

	
	public void onActiveChanged (boolean active) {
	}

	
	public final void setColor2 (int value) {
		color = value;
	}

	
	public final void setBounds (int x, int y, int width, int height) {
		bounds = new Rect (x, y, width, height);
		layout();		
	}
	
}
