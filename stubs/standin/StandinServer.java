// Stand-in for the servers the program names by host, all in one small HTTP server on this machine
// (a run points the names at 127.0.0.1 with -Djdk.net.hosts.file=stubs/standin/hosts):
//  - net-map server   http://lic.trailmap.example/net/...         files of the folder standin.net.dir
//  - place search     http://maps.example/service/LocationSearch  searches standin.places (Name;lat;lon)
//  - tour search      http://lic.tracksearch.example/search/DemoTrackSearch.jsp  tours in standin.tours
//                     (files named as the program names tours), downloads at /search/tours/<name>
//  - counter          http://counter.example/stats/ncount.jsp      counts in <state>/counter.txt
//  - NMS over HTTP    http://nav.example/service/nms.jsp           logs each message to <state>/nms.log
//  - licence server   https://license.example/service/GetLicense   always refuses (no licence ever)
// Plain JDK. Ports: standin.http.port (80), standin.https.port (443; 0 = no HTTPS); state folder
// standin.state (target/standin): request logs, and the TLS key made there with keytool on first
// start; the emulator trusts it with -Djavax.net.ssl.trustStore=<state>/trust.p12
// -Djavax.net.ssl.trustStorePassword=standin.
// A proxy setting may point at it instead (the job tests): it takes whole URLs in requests, and
// CONNECT tunnels, which it answers with its TLS key.
// Start: java -cp target/classes standin.StandinServer   (from the project folder)
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Runs one thread per listening socket and one per accepted connection. serve reads each request's
 * line, headers and body, then handle strips a whole-URL target, decodes the path and picks a
 * handler by path prefix or exact path. serve then frames the handler's Response with
 * Content-Length and a keep-alive or close header, and an exception from a handler becomes a 500
 * answer instead of ending the connection. The shared state is the state folder and the tls
 * context: log, count and refuseLicence write to the folder under the object's lock, and main sets
 * tls before the HTTPS listener starts. serve also uses tls to tunnel CONNECT requests. Tour
 * search and tour downloads both read the tours folder, and each hit's url points at the
 * /search/tours/ path that tourFile serves.
 */
public class StandinServer {

    static final String TOUR_HOST = "http://lic.tracksearch.example";

    final File netDir;
    final File placesFile;
    final File toursDir;
    final File stateDir;
    private int transactions;
    private SSLContext tls;

    StandinServer(File netDir, File placesFile, File toursDir, File stateDir) {
        this.netDir = netDir;
        this.placesFile = placesFile;
        this.toursDir = toursDir;
        this.stateDir = stateDir;
        stateDir.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        String data = System.getProperty("standin.data", "stubs/standin/data");
        StandinServer server = new StandinServer(
                new File(System.getProperty("standin.net.dir", data + "/net")),
                new File(System.getProperty("standin.places", data + "/places.txt")),
                new File(System.getProperty("standin.tours", data + "/tours")),
                new File(System.getProperty("standin.state", "target/standin")));
        int httpPort = Integer.getInteger("standin.http.port", 80).intValue();
        int httpsPort = Integer.getInteger("standin.https.port", 443).intValue();
        InetAddress local = InetAddress.getByName(System.getProperty("standin.bind", "127.0.0.1"));
        server.listen(new ServerSocket(httpPort, 50, local), "http");
        if (httpsPort != 0) {
            server.tls = server.tlsContext();
            server.listen(server.tls.getServerSocketFactory().createServerSocket(httpsPort, 50, local), "https");
        }
        System.err.println("StandinServer: http " + httpPort + (httpsPort != 0 ? ", https " + httpsPort : "")
                + ", state " + server.stateDir.getAbsolutePath());
    }

