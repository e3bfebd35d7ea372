/*
 * Checked exception whose message is either given directly or built with TextTools.format from a
 * pattern and its arguments.
 */
package unnamed;

public final class MessageException extends Exception {
	
	public MessageException(String formatString, String[] args) {
		super(TextTools.format(formatString, args));
	}
	
	public MessageException(String formatString, String arg) {
		super(TextTools.format(formatString, new String[] {
				arg
		}));
	}
	
	public MessageException(String result) {
		super(result);
	}

}
