package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DecodingInputStream extends LimitedInputStream
{
	private byte[] singleByte = new byte[1];

	/**
	 * size of the prefix which is decoded; later bytes pass unchanged (0 or less: decode all)
	 */
	private int limit2=512;
	private StreamCipher codec=null;
	private static StreamCipher sharedCodec=null;
	private static int lastMode=-1;
	/**
	 * All streams share one cipher. Modes 0 and 1 reload its key only when the mode differs from
	 * the previous call. Exceptions are swallowed, so a failed load still returns the cipher and
	 * records the mode.
	 */
	private static StreamCipher selectCodec(int mode, byte[] key){
		if(sharedCodec==null){
			sharedCodec=new StreamCipher();
		}
		try{
			switch(mode){
				case 0:{
					if(lastMode!=0){
						sharedCodec.setKey(SecureConfigLoader.loadCredentials(false).data, 0);
					}
					break;
				}
				case 1:{
					if(lastMode!=1){
						sharedCodec.setKey(SecureConfigLoader.loadCredentials(true).data, 0);
					}
					break;
				}
				case 2:{
					StreamCipher cipher=(StreamCipher)LicenseManager.getInstance().fillKeyBuffer(sharedCodec, key);
					break;
				}
			}
		}catch(Exception e){}
		lastMode=mode;
		return sharedCodec;
	}

	/**
	*  Creates a DecodingInputStream
	*  @param is   not used
	*  @param mode mode of operation (0 and 1: key from SecureConfigLoader, 2: key from the license manager)
	*  @param key  key data for mode 2
	*/
	private DecodingInputStream(DataInputStream is,int mode,byte[] key){
		stream=null;
		this.codec = selectCodec(mode, key);
		// Each new stream moves the shared cipher's key state forward once before any byte is
		// read.
		codec.advanceKey();
	}

	/**
	 * Constructs a DecodingInputStream without a source stream
	 * @param mode
	 * @param key
	 */
	public DecodingInputStream(int mode,byte[] key){
		this(null, mode, key);
	}

	/**
	*  Reads and decodes incoming data
	*  @return Decoded data
	*/
	public final int read() throws IOException {
		// Reaching limit ends the stream, even if the source has more bytes.
		if(position>=limit) return -1;
		int res = stream.read();
		if(res==-1) return res;
		// With limit2 of 0 or less every byte is decoded; otherwise only bytes before offset
		// limit2.
		if (limit2<=0 || position < limit2){
			singleByte[0]=(byte)res;
			codec.xorBuffer(singleByte,0,1);
			res = singleByte[0] & 0xff;
		}
		position++;
		return res;
	}

	/**
	*  Reads and decodes incoming data
	*  @param buf where to store data
	*  @param off offset for store-pos
	*  @param len maximum amount of bytes to fetch
	*  @return number of bytes read
	*/
	public final int read(byte[] buf,int off,int len) throws IOException {
		if(position>=limit) return -1;
		int lim=limit-position;
		int num=stream.read( buf,off, len > lim ? lim : len );
		if (num<=0) return num;
		int mylen = num;
		// Only the part of the chunk before limit2 is decoded. Example: position 500, limit2 512,
		// 64 bytes read: the first 12 bytes are decoded and 52 pass through.
		if (limit2 >= 0) {
			int lim2=limit2-position;
			if (lim2 < mylen) mylen=lim2;
		}
		if (mylen>0) codec.xorBuffer( buf,off,mylen );
		// The position counts all bytes read, decoded or not, so limit2 stays a stream offset.
		position+=num;
		return num;
	}
}
