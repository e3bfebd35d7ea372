/*
 * Contract for objects whose drawing font can be set and read back.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
    public abstract void setFont(Font font);
    
    public abstract Font getFont();
}
