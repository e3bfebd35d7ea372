package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Fetches the track of a tour found by the tour search. A tour from the server is first stored in
 * the "touren" folder; a tour package (".pk") keeps its track as tour.trk inside. The track is
 * then read completely into track.
 */
final class TrackLoader {

    private final Track2 tour;

    /** The loaded track; null until load() succeeded. */
    Track track;

    TrackLoader(Track2 tour) {
        this.tour = tour;
    }

    /**
     * Returns false when the tour has no name or its track holds no point. Network and card
     * errors are thrown as IOException.
     */
    public final boolean load() throws IOException {
        String name = tour.path;
        if (name == null || name.length() == 0) {
            return false;
        }
        // Folder entries of a package are listed with a trailing '/'.
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        String folder = PathUtil.ensureTrailingSlash(AppContext.navContext.translate("touren"));
        String base = folder + name.substring(name.lastIndexOf('/') + 1);
        boolean packed = base.endsWith(".pk");
        String trackFile = packed ? base + "/tour.trk" : base;

        if (tour.url != null && !FileTask.exists3(trackFile)) {
            FileTask.createDirectories(packed ? base : folder);
            download(tour.url, trackFile);
        }

        Track loaded = packed ? new Track(true, trackFile, false) : new Track(false, trackFile, false);
        loaded.packed = packed;
        if (loaded.getPointCount() == 0) {
            return false;
        }
        track = loaded;
        return true;
    }

    /** Copies the answer of the url into the file, replacing what it held. */
    private static void download(String url, String file) throws IOException {
        HttpConnection http = null;
        FileConnection target = null;
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            http = (HttpConnection) Connector.open(url, Connector.READ, true);
            int code = http.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + code);
            }
            in = http.openInputStream();

            target = (FileConnection) Connector.open(file, Connector.READ_WRITE);
            if (!target.exists()) {
                target.create();
            } else {
                target.truncate(0);
            }
            out = target.openOutputStream();

            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            complete = true;
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (target != null) {
                if (!complete) {
                    try { if (target.exists()) target.delete(); } catch (IOException e) { }
                }
                target.close();
            }
            if (http != null) {
                http.close();
            }
        }
    }
}
