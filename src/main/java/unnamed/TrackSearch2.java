/*
 * Finds tracks on a server or in a local folder and keeps the outcome in results, which getTrack
 * and getTrackCount read. search posts an XML query built from the public filter fields and
 * SAX-parses the reply, where startElement reads the version and collects Track2 entries into
 * matches. loadLocalTracks filters folder file names into matches, then merge-sorts when asked.
 * matches is scratch space emptied after each run, and checked exceptions leave both methods
 * unchecked through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class TrackSearch2 extends DefaultHandler {
    public static TrackSearch2 instance;

    public int total;

    public int offset;


    private boolean loaded;

    /**
     * Scratch list filled during a search or folder scan, then copied into results and emptied.
     */
    private Vector matches = new Vector();
    /**
     * Starts as an empty array, so getTrackCount and getTrack work before any search.
     */
    private Track2[] results = new Track2[0];
    /**
     * Set by startElement during the parse and compared in search afterwards.
     */
    private int responseVersion = 0;


    public String searchText;
    public int searchMode;
    public int maxDuration;
    public int sortOrder;
    public int trackType;
    public int experience;
    public int area;
    public boolean hasLicense;


    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isEmpty() {
        return results == null || results.length == 0;
    }

    //--------------------------------------------------------------------------------------------------
    public final void search() {
        try {
            App.updateFeatures(false);
            HttpConnection http = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                final String url = "http://lic.tracksearch.example/search/DemoTrackSearch.jsp";
                // Connection to the server.
                http = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                http.setRequestMethod(HttpConnection.POST);
                http.setRequestProperty("TRACKS", "search");

                out = http.openOutputStream();

                final StringBuffer b = new StringBuffer();

                b.append("<?xml version='1.0' encoding='utf-8' ?>");
                b.append("<search ");

                // search modes 2 and 3 search by name and send no area
                if (searchMode == 2 || searchMode == 3) {
                    // Only the name goes through toAscii; the location text below is sent
                    // unchanged.
                    b.append("name='" + PathUtil.toAscii(searchText) + "' ");
                }
                else
                {
                 b.append("area='" + area + "' ");
                 b.append("location='" + searchText + "' ");
                }


                b.append("duration='" + maxDuration + "' ");
                b.append("type='" + trackType + "' ");
                b.append("experience='" + experience + "' ");
                b.append("sort='" + sortOrder + "' ");
                if (GuiMaster.instance.currentScreen != null) {
                    b.append("screenwidth='" + GuiMaster.instance.currentScreen.getWidth() + "' ");
                    b.append("screenheight='" + GuiMaster.instance.currentScreen.getHeight() + "' ");
                }

                // Example: hasLicense true produces hasnolicense='false'.
                b.append("hasnolicense='" + ("" + !hasLicense).toLowerCase() + "' ");
                DeviceInfo.getInstance().appendProperties(b);

                b.append("/>");

                out.write(b.toString().getBytes());

                out.flush();

                // handle response
                final int code = http.getResponseCode();
                // Any status other than 200 becomes an IOException, which the handler below logs
                // and rethrows.
                if (code != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP response code: " + code);
                }

                in = http.openInputStream();

                // parse content
                XmlParser.parse(in, this);
                // results is replaced only after a complete parse, so a failure keeps the previous
                // results.
                results=new  Track2[matches.size()];
                matches.copyInto(results);
                matches.removeAllElements();


                
                this.loaded = true;

                // responseVersion was set by startElement while parsing. It is 0 when the
                // attribute was missing or not a number.
                // Without a local properties2.mf (no content licence) there is no version to compare.
                final PropertyMap props = ContentManager.getInstance().getProperties();
                // Example: local version 3 and response version 4 throw, while equal or lower
                // versions pass. The exception comes after results and loaded are set, so the new
                // list stays available.
                final int currentVersion = props == null ? responseVersion : props.getInt("version");
                if (responseVersion > currentVersion) {
                    throw new InvalidVersionException("properties2.mf", responseVersion, currentVersion);
                }

            } catch (final ClassCastException e) {
                // Catches a ClassCastException from anywhere in the block, not only from the
                // connection cast.
                throw new IllegalArgumentException("Not an HTTP URL");
            } catch (final Exception e) {
                Log.logException("ER  URL: http://lic.tracksearch.example/search/DemoTrackSearch.jsp", e);
                // throw e needs no throws clause because the outer catch of Throwable receives it.
                throw e;
            } finally {
                // Clearing here also drops entries from a parse that failed midway. A close that
                // throws replaces any exception already propagating.
                matches.removeAllElements();
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (http != null) {
                    http.close();
                }
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void loadLocalTracks() {

        App.updateFeatures(false);
        FileConnection connection = null;

        // These flags live outside the loop. Each one is either recomputed for every track or
        // stays true, because the settings that decide this do not change during the scan.
        boolean nameMatches = true;
        boolean areaMatches = true;
        boolean typeMatches = true;
        boolean experienceMatches = true;
        boolean durationMatches = true;

        try {
            // An early return for a missing folder leaves the previous results unchanged.
            loaded = false;
            String srcFolder = AppContext.instance.translate("touren");
            String path = PathUtil.ensureTrailingSlash(srcFolder);
            connection = (FileConnection) Connector.open(path, Connector.READ);
            if (!connection.exists() || !connection.isDirectory()) {
                return;
            }

            // Only names ending in .pk are listed; the second argument includes hidden files.
            Enumeration e = connection.list("*.pk", true);
            String sSearchFilter = searchText.toLowerCase();
            while (e.hasMoreElements()) {
                String trackPath = e.nextElement().toString();
                Track2 t = new Track2(trackPath);
                if (searchMode == 2 || searchMode == 3) {
                  String target = t.title.toLowerCase();

                  nameMatches = target.indexOf(sSearchFilter) != -1;

                } else {
                    areaMatches = true;
// Compute the distance in kilometers.
                    if (area != 0 &&t.location!=null)
                    {
                    // Tracks without a location, or a search with area 0, pass this filter.
                    // Distance is truncated to whole kilometres: 12,345 m counts as 12 and fails
                    // for area 12.
                    Coordinate p =new Coordinate( searchText);
                    int d = (int) (p.distanceTo(t.location) / 1000.0);
                    areaMatches = d < area;
                    }

                }

                if (trackType != 0) {
                    // trackType is a month bitmask. Example: 6 (months 2 and 3) matches a track
                    // whose month token is 2, since its mask is 2.
                    typeMatches = (trackType & t.monthMask) != 0;
                }

                if (experience != 0) {
                    experienceMatches = experience >= t.difficulty;
                }

                if (maxDuration != 0) {
                    durationMatches = maxDuration >= t.durationMinutes;
                }

                if (nameMatches && areaMatches && typeMatches && experienceMatches && durationMatches) {
                    matches.addElement(t);
                    // sortKey is copied onto each kept track because compareBySortKey reads it
                    // from the receiver.
                    t.sortKey=sortOrder;
                }

            }
          // mergeSort needs two arrays with equal content and leaves the sorted order in results;
          // with sortOrder 0 the listing order is kept.
          if (sortOrder != 0) {
             Track2[] stacktmp=new Track2[matches.size()];
             results=new Track2[matches.size()];
             matches.copyInto(stacktmp);
             System.arraycopy(stacktmp, 0, results, 0, stacktmp.length);
             mergeSort(stacktmp,results, 0, stacktmp.length,0);
          }
          else
          {
            results=new Track2[matches.size()];
            matches.copyInto(results);
          }
          matches.removeAllElements();

        } catch (Exception e) {
            throw rethrow(e);
        } finally {
            // Close failures are swallowed so they cannot hide the outcome of the scan.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    public final Track2 getTrack(final int i) {
        // An index at or past the end returns null; a negative index throws
        // ArrayIndexOutOfBoundsException.
        return  results.length > i ? results[i] : null;
    }

    //--------------------------------------------------------------------------------------------------
    public final int getTrackCount() {
        return  results.length;
    }

    //--------------------------------------------------------------------------------------------------
    /* SAX callback methods **/
    public final void startElement(final String namespace, final String name, final String tag, final Attributes attributes) {
        if (name.equals("track_list")) {
            final String versionString = attributes.getValue("properties_mf_version");
            // Reset first so a missing or non-numeric attribute leaves 0; Integer.parseInt(null)
            // throws NumberFormatException, which is only logged.
            this.responseVersion = 0;
            try {
                this.responseVersion = Integer.parseInt(versionString);
            } catch (final Exception e) {
                Log.logError("TrackSrarchRequest.startElement() " + e);
            }

        } else if (name.equals("track_item") && attributes != null) {
            final String url = attributes.getValue("url");
            final String path = attributes.getValue("name");

            // Items without a url are skipped. The name attribute is parsed as a track file name,
            // and if it is missing Track2 throws a NullPointerException that ends the parse.
            if (url != null) {
                matches.addElement(new Track2(path, url));
            }
        }
    }

    // Merge sort; src and dest start with the same content, the result ends up in dest.
    private static void mergeSort(Track2[] src,Track2[] dest,
            int low, int high, int off) {
        // Sorts dest[low, high) by compareBySortKey. off shifts indexes from dest into src;
        // loadLocalTracks passes 0, so both arrays use the same positions.
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < 7) {
            // Ranges under 7 elements are insertion-sorted in place in dest, and the strict > 0
            // keeps equal elements in order.
            for (int i=low; i<high; i++)
                for (int j=i; j>low && dest[j-1].compareBySortKey(dest[j])>0; j--) {
                    Track2 pair = dest[j];
                    dest[j] = dest[j-1];
                    dest[j-1] = pair;
                }
            return;
        }

        // Recursively sort halves of dest into src
        int destLow  = low;
        int destHigh = high;
        low  = destLow  + off;
        high = destHigh + off;
        int mid = (low + high) >>> 1;
        // Roles swap in the recursion, and each half is sorted into this call's src, which works
        // because src and dest start equal. Example: 10 elements give mid 5 and two 5-element
        // insertion sorts.
        mergeSort(dest,src, low, mid, -off);
        mergeSort(dest,src, mid, high, -off);

        // If list is already sorted, just copy from src to dest. This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (src[mid-1].compareBySortKey(src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // Ties take the left element, keeping the sort stable; once one half runs out the rest
            // of the other is copied.
            if (q >= high || p < mid && src[p].compareBySortKey(src[q]) <= 0)
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    /** Throws the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions escape
        // without a throws clause. The RuntimeException return type lets callers write throw
        // rethrow(e), which tells the compiler the path ends.
        throw (T) thrown;
    }

}
