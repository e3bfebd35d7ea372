package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Command that fires an event with its data when selected.
 */
final class PropertyCommand extends Command {
	public Event event;
	public Object data;

	public PropertyCommand(String label, int commandType, int priority, Event event, Object data) {
		// Always SCREEN; the commandType argument has no effect.
		super(label, Command.SCREEN, priority);
		this.event = event;
		this.data = data;
	}
}
