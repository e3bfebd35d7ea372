/*
 * Frames a payload of at most 256 bytes behind a two-byte type and a two-byte length header.
 * encode writes the header followed by the raw payload, and the byte-array constructor reads it
 * back. Both paths reject lengths over 256.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Packet {

	public short type;
	private short length;
	public byte[] data;

	// the type argument is ignored; packets are always written with type 512
	public static byte[] encode(short type, byte[] data) throws Exception {
		Packet btkPacket = new Packet((short) 512, data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = BtKeyUtil.asDataOutput(baos);
		dos.writeShort(btkPacket.type);
		dos.writeShort(btkPacket.length);
		baos.write(btkPacket.data);
		return baos.toByteArray();
	}
	
	private Packet(short type, byte[] data) throws Exception {
		this.type = type;
		// The length check runs in the constructor, so encode throws before anything is written
		// when the payload has more than 256 bytes.
		this.length = (short) data.length;
		this.data = data;
		if (this.length > 256) throw new Exception("Too much data found! datalen: " + this.length + " max: " + 256);
	}

	public Packet(byte[] rawData) throws Exception {
		DataInputStream dis = BtKeyUtil.asDataInput(new ByteArrayInputStream(rawData));
		this.type = dis.readShort();
		this.length = dis.readShort();
		// A header length above 256 is rejected; a negative one makes the array allocation below
		// throw.
		if (this.length > 256) throw new Exception("Too much data found! datalen: " + this.length + " max: " + 256);
		this.data = new byte [this.length];
		int retval;
		// A single read must fill the whole payload; short input throws with the count actually
		// read, which is -1 when no bytes remain.
		if ((retval = dis.read(this.data)) != this.length) throw new Exception("Not enough bytes read actual: " + retval + " expected: " + this.length);
	}
	
}
