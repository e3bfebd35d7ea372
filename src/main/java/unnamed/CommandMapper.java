/*
 * Maps an LCDUI Command to an integer through indexOf.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandMapper {
    public int indexOf(Command com);
}
