/*
 * Builds an implicit-choice List (type 3) with the given option texts and icons and wraps it in a
 * ModalWindow. close() passes control to that controller's show().
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class OptionList extends List {
    private static IndexedCommand cancelCommand = new IndexedCommand("Abbrechen", 8, 1, 4);
    private static IndexedCommand backCommand = new IndexedCommand("Abbrechen", 3, 2, -1);
    
    protected ModalWindow menuController = null;
    
    public OptionList(String title, String[] options, Image[] icons, boolean singleSelect) {
        super(title, 3, options, icons);
        this.menuController = new ModalWindow(this, false);
    }
    
    public void close() {
        this.menuController.show();
    }
}
