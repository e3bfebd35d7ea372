/*
 * Shows strings as a modal implicit list and returns the chosen index, or the dialog's own result
 * when that result is not 4.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class SelectionList extends List {
	/**
	 * select treats a dialog result of 4 as a selection, and 4 is also the last argument given to
	 * this command.
	 */
	private static IndexedCommand selectCommand = new IndexedCommand("Abbrechen", Command.ITEM, 1, 4);
	private static IndexedCommand cancelCommand = new IndexedCommand("Abbrechen", Command.CANCEL, 2, -1);
	
	private String[] items = null;
	
	private DialogScreen selector = null;
	
	private SelectionList(String title, String[] items) {
		this(title, items, null);
	}
	
	private SelectionList(String title, String[] items, Image[] images) {
		this(title, items, null, true);
	}
	
	private SelectionList(String title, String[] items, Image[] images, boolean auto) {
		super(title, Choice.IMPLICIT, items, images);
		this.items = items;
		setSelectCommand(selectCommand);
		addCommand(cancelCommand);
		selector = new DialogScreen(this, true);
	}

	public static int select(String title, String[] items) {
		SelectionList select = new SelectionList(title, items);
		int result = select.selector.showAndWait();
		if(result != 4)
			return result;
		else {
			// The selected position is mapped back onto items: if the entry at that position
			// equals its string, that index is returned. Otherwise the first equal string's index
			// is returned. The result is -1 when nothing matches or items is null.
			int selectedIndex = select.getSelectedIndex();
			if(select.items != null) {
				String string = select.getString(selectedIndex);
				if(string.equals(select.items[selectedIndex]))
					return selectedIndex;
				for(int i = 0; i < select.items.length; i++) {
					if(string.equals(select.items[i]))
						return i;
				}
			}
			return -1;
		}
	}
}
