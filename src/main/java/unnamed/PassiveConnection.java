package unnamed;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

class PassiveConnection
{
	private Logger logger = null;
	private SocketConnection connection = null;
	private ServerSocketConnection serverConnection = null;
	private int requestedPort = 0;
	private String name = null;
	private int boundPort = 0; // port actually bound

	private boolean closing = false;
	private boolean listening = false;

	/**
	 * Shared by all instances. Ports are handed out counting down from 60000, and a number is
	 * never handed out twice.
	 */
	private static int nextPort = 60000;

	
	/**
	 * Creates a passive (server) connection.
	 */
	public PassiveConnection(Logger logger)
	{
		this.logger = logger;
	}

	/**
	 * Closes the connections and sockets.
	 */
	public final void closeSockets()
	{
		if (connection != null) {
			try {
				connection.close();
			}
			catch (Exception e) {
				logger.logObject(e);
			}
			connection = null;
		}
		if (serverConnection != null) {
			try {
				serverConnection.close();
			}
			catch (Exception e) {
				logger.logObject(e);
			}
			serverConnection = null;
		}
	}

	/**
	 * Opens a servers socket and gets the port. 
	 */
	public final boolean openServerSocket() {
		boolean status = false;

		// Any earlier sockets are closed before a new one is opened.
		closeSockets();
		try {
			// A failed attempt resets requestedPort so the next pass takes a new port. The
			// twentieth failure (i = 19) is rethrown to the outer catch.
			for (int i = 0; i < 20; i++) { // max 20 retries and changing ports
				try {
					if (requestedPort == 0) {
						requestedPort = allocatePort();
						logger.debug("SocketPort: " + requestedPort);
					}
					int p = requestedPort;
					logger.debug("Before-CreatePassive Socket:" +requestedPort); 
					serverConnection = SocketServer.openServerSocket(p);
					break;
				}
				catch (Exception e) {
					if (i > 18) {
						throw e;
					}
					// try the next port
					requestedPort = 0;
				}
			}
			// This is the value getBoundPort returns from now on.
			boundPort = serverConnection.getLocalPort();
			logger.info("After-CreatePassive Socket:" + boundPort);

			closing = false;
			listening = true;
			status = true;
		}
		catch (Exception e) {
			serverConnection = null;
			logger.logObject(e);
		}
		return status;
	}



	/**
	 * Return the bound port.
	 */
	public final int getBoundPort() {
		return boundPort;
	}




	/**
	 * Accepts an incoming connection if the server socket is listening.
	 */
	public final SocketConnection acceptConnection() {
		try {
			if (listening) {
				logger.debug("Before Accept");
				connection = (SocketConnection) serverConnection.acceptAndOpen();
				logger.debug("After Accept");
			}
		}
		catch (Exception e) {
			logger.logObject(e);
			connection = null;
		}
		// When not listening, this returns whatever connection is already held. After a failure it
		// returns null.
		return connection;
	}

	/**
	 * Returns the next port number to try, counting down.
	 */
	private static int allocatePort() {
		// Locking on the class keeps concurrent callers from receiving the same port.
		synchronized (PassiveConnection.class) {
			int port = nextPort;
			nextPort -= 1;
			return port;
		}
	}

	/**
	 * Closes the sockets.
	 */
	public final void reset() {
		closeSockets();
	}
}
