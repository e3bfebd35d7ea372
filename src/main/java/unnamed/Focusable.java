/*
 * Contract for widgets that can take touch focus and paint themselves focused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Makes a widget/button Touch-Focusable.
 */
public interface Focusable
{
  public boolean paintFocus (Graphics g);
  public void setFocused (boolean do_paint_focus);
  public boolean isFocused ();
}