    void listen(final ServerSocket socket, final String scheme) {
        Thread t = new Thread("standin-" + scheme) {
            public void run() {
                while (true) {
                    try {
                        final Socket s = socket.accept();
                        new Thread("standin-conn") {
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        System.err.println("StandinServer: " + e);
                        return;
                    }
                }
            }
        };
        t.start();
    }

    /** TLS key for license.example, made with the JDK's keytool on first use. */
    SSLContext tlsContext() throws Exception {
        File keys = new File(stateDir, "tls.p12");
        File trust = new File(stateDir, "trust.p12");
        if (!keys.exists() || !trust.exists()) {
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            File cert = new File(stateDir, "tls.cer");
            keys.delete();
            trust.delete();
            run(new String[] {keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=license.example", "-ext", "SAN=dns:license.example,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "standin", "-keypass", "standin"});
            run(new String[] {keytool, "-exportcert", "-alias", "standin", "-keystore", keys.getPath(),
                "-storepass", "standin", "-file", cert.getPath()});
            run(new String[] {keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", "standin"});
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keys);
        try {
            ks.load(in, "standin".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void run(String[] cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(p.getInputStream(), out);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /** One request after another on a kept-alive connection. */
    void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    break;
                }
                if (requestLine.length() == 0) {
                    continue;
                }
                Map headers = new HashMap();
                String line;
                while ((line = readLine(in)) != null && line.length() > 0) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                String length = (String) headers.get("content-length");
                // Only a Content-Length body is read. A request sent with Transfer-Encoding:
                // chunked is taken as having no body, and its chunk lines are then read as the
                // next request line, unlike an HTTP/1.1 server, which must decode chunked bodies.
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
                int got = 0;
                while (got < body.length) {
                    int n = in.read(body, got, body.length - got);
                    if (n < 0) {
                        throw new IOException("body cut short");
                    }
                    got += n;
                }
                String[] parts = requestLine.split(" ");
                // With HTTPS off (port 0), tls is null, so a CONNECT is not tunnelled. It is
                // passed to handle instead, where no path matches a host:port target, and it gets
                // 404.
                if (parts[0].equals("CONNECT") && tls != null) {
                    // a proxy setting's tunnel (the job tests): TLS on this same connection
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                    out.flush();
                    // Unlike a real proxy, which relays the tunnel's bytes to the host named in
                    // CONNECT, this ends TLS itself with its own key and serves the decrypted
                    // requests through the same serve loop. That key's certificate names only
                    // license.example and localhost, so a client that checks host names against
                    // the certificate matches only those two names.
                    javax.net.ssl.SSLSocket tunnel = (javax.net.ssl.SSLSocket) tls.getSocketFactory().createSocket(
                            socket, null, socket.getPort(), true);
                    tunnel.setUseClientMode(false);
                    serve(tunnel);
                    return;
                }
                Response r;
                try {
                    r = handle(parts[0], parts.length > 1 ? parts[1] : "/", headers, body);
                } catch (Exception e) {
                    e.printStackTrace();
                    r = new Response(500, "Internal Server Error", "text/plain", ("error: " + e).getBytes("UTF-8"));
                }
                StringBuffer head = new StringBuffer();
                head.append("HTTP/1.1 ").append(r.code).append(' ').append(r.reason).append("\r\n");
                // header names as the phone's own HTTP client (HttpConnection2) looks them up
                head.append("Content-Length: ").append(r.body.length).append("\r\n");
                head.append("Content-Type: ").append(r.type).append("\r\n");
                if (headers.get("feedbackurl") != null) {
                    head.append("FeedbackUrl: ").append(headers.get("feedbackurl")).append("\r\n");
                }
                // after an error the phone's client drops only the buffered part of the body, so
                // such an answer ends the connection and its next request opens a new one
                boolean close = r.code != 200 || "close".equalsIgnoreCase((String) headers.get("connection"));
                head.append(close ? "Connection: close\r\n" : "Connection: keep-alive\r\n");
                head.append("\r\n");
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                answer.write(head.toString().getBytes("ISO-8859-1"));
                answer.write(r.body);
                answer.writeTo(out);
                out.flush();
                log("access.log", parts[0] + " " + headers.get("host") + (parts.length > 1 ? parts[1] : "") + " -> " + r.code
                        + " " + r.body.length);
                if (close) {
                    break;
                }
            }
        } catch (IOException e) {
            // client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** A header line without CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > 16384) {
                throw new IOException("header line too long");
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    static class Response {
        final int code;
        final String reason;
        final String type;
        final byte[] body;

        Response(int code, String reason, String type, byte[] body) {
            this.code = code;
            this.reason = reason;
            this.type = type;
            this.body = body;
        }
    }

    static Response ok(String type, String text) throws IOException {
        return new Response(200, "OK", type, text.getBytes("UTF-8"));
    }

    static Response notFound(String what) throws IOException {
        return new Response(404, "Not Found", "text/plain", ("not found: " + what).getBytes("UTF-8"));
    }

    Response handle(String method, String target, Map headers, byte[] body) throws Exception {
        // through a proxy setting (the job tests) a request names the whole URL
        if (target.startsWith("http://")) {
            target = target.substring(target.indexOf('/', 7));
        }
        int q = target.indexOf('?');
        // percent escapes only: '+' stays '+' in a path (tour names use it)
        String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
        String query = q < 0 ? "" : target.substring(q + 1);
        if (path.startsWith("/net/")) {
            return netFile(path.substring("/net/".length()));
        }
        if (path.equals("/service/LocationSearch")) {
            return placeSearch(param(query, "key"));
        }
        if (path.equals("/search/DemoTrackSearch.jsp") && method.equals("POST")) {
            return tourSearch(body);
        }
        if (path.startsWith("/search/tours/")) {
            return tourFile(path.substring("/search/tours/".length()));
        }
        if (path.equals("/stats/ncount.jsp")) {
            return count();
        }
        if (path.equals("/service/nms.jsp")) {
            return nms(method, headers, body);
        }
        if (path.equals("/service/GetLicense")) {
            return refuseLicence(body);
        }
        return notFound(path);
    }

    static String param(String query, String name) throws IOException {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** A file of the folder below the net root; ".." never leaves it. */
    static File inside(File root, String relative) throws IOException {
        File f = new File(root, relative).getCanonicalFile();
        String base = root.getCanonicalPath() + File.separator;
        return f.getPath().startsWith(base) ? f : null;
    }

    static byte[] read(File f) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(f);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    Response netFile(String relative) throws IOException {
        File f = inside(netDir, relative);
        if (f == null || !f.isFile()) {
            return notFound("/net/" + relative);
        }
        String type = relative.endsWith(".png") || relative.endsWith(".npg") ? "image/png" : "application/octet-stream";
        return new Response(200, "OK", type, read(f));
    }

    // ---- place search: "OK", then one line per hit: hex(name);hex("(lat;lon)")

    Response placeSearch(String key) throws IOException {
        if (key == null || key.length() == 0 || key.length() % 2 != 0) {
            return ok("text/plain", "ERROR Kein Suchbegriff\n");
        }
        String term = new String(fromHex(key), "UTF-8").trim().toLowerCase(Locale.GERMAN);
        if (term.length() == 0) {
            return ok("text/plain", "ERROR Kein Suchbegriff\n");
        }
        StringBuffer answer = new StringBuffer("OK\n");
        if (placesFile.isFile()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(placesFile), "UTF-8"));
            try {
                String line;
                int hits = 0;
                while ((line = in.readLine()) != null && hits < 100) {
                    String[] f = line.split(";");
                    if (line.startsWith("#") || f.length < 3) {
                        continue;
                    }
                    if (f[0].trim().toLowerCase(Locale.GERMAN).startsWith(term)) {
                        String where = "(" + Double.parseDouble(f[1].trim()) + ";" + Double.parseDouble(f[2].trim()) + ")";
                        answer.append(toHex(f[0].trim().getBytes("UTF-8"))).append(';')
                                .append(toHex(where.getBytes("ISO-8859-1"))).append('\n');
                        hits++;
                    }
                }
            } finally {
                in.close();
            }
        }
        return ok("text/plain", answer.toString());
    }

    static byte[] fromHex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1).toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }

    // ---- tour search

    /** What the program reads from a tour's file name (title_month_difficulty_length_height_x_minutes_location_flags). */
    static class Tour {
        String file;
        String title = "";
        int monthMask;
        int difficulty;
        int length;
        int height;
        int minutes;
        double[] location;
    }

    static Tour parseTour(String file) {
        Tour t = new Tour();
        t.file = file;
        String name = file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file;
        String[] tok = name.split("_");
        try {
            t.title = decodeTitle(tok[0]);
            if (tok.length > 1) {
                t.monthMask = 1 << (Integer.parseInt(tok[1]) - 1);
            }
            if (tok.length > 2) {
                t.difficulty = Integer.parseInt(tok[2]);
            }
            if (tok.length > 3) {
                t.length = Integer.parseInt(tok[3]);
            }
            if (tok.length > 4) {
                t.height = Integer.parseInt(tok[4]);
            }
            if (tok.length > 6) {
                t.minutes = Integer.parseInt(tok[6]);
            }
            if (tok.length > 7) {
                // [-]DDMMSS[-]DDDMMSS or [-]DDMMSS[-]DDMMSS
                String s = tok[7];
                int latLen = s.charAt(0) == '-' ? 7 : 6;
                t.location = new double[] {dms(s.substring(0, latLen)), dms(s.substring(latLen))};
            }
        } catch (RuntimeException e) {
            return null;
        }
        return t;
    }

    static double dms(String s) {
        boolean negative = s.startsWith("-");
        String d = negative ? s.substring(1) : s;
        int n = d.length();
        double v = Integer.parseInt(d.substring(0, n - 4)) + Integer.parseInt(d.substring(n - 4, n - 2)) / 60.0
                + Integer.parseInt(d.substring(n - 2)) / 3600.0;
        return negative ? -v : v;
    }

    static String decodeTitle(String text) {
        String from = "dpblsuoaUOA";
        String to = ".+ _\u00df\u00fc\u00f6\u00e4\u00dc\u00d6\u00c4";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '+' && i + 1 < text.length()) {
                c = text.charAt(++i);
                int k = from.indexOf(c);
                sb.append(k >= 0 ? to.charAt(k) : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** "47:12:34,11:23:45" or "47.2,11.3" as degrees */
    static double[] parseLocation(String text) {
        int comma = text.indexOf(',');
        if (comma <= 0) {
            return null;
        }
        return new double[] {degrees(text.substring(0, comma)), degrees(text.substring(comma + 1))};
    }

    static double degrees(String part) {
        part = part.trim();
        boolean negative = part.startsWith("-");
        String[] f = (negative ? part.substring(1) : part).split(":");
        double v = 0;
        double unit = 1;
        for (int i = 0; i < f.length; i++) {
            v += Double.parseDouble(f[i]) / unit;
            unit *= 60;
        }
        return negative ? -v : v;
    }

    static double distanceKm(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]);
        double la2 = Math.toRadians(b[0]);
        double dla = la2 - la1;
        double dlo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static int intAttr(Element e, String name) {
        String v = e.getAttribute(name);
        try {
            return v.length() == 0 ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    Response tourSearch(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element search = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        log("tours.log", new String(body, "UTF-8"));
        final int sort = intAttr(search, "sort");
        int duration = intAttr(search, "duration");
        int type = intAttr(search, "type");
        int experience = intAttr(search, "experience");
        int area = intAttr(search, "area");
        String name = search.hasAttribute("name") ? search.getAttribute("name").toLowerCase(Locale.GERMAN) : null;
        double[] center = null;
        if (name == null && area != 0 && search.getAttribute("location").length() > 0) {
            center = parseLocation(search.getAttribute("location"));
        }
        List hits = new ArrayList();
        String[] files = toursDir.list();
        for (int i = 0; files != null && i < files.length; i++) {
            Tour t = parseTour(files[i]);
            if (t == null
                    || (name != null && t.title.toLowerCase(Locale.GERMAN).indexOf(name) < 0)
                    || (center != null && t.location != null && (int) distanceKm(center, t.location) >= area)
                    || (type != 0 && (type & t.monthMask) == 0)
                    || (experience != 0 && experience < t.difficulty)
                    || (duration != 0 && duration < t.minutes)) {
                continue;
            }
            hits.add(t);
        }
        Collections.sort(hits, new Comparator() {
            public int compare(Object x, Object y) {
                Tour a = (Tour) x;
                Tour b = (Tour) y;
                switch (sort) {
                    case 1: return a.title.compareTo(b.title);
                    case 2: return b.difficulty - a.difficulty;
                    case 3: return b.height - a.height;
                    case 4: return b.length - a.length;
                    default: return a.file.compareTo(b.file);
                }
            }
        });
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<track_list properties_mf_version=\"").append(netVersion()).append("\">\n");
        for (int i = 0; i < hits.size(); i++) {
            Tour t = (Tour) hits.get(i);
            xml.append("  <track_item name=\"").append(xmlText(t.file)).append("\" url=\"").append(TOUR_HOST)
                    .append("/search/tours/").append(xmlText(urlPath(t.file))).append("\"/>\n");
        }
        xml.append("</track_list>\n");
        return ok("text/xml; charset=utf-8", xml.toString());
    }

    /** "version" of the served properties2.mf, 0 when there is none. */
    int netVersion() throws IOException {
        File props = new File(netDir, "properties2.mf");
        if (props.isFile()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(props), "ISO-8859-1"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // key=value lines, as the program reads properties2.mf
                    int eq = line.indexOf('=');
                    if (!line.startsWith("#") && eq > 0 && line.substring(0, eq).trim().equals("version")) {
                        return Integer.parseInt(line.substring(eq + 1).trim());
                    }
                }
            } catch (NumberFormatException e) {
                return 0;
            } finally {
                in.close();
            }
        }
        return 0;
    }

    static String urlPath(String name) throws IOException {
        StringBuffer sb = new StringBuffer();
        byte[] b = name.getBytes("UTF-8");
        for (int i = 0; i < b.length; i++) {
            char c = (char) (b[i] & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "._~+-".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append('%').append(Integer.toHexString(c | 0x100).substring(1).toUpperCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }

    static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The track of a tour: the file, or tour.trk inside a tour package folder. */
    Response tourFile(String name) throws IOException {
        File f = inside(toursDir, name);
        if (f != null && f.isDirectory()) {
            f = new File(f, "tour.trk");
        }
        if (f == null || !f.isFile()) {
            return notFound("/search/tours/" + name);
        }
        return new Response(200, "OK", "application/octet-stream", read(f));
    }

    // ---- counter, NMS, licence

    synchronized Response count() throws IOException {
        File f = new File(stateDir, "counter.txt");
        long n = 0;
        if (f.isFile()) {
            n = Long.parseLong(new String(read(f), "ISO-8859-1").trim());
        }
        n++;
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(String.valueOf(n).getBytes("ISO-8859-1"));
        } finally {
            out.close();
        }
        return ok("text/plain", String.valueOf(n));
    }

    /** The message comes as request headers (besides "NMS: Ape@map"). */
    Response nms(String method, Map headers, byte[] body) throws IOException {
        if (!method.equals("POST") || headers.get("nms") == null) {
            return new Response(400, "Bad Request", "text/plain", "no NMS message".getBytes("UTF-8"));
        }
        Map fields = new LinkedHashMap(headers);
        String[] transport = {"host", "connection", "content-length", "content-type", "user-agent", "accept", "nms"};
        for (int i = 0; i < transport.length; i++) {
            fields.remove(transport[i]);
        }
        log("nms.log", "NMS " + fields + (body.length > 0 ? " body " + new String(body, "UTF-8") : ""));
        return ok("text/plain", "OK");
    }

    /**
     * The licence server's answer to every request: one dialog with the refusal text, marked as
     * the last step and as an error, and no "license" property.
     */
    synchronized Response refuseLicence(byte[] body) throws IOException {
        log("license.log", new String(body, "UTF-8"));
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ApemapLicenseResponse>\n"
                + "    <properties>\n"
                + "        <property name=\"transactionid\" value=\"standin-" + (++transactions) + "\"/>\n"
                + "        <property name=\"last\" value=\"true\"/>\n"
                + "        <property name=\"error\" value=\"#0136\"/>\n"
                + "    </properties>\n"
                + "    <dialog id=\"refused\" title=\"Lizenz\">\n"
                + "        <text text=\"0136 Keine Lizenz gefunden!\"/>\n"
                + "    </dialog>\n"
                + "</ApemapLicenseResponse>\n";
        return ok("text/xml; charset=UTF-8", xml);
    }

    synchronized void log(String file, String text) {
        try {
            PrintWriter w = new PrintWriter(new FileWriter(new File(stateDir, file), true));
            try {
                w.println(new Date() + " " + text);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            System.err.println("StandinServer: log " + e);
        }
        if (!file.equals("access.log")) {
            System.err.println(file + ": " + text);
        }
    }
}
