/*
 * Writes a track as text: a header naming the section type, the two corner coordinates, the
 * section bounds, a --start-- marker, then every point in the chosen format.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

final class TrackExportTask extends FileOperation{
	private final int format;
	private final Track owner;

	   /**
	    * Writes the whole track as text.
	    * @param f file name
	    */
	       TrackExportTask( Track owner, String f, int dummy, int format){
		       super(f, 3);
		       this.owner=owner;
				this.format=format;
		   }

		   protected void transfer( InputStream ins, OutputStream out){
				Track trk=this.owner;
				int  format=this.format;
			   
				// Bounds are null when the track was loaded with preview. Checking here throws
				// before the PrintStream exists, so nothing is written.
				if (Track.getSectionOf(trk).bounds == null) throw new RuntimeException("0088 Saving a track, which was loaded with preview is not allowed!");
				String key;
				PrintStream os = new PrintStream(out);            
				// Sektionskopf    
				int t=Track.getSectionOf(trk).index;
				// Section index 1 gives [points] and 2 gives [track]; any other index throws
				// before any output is written.
				switch ( t ){
					case 1: key="[points]"; break;
					case 2: key="[track]"; break;
					default: throw new IllegalArgumentException( TextTools.format( "0090 Track.sectiontype2str(@)",new String[]{""+t}));
				}
				os.println( key);
				// alle Boundaries rausschreiben
				os.println( ""+Track.getSectionOf(trk).minCorner.formatCoords(2)+"            ");
				os.println( ""+Track.getSectionOf(trk).maxCorner.formatCoords(2)+"            ");
				Track.getSectionOf(trk).bounds.writeTo( os );
				// itemlist rausschreiben
				os.println("--start--");
				int idx=0;						
				while( idx<trk.getTotalCount() ){
					os.println(trk.getPoint( idx++ ).formatCoords(format));
				}
			}
}
