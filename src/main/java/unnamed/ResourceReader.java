/*
 * Locates named resources and hands each out as a bounded ResourceStream. A resource comes from
 * one of three places: a standalone file (downloaded through ContentManager when allowed),
 * numbered .bk files described by a 0.bk index, or a single .pk archive holding a directory table
 * and per-directory indexes. openResource picks one of two lazily created readers by the data
 * flag, then dispatches on the low mode bits. Each reader keeps one open file, its byte position,
 * a 16-slot cache of parsed directory indexes and, for archives, the directory offset table.
 * Streams over the shared file lock the reader through busy, and must be closed to advance
 * position and release it.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ResourceReader
{

    /*
     * Index cache: 16 slots, each holding the index of one directory
     */

    public static ResourceStream openStream(String name, ResourceStream h, int mode)
    {
        return openResource(name,null,h, mode,0);
    }
    
  public static ResourceStream openResource(String name,String altRes,
                                            ResourceStream h, int mode, int expectedSize){
    // Bit 8 chooses the data reader, bit 16 allows downloading, and the low two bits (mask 3) pick
    // the lookup. For example, mode 24 opens through dataInstance in download mode with overwrite
    // on. A low value of 3 matches no case and ends in null.
    if((mode&SHRC_MODE_DATA)!=0) {
      //data reader classes
      if(dataInstance==null) dataInstance=new ResourceReader();
      switch(mode&SHRC_MODE_MASK) {
      case SHRC_MODE_DDL:
        return dataInstance.openOrDownload(name,altRes,h,expectedSize, (mode&SHRC_MODE_OVERWRITE)!=0);
      case SHRC_MODE_INDEXED:
        return dataInstance.openIndexed(name,h);
      case SHRC_MODE_PK:
        return dataInstance.openArchived(name,h);
      }
    } else {
      if(instance==null) instance=new ResourceReader();
      switch(mode&SHRC_MODE_MASK) {
      case SHRC_MODE_DDL:
        return instance.openOrDownload(name,altRes,h,expectedSize, (mode&SHRC_MODE_OVERWRITE)!=0);
      case SHRC_MODE_INDEXED:
        return instance.openIndexed(name, h);
      case SHRC_MODE_PK:
        return instance.openArchived(name, h);
      }
    }
    return null;
  }
    

    /**
     * Returns h bound to the local file if it exists. Otherwise, when overwrite is set and either
     * an alternate network name is given or the name contains the net path after position 0,
     * returns a stream over downloaded bytes. Returns null when the download is cancelled or fails
     * with a logged error. InvalidVersionException and InterruptedException propagate.
     */
    private ResourceStream openOrDownload(String name,String net_name,
                                        ResourceStream h_, int minLength, boolean overwrite) {
        //check if it exists...
        FileConnection file=null;
        ResourceStream h=h_;
        try {
            if(h==null) h=new ResourceStream();
            // The owner must be set before close, which locks on it for shared-file streams.
            h.owner=this;
            h.file=this.file;
            try {
                file=(FileConnection)Connector.open(name, Connector.READ);
                if(FileTask.exists2(name, file)) {
                    h.useFile(file);
                    return h;
                } else {
                    // The probe connection is closed before downloading; close errors are ignored.
                    try{ file.close(); } catch(Exception ex) {}
                    file=null;
                    if(overwrite && (net_name!=null
                                     || name.indexOf("/navbr/net/")>0)) {
                        //download from net_name url...
                        try {
                            byte[] bytes;
                            if(net_name!=null) {
                                // With an alternate name the bytes are fetched through it;
                                // otherwise the range of name from 0 for minLength bytes is
                                // requested.
                                bytes=(ContentManager.getInstance())
                                    .loadFileWith(true, name, net_name, 0, minLength);
                            } else {
                                bytes=(ContentManager.getInstance())
                                    .loadFileRange(name, 0, minLength);
                            }
                            if(bytes==null) { //canceled...
                                return null;
                            }
                            h.useBytes(bytes);
                            return h;
                        } catch(InvalidVersionException ivex) {
                            throw ivex;
                        } catch(HttpException ioex){
                            Log.logException("Laden fehlgeschlagen!", ioex);
                            //consume error from hex...
                        } catch (Exception e) {
                            // The download's InterruptedException arrives unchecked.
                            if (e instanceof InterruptedException) {
                                throw e;
                            }
                            Log.logException("Laden fehlgeschlagen!", e);
                        }
                    }
                }
                return null;
            } catch(Exception e) {
                // Releases the handle and the probe connection before propagating.
                try{ if(h!=null) h.close(); } catch(Exception ex) {}
                try{ if(file!=null) file.close(); } catch(Exception ex) {}
                throw e;
            }
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Set by ResourceStream.acquire and cleared by its close, both under this reader's monitor;
     * while true, other acquires wait.
     */
    protected boolean busy;

    /**
     * Resolves dir/name through dir/0.bk, whose index maps each name hash to an offset and to a
     * packed length and bk number, then seeks the shared input there. The stream is acquired with
     * releaseOnClose, so closing it closes the bk file. On a failed lookup the still-acquired
     * handle is returned without a new stream; close must still be called to free the lock.
     */
    private ResourceStream openIndexed(String name,ResourceStream h_) {
        ResourceStream h=h_;
        try {
            if(h==null) h=new ResourceStream();
            h.owner=this;
            h.acquire(true);

            try {
                int name_idx;
                if((name_idx=name.lastIndexOf('/'))==-1) {
                    return null;
                }
                String dir=name.substring(0,name_idx);
                String n=name.substring(name_idx+1);

                int j, index=-1;
                // Lookups compare lowercase hash codes only, so names differing just in case map
                // to the same entry.
                int dir_hashCode=dir.toLowerCase().hashCode();
                int name_hashCode=n.toLowerCase().hashCode();
                for(j=0;j<indexCache.length;j++) {
                    if(indexCache[j][0]==dir_hashCode) {
                        index=j;
                        break;
                    }
                }
                if(index==-1) {
                    //load and parse index
                    String bk=dir+"/0.bk";
                    if(!openFile(bk)) return h;

                    // Slots are reused round-robin, so the 17th distinct directory overwrites the
                    // first.
                    index=nextSlot++;
                    nextSlot%=16;

                    //index format:
                    // int n,
                    // n*(int name_hash, int pos_in_bk, int len<<8|bk_number)

                    indexCache[index]=new int[dataIn.readInt()*3+1];
                    // The array holds count*3+1 ints: the directory hash at [0], then the triples.
                    indexCache[index][0]=dir_hashCode;

                    for(j=1;j<indexCache[index].length;j++)
                        indexCache[index][j]=dataIn.readInt();

                    currentHash=bk.toLowerCase().hashCode();
                    // (count*3+1)*4 equals the bytes consumed, the count int plus the entries; for
                    // 10 entries that is 31*4 = 124.
                    position=(indexCache[index].length<<2);
                }
                // Entries must be sorted by name hash as signed ints; step 3 with offset 1
                // compares the first int of each triple.
                if((j=binary_search( indexCache[index], name_hashCode, 3,1))<0) {
                    return h;
                }

                long pos=indexCache[index][j + 1];

                long num_=indexCache[index][j + 2];

                // Example: a packed value 0x123405 gives bk number 5 and length 0x1234 = 4660
                // bytes, read from dir/5.bk.
                long num=num_&0xffL; //0-255 files...
                long len=num_>>>8;

                String bk=dir+"/"+num+".bk";
                // An already open bk is reused, skipping forward from position. Backward moves
                // reset to the mark at byte 0 set in openFile, or reopen the file when marks are
                // unsupported.
                if(input==null || currentHash!=bk.toLowerCase().hashCode()) {
                    //open bk
                    if(!openFile(bk))
                        return h;
                    skipBytes(pos);
                } else {
                    //skip
                    if(pos>=position) {
                        skipBytes(pos-position);
                    } else {
                        if (input.markSupported()) {
                            input.reset();
                            skipBytes(pos);
                        } else {
                            if(!openFile(bk)) return h;
                            skipBytes(pos);
                        }
                    }
                }
                position=pos;
                // The stream reads the reader's own input, limited to len bytes; its close adds
                // the bytes read to position.
                h.setStream(input, (int)len);
                return h;
            } catch(Exception ex) {
                h.close();
                throw ex;
            }
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Resolves names of the form archive.pk/sub/file. The archive starts with an int count and
     * count pairs of directory hash and absolute offset. Each directory holds its own count and
     * triples of name hash, offset relative to entryBase and length. Only .pk or .PK is
     * recognised; otherwise h_ comes back unchanged. The handle is acquired without
     * releaseOnClose, so the archive stays open across lookups.
     */
    private ResourceStream openArchived(String name,ResourceStream h_) {
        int name_idx;
        if((name_idx=name.lastIndexOf('/'))==-1) {
            return null;
        }
        String n=name.substring(name_idx+1);
        String dir; //in pk
        int divider;
        if((divider=(dir=name.substring(0,name_idx)).indexOf(".pk"))==-1) {
            divider=dir.indexOf(".PK");
        }
        if(divider==-1) return h_;
        String fn=dir.substring(0,divider+3);
        // Switching archives drops the open file and, when an offset table is loaded, every cached
        // directory index.
        if(!fn.equalsIgnoreCase(currentPath)) {
            closeFile();
            clearIndex();
        }

        ResourceStream h=h_;
        try {
            if(h==null) h=new ResourceStream();
            h.owner=this;
            h.acquire(false); //no release!

            try {
                // The hashed directory string starts with .pk, so it never equals a bk directory
                // path, although both share indexCache.
                dir=dir.substring(divider,dir.length());

                int j, index=-1;
                int dir_hashCode=dir.toLowerCase().hashCode();
                int name_hashCode=n.toLowerCase().hashCode();

                int pk_hashCode=fn.toLowerCase().hashCode();

                if(offsetIndex==null || pk_hashCode!=currentHash) {
                    //load offset-index...

                    currentHash=pk_hashCode;

                    if(!openFile(fn)) return h;

                    int len;
                    // Counts above 10000 are rejected with null before anything is allocated.
                    if((len=dataIn.readInt())>100*100) {
                        return null;
                    }
                    //offset index: n*(int dir_hash, int offset)
                    offsetIndex=new int[len<<1];

                    for(j=0;j<offsetIndex.length;j++)
                        offsetIndex[j]=dataIn.readInt();

                    // This is the position after the count int and the len pairs; for 3
                    // directories it is 3*8+4 = 28. Entry offsets in directory indexes count from
                    // this entryBase.
                    position=(offsetIndex.length<<2)+4;
                    entryBase=position;
                }

                for(j=0;j<indexCache.length;j++) {
                    if(indexCache[j][0]==dir_hashCode) {
                        index=j;
                        break;
                    }
                }
                long p2=0;
                // wenn überhaupt im pk erforderlich mit level oder anderem dir
                // zb content
                // dann abspringen auf offset...
                if(index==-1) {
                    // Step 2 with offset 0 compares the directory hash of each pair.
                    if((j=binary_search(offsetIndex, dir_hashCode, 2,0))<0)
                        return h;
                    // Masking reads the offset as unsigned 32-bit, so values of 2^31 and above
                    // stay positive.
                    p2=(offsetIndex[j + 1]&0xffffffffl);

                    if(p2>=position)
                        skipBytes(p2-position);
                    else {
                        if (input.markSupported()) {
                            input.reset();
                            skipBytes(p2);
                        } else {
                            if(!openFile(fn)) return h;
                            skipBytes(p2);
                        }
                    }

                    position=p2;
                    
                    int len;
                    if((len=dataIn.readInt())>100*100) {
                        return null;
                    }
                    index=nextSlot++;
                    nextSlot%=16;


                    indexCache[index]=new int[len*3+1];
                    indexCache[index][0]=dir_hashCode;

                    for(j=1;j<indexCache[index].length;j++)
                        indexCache[index][j]=dataIn.readInt();

                    // Adds the count int and the triples just read, so position again matches the
                    // input.
                    position+=(indexCache[index].length<<2);

                }
                if((j=binary_search( indexCache[index], name_hashCode, 3,1))<0) {
                    return h;
                }

                // Example: with entryBase 28 and a stored offset 100, the entry starts at byte
                // 128; pos2 is its length.
                long pos=(indexCache[index][j + 1]&0xffffffffl)+entryBase;
                long pos2=(indexCache[index][j + 2]);

                if(pos>=position) {
                    long dist=pos-position;
                    position+=dist;
                    skipBytes(dist);
                } else {
                    if (input.markSupported()) {
                        input.reset();
                        skipBytes(pos);
                    } else {
                        if(!openFile(fn)) return h;
                        skipBytes(pos);
                    }
                }
                position=pos;
                h.setStream(input, (int)pos2);
                return h;
            } catch(Exception ex) {
                h.close();
                throw ex;
            }
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }



    
    /**
     * Fresh one-element slots keep indexCache[j][0] readable during lookups. This runs only while
     * an offset table is loaded.
     */
    public final void clearIndex() {
        if(offsetIndex!=null) {
            offsetIndex=null;
            indexCache=new int[16][1];
        }
    }


    private byte[] copyBuffer;


    //large skips are timed; if skip() is slow, reading into a buffer is used instead
    private boolean canSkip=true, skipTimed; //the skip method
    /**
     * Each large skip slower than 50 ms adds one and each faster one subtracts one. Reaching 2
     * switches to buffered reads and reaching -2 keeps skip(); either one stops further timing.
     */
    private int skipScore;

     /**
      * Moves the shared input forward by distance bytes without changing position. Example: two
      * skips over 32000 bytes that each take more than 50 ms set canSkip false and allocate
      * copyBuffer. Later skips then read and discard up to 4096 bytes per call until distance is
      * consumed or the input ends.
      */
     private void skipBytes( long distance ) throws IOException {

        long skipped=0, k;

        if ((!skipTimed) && distance > 32000) {
            long t = System.currentTimeMillis();
            // skip may return fewer bytes than asked; the loop ends early only when it returns 0
            // or less.
            while ( skipped < distance
                    && (k = input.skip( distance-skipped )) > 0 )
                skipped+=k;

            if (System.currentTimeMillis() - t > 50) {
                if (++skipScore == 2) {
                    canSkip=false;
                    skipTimed=true;
                    copyBuffer = new byte[4096];
                }
            } else {
                skipScore--;
                if (skipScore==-2) {
                    canSkip=true;
                    skipTimed=true;
                }
            }
        } else {
            if (canSkip) {
                while ( skipped < distance
                        && (k = input.skip( distance-skipped )) > 0 )
                    skipped+=k;

            } else {
                long pos = distance, zm;
                //skip over
                do {
                    zm = input.read(copyBuffer, 0,
					    (int)(pos<=4096?pos:4096));
                    pos-= zm;
                } while(zm!=-1 && pos>0);
            }
        }
    }
    
    /**
     * Marks byte 0 with the file size as read limit so reset can return to the start, and records
     * the path and its lowercase hash. Returns false on IOException instead of throwing.
     */
    private boolean openFile(String name) {
        closeFile();

        currentPath=name;
        try {
            file=(FileConnection)Connector.open(name, Connector.READ);
            input =file.openDataInputStream();
            dataIn=(DataInput)input;
            if (input.markSupported()) {
                int fs=(int)file.fileSize();
                input.mark(fs);
            }
            currentHash=name.toLowerCase().hashCode();
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }



    /**
     * Resetting position and currentPath makes the next lookup reopen the file; close failures are
     * ignored.
     */
    public final void closeFile() {
        position=0;
        currentPath=null;
        if (input!=null) {
            try { input.close(); } catch(Exception ex) {}
            dataIn=null;
            input=null;
        }
        if (file!=null) {
            try { file.close(); } catch(Exception ex) {}
            file=null;
        }
    }

    private FileConnection file=null;
    /**
     * Shared by every stream this reader hands out; dataIn is the same object, used to read index
     * ints.
     */
    private InputStream input=null;
    private DataInput dataIn=null;
    
    //PK reader
    private long entryBase;
    private String currentPath=null;
    /**
     * Byte offset of input within the open file; index reads and ResourceStream.close keep it in
     * step.
     */
    protected long position=0;
    /**
     * Each slot holds a directory hash at [0], followed by triples of name hash, offset and length
     * data.
     */
    private int [][] indexCache= new int[16][1];
    private int [] offsetIndex=null;
    /**
     * Lowercase hash of the open file's path, compared to decide whether that file can be reused.
     */
    private int currentHash;
    /**
     * Next slot to overwrite, cycling through 0 to 15.
     */
    private int nextSlot;

    public static ResourceReader instance;
    public static ResourceReader dataInstance;

    /**
     * Treats list as records of step ints with the key at offset in each, and returns the array
     * index of the match or -(insertion record + 1). Example: a 31-int index with step 3 has
     * records 0 to 9 with keys at 1, 4, ..., 28; the leading directory hash is never compared.
     */
    private static int  binary_search( int[] list, int val, int step, int  offset) {
        int lo = 0, hi = list.length/step-1, mi;

        while( lo <= hi ) {
            mi = (lo + hi) >>> 1;

            long n;
            if( (n = list[mi*step+offset]) < val )
                lo = mi + 1;
            else if( n> val )
                hi = mi - 1;
            else
                return mi*step+offset;
        }
	return - ( lo + 1 );
    }

    //rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass
        // undeclared. Callers write throw rethrow(t) so the compiler sees the branch end.
        throw (T) t;
    }

    /**
     * Lookup kinds occupy the low two bits, selected through SHRC_MODE_MASK.
     */
    public static final int SHRC_MODE_DDL=0;
    public static final int SHRC_MODE_INDEXED=1;
    public static final int SHRC_MODE_PK=2;

    /**
     * Flag bits combined with a lookup kind: 8 picks dataInstance and 16 allows downloading
     * missing files.
     */
    public static final int SHRC_MODE_DATA=8;
    public static final int SHRC_MODE_OVERWRITE=16;

    public static final int SHRC_MODE_MASK=SHRC_MODE_DDL|SHRC_MODE_INDEXED|SHRC_MODE_PK;
    
}
