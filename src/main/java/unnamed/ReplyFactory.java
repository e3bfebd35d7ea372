package unnamed;

/**
 * Reply side of a Logger's server connection: builds the reply lines SocketConnectionHandler
 * sends on the control connection. It has no state, so one instance serves all connections.
 */
final class ReplyFactory {
	ReplyFactory() {
	}

	/** One reply line: the three-digit code, a space and the text, ended by CR LF. */
	final String reply(int code, String text) {
		return code + " " + text + "\r\n";
	}

	/**
	 * Text of the 227 reply to PASV: the four numbers of the address and the high and low byte of
	 * the port, comma separated.
	 */
	final String passive(String address, int port) {
		return "Entering Passive Mode (" + address.replace('.', ',') + "," + (port >> 8) + ","
				+ (port & 0xFF) + ")";
	}
}
