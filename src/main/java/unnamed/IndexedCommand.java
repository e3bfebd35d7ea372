package unnamed;

import javax.microedition.lcdui.Command;

/**
 *  Class IndexedCommand ist ein Befehl mit zusätzlichem Index.
 * 
 */
public final class IndexedCommand extends Command {
	/**
	 *  Variable index speichert den Index des Befehls. 
	 */
	int index;

	/**
	 * The index stays package-visible so listeners can read it after dispatch.
	 */
	public IndexedCommand(String label, int commandType, int priority, int index) {
		super(label, commandType, priority);
		this.index = index;
	}
}
