/*
 * Wraps one resource as an InputStream limited to a byte window, reading from its own file
 * connection, from a byte array, or from the owning ResourceReader's shared input. Streams over
 * the shared input first take the owner's busy flag under its monitor. Their close releases it,
 * adds the bytes read to the owner's position and, if requested, closes the owner's file. Counting
 * reads in bytesRead enforces the limit, since the shared input may hold further entries after
 * this one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import javax.microedition.io.file.FileConnection;

public class ResourceStream extends InputStream
{
    //input stream impl
    protected FileConnection file;
    /**
     * Must also implement DataInput, because setStream casts it.
     */
    protected InputStream stream;
    private DataInput dataInput;
    /**
     * limit is the window size and bytesRead the bytes consumed so far; reads and skips are
     * clamped to their difference.
     */
    protected int limit=Integer.MAX_VALUE, bytesRead;
    /**
     * When true, close also closes the owner's file.
     */
    private boolean releaseOnClose;
    /**
     * Guards acquire and close so repeated calls have no effect.
     */
    private boolean open;

    /**
     * Non-null marks a byte-backed stream, which close never releases through the owner.
     */
    protected byte [] data;

    public ResourceReader owner;

    public ResourceStream() {}

    /**
     * Waits up to four times for 4000 ms while another stream holds busy, then fails with
     * IOException. A holder that is never closed therefore blocks others for about 16 seconds. Has
     * no effect when the stream is already open.
     */
    public final void acquire(boolean releaseOnClose) throws IOException, InterruptedException {
        if(!open) {
            synchronized(owner) {
                int i=4;
                while(owner.busy && i>0) {
                    owner.wait(4000);
                    i--;
                }
                if(owner.busy) throw new IOException("Stream timeout!");
                owner.busy=true;
            }
            open=true;
            data=null;
            this.releaseOnClose=releaseOnClose;
        }
    }

    /**
     * Does nothing when the file is missing. The owner's lock is not taken, so close only closes
     * this stream and the connection.
     */
    public final void useFile(FileConnection file) {
        try {
            if(file.exists()) {
                open=true;
                releaseOnClose=true;
                this.file=file;
                data=null;
                setStream(file.openDataInputStream(), (int)file.fileSize());
            }
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }
  
    /**
     * The window covers the whole array, and readAll returns this same array.
     */
    public final void useBytes(byte[] data) {
        open=true;
        releaseOnClose=true;
        this.file=null;
        this.data=data;
        setStream( new DataInputStream(new ByteArrayInputStream(data)), data.length);
    }

    final void setStream(InputStream stream, int limit) {
        this.stream=stream;
        // A stream that does not implement DataInput makes this cast throw ClassCastException.
        this.dataInput=(DataInput)stream;
        this.limit=limit;
    }

    public final boolean hasNoStream() {
        if(stream==null) return true;
        return false;
    }

    public final boolean hasBytes() {
        if(data!=null) return true;
        return false;
    }
    
    /**
     * Returns -1 at the window end even if the underlying input has more bytes.
     */
    public int read() throws IOException {
        if(bytesRead>=limit) return -1;
        int i;
        if((i=stream.read())==-1) return i;
        bytesRead++;
        return i;
    }

    //todo: throws IOException!
    public int read(byte[] b,int off, int len) {
        try {
            if(bytesRead>=limit) return -1;
            int i;
            int rem=limit-bytesRead;
            i=stream.read(b,off,(len>rem?rem:len));
            if(i<=0) {
                return i;
            }
            bytesRead+=i;
            return i;
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public int read(byte[] b) {
        return read(b,0,b.length);
    }

    /**
     * Byte-backed streams return the full array regardless of what was read. Otherwise the
     * remaining window is read into a new array, stopping early at end of input and leaving the
     * rest zero.
     */
    public byte [] readAll() {
        if(data!=null) return data;
        byte []data=new byte[available()];
        int i=0, k, x=data.length;
        while(i<x && (k=read(data, i, x-i))>=0) {
            i+=k;
        }
        return data;
    }

    /**
     * File- or byte-backed streams only close their own resources. Shared-input streams, under the
     * owner's monitor, add bytesRead to owner.position so the next lookup knows where the input
     * stands, clear busy and wake one waiter in acquire.
     */
    public final void close() {
        if(open) {
            open=false;
            if(data!=null || file!=null) {
                try { if(stream!=null) stream.close(); } catch(Exception ex){}
                try { if(file!=null) file.close();
                } catch(Exception ex){}
                return;
            }
            synchronized(owner) {
                owner.position+=bytesRead;
                if(releaseOnClose) {
                    owner.closeFile();
                }
                owner.busy=false;
                owner.notify();
            }
        }
    }

    public final void mark(int i) {
        stream.mark(i);
    }
    public final void reset() throws IOException {
        bytesRead=0; //todo: wenn nicht markSupported geht reset nicht und wird net erkannt...
        stream.reset();
    }
    public final int available() {
        return limit-bytesRead;
    }
    public final long skip(long n) throws IOException {
        long i;
        // Only bytes actually skipped are counted.
        bytesRead+=(int)(i=stream.skip(n>limit-bytesRead?limit-bytesRead:n));
        return i;
    }
    /**
     * Reports no mark support, though mark and reset forward to the wrapped input.
     */
    public final boolean markSupported() {
        return false;
    }

    public final int readInt() throws IOException {
        // Counts 4 bytes before reading, without checking the window.
        bytesRead+=4;
        return dataInput.readInt();
    }

    /**
     * Decodes a length-prefixed modified UTF-8 string as DataInput.readUTF does: an unsigned short
     * byte count, then 1-, 2- or 3-byte sequences. Lead bytes of the form 1111xxxx and stray
     * continuation bytes are rejected. All 2+utflen bytes are counted up front.
     */
    public final String readUtf() throws IOException {
        int utflen = dataInput.readUnsignedShort();
        bytesRead+=2+utflen;
        byte[] bytearr = new byte[utflen];
        char[] chararr = new char[utflen];

        int c, char2, char3;
        int count = 0;
        int chararr_count=0;

        dataInput.readFully(bytearr, 0, utflen);

        // The leading ASCII run is copied without the switch.
        while (count < utflen) {
            c = (int) bytearr[count] & 0xff;
            if (c > 127) {
                break;
            }
            count++;
            chararr[chararr_count++]=(char)c;
        }

        while (count < utflen) {
            c = (int) bytearr[count] & 0xff;
            switch (c >> 4) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                    /* 0xxxxxxx*/
                    count++;
                    chararr[chararr_count++]=(char)c;
                    break;
                // Example: bytes C3 A9 give (0x03<<6)|0x29 = 0xE9, which is é.
                case 12: case 13:
                    /* 110x xxxx   10xx xxxx*/
                    count += 2;
                    if (count > utflen)
                        throw new UTFDataFormatException(
                            "malformed input: partial character at end");
                    char2 = (int) bytearr[count-1];
                    if ((char2 & 0xC0) != 0x80)
                        throw new UTFDataFormatException(
                            "malformed input around byte " + count);
                    chararr[chararr_count++]=(char)(((c & 0x1F) << 6) |
                                                    (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx  10xx xxxx  10xx xxxx */
                    count += 3;
                    if (count > utflen)
                        throw new UTFDataFormatException(
                            "malformed input: partial character at end");
                    char2 = (int) bytearr[count-2];
                    char3 = (int) bytearr[count-1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                        throw new UTFDataFormatException(
                            "malformed input around byte " + (count-1));
                    chararr[chararr_count++]=(char)(((c     & 0x0F) << 12) |
                                                    ((char2 & 0x3F) << 6)  |
                                                    ((char3 & 0x3F) << 0));
                    break;
                default:
                    /* 10xx xxxx,  1111 xxxx */
                    throw new UTFDataFormatException(
                        "malformed input around byte " + count);
            }
        }
        // The number of chars produced may be less than utflen
        return new String(chararr, 0, chararr_count);
    }

    //rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // T is inferred as RuntimeException, so checked exceptions pass undeclared.
        throw (T) t;
    }
    
}
