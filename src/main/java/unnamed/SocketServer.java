/*
 * A socket server controlled by start2 and stop2. start2 sets running and starts run() on a new
 * thread, which opens a server socket on the port held in logger.version, calls onBind, fills an
 * empty logger.prefix with the local address and then accepts connections while running is set.
 * stop2 clears the flag and closes the socket, so a blocked accept fails and the loop ends.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * Runs the accept loop on its own thread. Each accepted connection gets a SocketConnectionHandler on a
 * new thread.
 */
public class SocketServer implements Runnable{

	/**
	 * Volatile because stop2 writes it from a different thread than the one running the loop.
	 */
	private volatile boolean running = false;
	private Logger logger = null;
	private volatile ServerSocketConnection serverConnection = null;		
	private Thread thread = null;
	
	public SocketServer(){		
	}
	
	public final void start2(Logger logger){
		this.logger = logger;
		thread = new Thread(this);
		// Set before the thread starts so that the loop does not exit at once.
		this.running = true;
		thread.start();		
	}
	
	public final void stop2(){
		try {
			this.running = false;
			if(serverConnection != null)
				serverConnection.close();
		} catch (Exception e) {
			this.logger.warning("stop() " + e.getMessage());
		}				
	}
		
	/**
	 * Hook fuer spezielle Implementierungen
	 */	
	public void onBind(){
	}
	
	public final String getLocalAddress() throws IOException{
	    if(this.serverConnection != null) {
	        return this.serverConnection.getLocalAddress();
	    }
		return null;
	}
		
	public void run(){
		try {
			String addressPrefix = this.logger.prefix;
			
			this.serverConnection = SocketServer.openServerSocket(logger.version);
			
			onBind();
			
						
			// A null or empty prefix is replaced by the bound local address.
			if(logger.prefix == null || logger.prefix.length() == 0){
			    this.logger.info("SetSelfAddress: " + this.getLocalAddress());
				addressPrefix = this.getLocalAddress();
	            logger.prefix = addressPrefix;
	        }
			

			// A stop requested before the socket was assigned closes it here.
			if(!running){
				this.serverConnection.close();
			}
			
			while(running){
				logger.info("Waiting on port " + logger.version + "...");
				
				SocketConnection sc = null;
				
				try{
					sc = (SocketConnection)this.serverConnection.acceptAndOpen();
				}catch(Exception e){
					this.logger.warning("acceptAndOpen() - " + e.getMessage());
					break;
				}
				
				// A connection accepted after stop2 is closed and not handled.
				if(!running){
					sc.close();
					break;
				}
					
				logger.info("Incoming Connection");
				SocketConnectionHandler connectionHandler = new SocketConnectionHandler(logger, sc);
				Thread t =new Thread(connectionHandler);
				t.start();					
			}
			
			logger.info("Server exited.");
		} catch (Exception e) {
			// Any failure to open or bind the socket ends the thread after a warning.
			logger.warning("run() - " + e.getMessage());
		}
	}
	public static ServerSocketConnection openServerSocket(int port) throws IOException {
		String url = "socket://";
		url += ":" + port;
		ServerSocketConnection serverConnection = (ServerSocketConnection)Connector.open(url);
		return serverConnection;
	}
	
}
