/*
 * Each test starts serve with one fixed response, calls fetch, and then checks the parsed result
 * map, the thrown HttpException or a null return. It also counts the GET lines the server
 * recorded, which shows how many attempts fetch made. requests collects the header lines of every
 * connection in order. The @After closes the socket, which makes accept throw and ends the server
 * thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Map downloads: HttpConnection2's request and its parsing of the status, headers and body, against
 * a server on 127.0.0.1 that answers every connection with one fixed response.
 */
public class HttpConnection2Test {

    private ServerSocket server;
    /** Request lines received, one request after another. */
    private final Vector requests = new Vector();

    private String serve(final String response) throws Exception {
        // Port 0 lets the system pick a free port. The socket is bound to the loopback address
        // only, with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket client = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                        // Reads header lines up to the blank line that ends the request; the body
                        // is never read.
                        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                            requests.addElement(line);
                        }
                        OutputStream out = client.getOutputStream();
                        // ISO-8859-1 writes one byte per character, so "hello tiles" is exactly
                        // the 11 bytes its Content-Length states.
                        out.write(response.getBytes("ISO-8859-1"));
                        out.flush();
                        client.close();
                    }
                } catch (Exception closed) {
                    // server closed
                }
            }
        };
        // As a daemon, a thread still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void statusHeadersAndBodyAreParsed() throws Exception {
        // The X-Tile value is padded with spaces, and the expected "7_3" shows that the parser
        // trims header values.
        String base = serve("HTTP/1.1 200 OK\r\nContent-Length: 11\r\nX-Tile:  7_3 \r\n\r\nhello tiles");
        HttpResult result = new HttpResult();
        byte[] body = new HttpConnection2().fetch(base + "/maps/7_3.png", null, null, result);

        assertEquals("hello tiles", new String(body, "ISO-8859-1"));
        assertEquals("200", result.response.get("responsecode"));
        assertEquals("OK", result.response.get("responseinfo"));
        // "HTTP/1.1" is stored as "11", the version digits without the dot.
        assertEquals("11", result.response.get("httpversion"));
        assertEquals("7_3", result.response.get("X-Tile"));
        assertEquals("GET /maps/7_3.png HTTP/1.1", requests.elementAt(0));
        assertTrue(requests.contains("Host: 127.0.0.1"));
        // The request carries its own path as FeedbackUrl; aFeedbackUrlOfAnotherRequestIsRefused
        // sends back a different one.
        assertTrue(requests.contains("FeedbackUrl: /maps/7_3.png"));
    }

    @Test
    public void aStatusOtherThan200IsAnHttpErrorAndNotRetried() throws Exception {
        String base = serve("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n");
        try {
            new HttpConnection2().fetch(base + "/maps/none.png", null, null, new HttpResult());
            fail("a 404 passed");
        } catch (HttpException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().indexOf("404 Not Found") >= 0);
        }
        // A single GET proves the 404 was not retried.
        assertEquals(1, countRequests());
    }

    @Test
    public void aResponseThatIsNotHttp1xIsRefusedAfterTwoAttempts() throws Exception {
        String base = serve("HTTP/2.0 200 OK\r\nContent-Length: 2\r\n\r\nok");
        assertNull(new HttpConnection2().fetch(base + "/maps/1.png", null, null, new HttpResult()));
        // Two GETs: a response that is not HTTP/1.x is tried once more, and then fetch gives up
        // with null.
        assertEquals(2, countRequests());
    }

    @Test
    public void aFeedbackUrlOfAnotherRequestIsRefused() throws Exception {
        String base = serve("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nFeedbackUrl: /maps/other.png\r\n\r\nok");
        assertNull(new HttpConnection2().fetch(base + "/maps/1.png", null, null, new HttpResult()));
        assertEquals(2, countRequests());
    }

    /**
     * Counts only request lines, since requests also holds each request's header lines.
     */
    private int countRequests() {
        int count = 0;
        for (int i = 0; i < requests.size(); i++) {
            if (((String) requests.elementAt(i)).startsWith("GET ")) {
                count++;
            }
        }
        return count;
    }
}
