/*
 * File operation whose transfer passes the input stream and the binary flag to the owning track's
 * readText; the output stream is ignored.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

final class TrackReadTask extends FileOperation{
	private final boolean binary;
	private final Track owner;
	TrackReadTask( Track owner, String f, boolean binary){
		super(f);
		this.owner=owner;
		this.binary = binary;
	}
	protected void transfer( InputStream in, OutputStream out){
		this.owner.readText(in,this.binary);
	}
}
