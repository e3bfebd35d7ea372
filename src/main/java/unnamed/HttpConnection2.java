/*
 * A small HTTP/1.1 client that writes requests and parses responses by hand over a raw MIDP
 * SocketConnection. The socket stays open between requests and is reopened only when the host or
 * port changes or after an error. fetch calls download, and download calls openConnection, which
 * parses the URL, opens the socket, sends the request with writeRequest and parses the status line
 * and headers with readResponse. download then reads the body by Content-Length into a growing
 * buffer and reports progress to the listener. The instance methods are synchronized on the
 * singleton, while the cancelled flag and errorLog are static and shared by all instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class HttpConnection2 {

    /**
     * Singleton instance
     */
    public static HttpConnection2 instance;

    /**
     * Global cancellation flag for in-progress downloads
     */
    public static volatile boolean cancelled;

    /**
     * Server hostname
     */
    private String host;

    /**
     * Server port (default 8080)
     */
    private int port = 8080;

    /**
     * Active socket connection
     */
    private SocketConnection socket;

    /**
     * Input data stream for reading server responses
     */
    private DataInputStream inputStream;

    /**
     * Output stream for sending requests to the server
     */
    private OutputStream outputStream;

    /**
     * Callback for download progress updates
     */
    private ProgressListener listener;

    /**
     * Extra diagnostic text appended to response parse errors
     */
    private static StringBuffer errorLog = new StringBuffer();

    /**
     * Makes up to two attempts. Any plain exception closes the streams and retries on a fresh
     * socket, which helps when a kept-alive connection was dropped. InterruptedException (cancel
     * or an overlong line) and HttpException (a status other than 200) close the streams and are
     * passed on without a retry. After two failed attempts the method returns null.
     */
    public final synchronized byte[] fetch(String url, byte[] data, String[] headers, HttpResult result) {
        try {
            byte[] response = null;
            int attempt = 0;
            while (attempt < 2) {
                try {
                    response = download(url, data, headers, result);
                    break;
                }
                catch (InterruptedException ie) {
                    closeStreams();
                    throw ie;
                }
                catch (HttpException he) {
                    closeStreams();
                    throw he;
                }
                catch (Exception e) {
                    closeStreams();
                    ++attempt;
                }
            }
            return response;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public static HttpConnection2 getInstance() {
        if (instance == null) {
            instance = new HttpConnection2();
        }
        return instance;
    }

    /**
     * The next getInstance call creates a fresh object with port 8080 and no host.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.closeStreams();
            instance = null;
        }
    }

    /**
     * cancelled is cleared at the start, so a cancel set before this request does not abort it.
     * Returns null when no socket could be opened.
     */
    private synchronized byte[] download(String url, byte[] data, String[] headers, HttpResult result) throws Exception {
        cancelled = false;
        int[] contentLength = new int[1];
        if (result == null) {
            result = new HttpResult();
        }
        DataInputStream stream = openConnection(url, data, headers, contentLength, result);
        byte[] buffer = null;
        if (stream != null) {
            int total = contentLength[0];
            if (total < 0) {
                throw new IOException(new StringBuffer().append("Invalid Content-Length: ").append(total).toString());
            }
            // The buffer starts at no more than 8192 bytes and doubles as it fills; once it is
            // larger than half of total, it grows straight to total. Example: for a total of
            // 20000, the size goes 8192 → 16384 → 20000.
            buffer = new byte[Math.min(total, 8192)];
            int received = 0;
            int percentDivisor = total / 100;
            if (percentDivisor <= 0) {
                percentDivisor = 1;
            }
            int lastPercent = 0;
            // Each read asks for at most one tenth of total, and at least 1 byte, so the cancel
            // flag and progress are checked several times during a download.
            int chunkSize = total / 10;
            if (chunkSize <= 0) {
                chunkSize = 1;
            }
            int iterations = 0;
            while (!cancelled && received < total) {
                if (received == buffer.length) {
                    int newSize = buffer.length > total / 2 ? total : buffer.length * 2;
                    buffer = resize(buffer, newSize);
                }
                int count;
                if (buffer.length - received > chunkSize) {
                    count = stream.read(buffer, received, chunkSize);
                }
                else {
                    count = stream.read(buffer, received, buffer.length - received);
                }
                if (count < 0) {
                    throw new EOFException("count err");
                }
                received += count;
                int percent;
                // The listener is called only when progress has moved at least 5 points past the
                // last reported value.
                if ((percent = received / percentDivisor) >= lastPercent + 5) {
                    if (listener != null) {
                        listener.onProgress(percent);
                    }
                    lastPercent = percent;
                }
                // Safety cap on the number of read calls that return no bytes
                if (count == 0 && ++iterations > 1000) {
                    throw new EOFException("count err");
                }
            }
            // Trims the array to the bytes actually read, which is fewer than total after a cancel.
            if (buffer.length != received) {
                buffer = resize(buffer, received);
            }
            if (listener != null) {
                listener.onProgress(100);
            }
            // The progress listener has already been sent 100 at this point. fetch passes the
            // resulting InterruptedException on without retrying.
            if (cancelled) {
                cancelled = false;
                throw new InterruptedException();
            }
        }
        return buffer;
    }

    /**
     * Copies min(src.length, size) bytes, so the same helper both grows and truncates.
     */
    private static byte[] resize(byte[] src, int size) {
        byte[] dst = new byte[size];
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, size));
        return dst;
    }

    private synchronized DataInputStream openConnection(String url, byte[] data, String[] headers, int[] contentLength, HttpResult result) throws Exception {
        if (url.startsWith("http://")) {
            String fullUrl = url;
            if (!url.startsWith("http://")) {
                throw new Exception("Unkown protcol, must start with http://!");
            }
            int pathStart = fullUrl.indexOf("/", 7);
            // indexOf returns -1 when no slash follows the host.
            if (pathStart <= 0) {
                throw new Exception(new StringBuffer().append("Could not extract host from url \"").append(fullUrl).append("\"").toString());
            }
            String[] parts = new String[2];
            parts[0] = fullUrl.substring(7, pathStart).toLowerCase();
            parts[1] = fullUrl.substring(pathStart);
            String newHost = parts[0];
            int changed = 0;
            int newPort = 80;
            int colon = newHost.indexOf(":");
            if (colon >= 0) {
                newPort = Integer.valueOf(newHost.substring(colon + 1));
                newHost = newHost.substring(0, colon);
            }
            if (port != newPort) {
                port = newPort;
                changed = 1;
            }
            if (host == null || !host.equals(newHost)) {
                host = newHost;
                changed = 1;
            }
            if (changed != 0) {
                closeStreams();
            }
            url = parts[1];
        }
        if (host == null) {
            throw new Exception("No Host specified, either pass a fully http url, or specify a server during construction!");
        }
        // Both streams come from the same lazily opened socket. openSocket returns the existing
        // socket if there is one.
        if (outputStream == null) {
            openSocket();
            if (socket != null) {
                outputStream = socket.openOutputStream();
            }
        }
        OutputStream out = outputStream;
        if (inputStream == null) {
            openSocket();
            if (socket != null) {
                inputStream = socket.openDataInputStream();
            }
        }
        DataInputStream in = inputStream;
        // When the socket could not be opened, the streams stay null and the method returns null.
        if (out != null && in != null) {
            writeRequest(out, host, url, headers, data);
            PropertyMap response = readResponse(in);
            if (result != null) {
                result.response = response;
            }
            int length = response.getIntOrZero("Content-Length");
            String feedbackUrl;
            // writeRequest sends the path in a FeedbackUrl header. If the server sends back a
            // different one, a plain Exception is thrown, so fetch retries on a new socket.
            if ((feedbackUrl = (String)response.get("FeedbackUrl")) != null && feedbackUrl.length() > 0 && !url.equals(feedbackUrl)) {
                throw new Exception(new StringBuffer().append("FeedbackUrl check failed: requested URL: \"").append(url).append("\" got-feedback: \"").append(feedbackUrl).append("\"!").toString());
            }
            // The bytes already available are skipped to drain the error body. HttpException keeps
            // fetch from retrying.
            if (!response.get("responsecode").equals("200")) {
                Log.writeLog(new StringBuffer().append("responsecode ").append(response.get("responsecode")).toString());
                in.skip(in.available());
                response.getIntOrZero("responsecode");
                throw new HttpException(new StringBuffer().append("Failed: ").append(response.get("responsecode")).append(" ").append(response.get("responseinfo")).append(" \"").append(host).append(url).append("\"").toString());
            }
            if (contentLength != null && contentLength.length == 1) {
                contentLength[0] = length;
                return in;
            }
            throw new Exception("ret_contentLength must not be null and size must be 1!");
        }
        return null;
    }

    /**
     * Errors on close are ignored. All three fields are set to null so that the next
     * openConnection opens a new socket.
     */
    private synchronized void closeStreams() {
        if (inputStream != null) {
            try {
                inputStream.close();
            }
            catch (Exception e) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Exception e) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            }
            catch (Exception e) {
            }
        }
        inputStream = null;
        outputStream = null;
        socket = null;
    }

    private synchronized SocketConnection openSocket() {
        if (socket == null) {
            try {
                // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions. If the
                // open fails, the error is logged and socket stays null.
                socket = (SocketConnection)Connector.open("socket://" + host + ":" + port, 3, true);
            }
            catch (Exception e) {
                Log.logException("Socket Err", e);
            }
        }
        return socket;
    }

    /**
     * Sends GET when there is no body and POST with a Content-Length header when there is one.
     * Caller headers are added as raw lines, and an empty line ends the header block before the
     * body is written.
     */
    private static void writeRequest(OutputStream outputStream, String host, String requestUrl, String[] headers, byte[] data) throws IOException {
        StringBuffer builder = new StringBuffer();
        if (data == null) {
            builder.append("GET ");
        } else {
            builder.append("POST ");
        }
        builder.append(requestUrl);
        builder.append(" HTTP/1.1\r\n");
        builder.append("Host: ");
        builder.append(host);
        builder.append("\r\n");
        if (data != null) {
            builder.append("Content-Length: ");
            builder.append(String.valueOf(data.length));
            builder.append("\r\n");
        }
        if (headers != null) {
            for (int i = 0; i < headers.length; ++i) {
                builder.append(headers[i]);
                builder.append("\r\n");
            }
        }
        builder.append("User-agent: trailmap\r\n");
        builder.append("Accept: text/html, image/png, image/jpeg, image/gif, */*;q=0.1\r\n");
        builder.append("Connection: keep-alive\r\n");
        builder.append("FeedbackUrl: ");
        builder.append(requestUrl);
        builder.append("\r\n");
        builder.append("\r\n");
        outputStream.write(builder.toString().getBytes());
        if (data != null) {
            outputStream.write(data);
        }
        outputStream.flush();
    }

    /**
     * Reads one byte at a time and drops every CR. A line ends only at CRLF: a bare LF is dropped
     * and reading goes on. At end of stream, whatever was collected is returned, possibly empty.
     * After about a thousand bytes without CRLF it throws InterruptedException, which fetch does
     * not retry.
     */
    private static String readLine(InputStream stream) throws IOException, InterruptedException {
        StringBuffer buffer = new StringBuffer();
        char prev = 32;
        int c;
        int safeguard = 1000;
        while ((c = stream.read()) >= 0) {
            char ch = (char)c;
            if (ch == '\n') {
                if (prev == '\r') {
                    break;
                }
            } else if (ch != '\r') {
                buffer.append(ch);
            }
            prev = ch;
            if (safeguard-- < 0) {
                throw new InterruptedException();
            }
        }
        return buffer.toString();
    }

    /**
     * Header lines are stored by name with trimmed values until an empty line, which readLine also
     * returns at end of stream.
     */
    private PropertyMap readResponse(InputStream inputStream) throws Exception {
        PropertyMap result = new PropertyMap();
        String firstLine = readLine(inputStream);
        int version = 0;
        if (firstLine.startsWith("HTTP/1.1")) {
            version = 11;
        } else if (firstLine.startsWith("HTTP/1.0")) {
            version = 10;
        }
        if (version == 0) {
            throw new Exception(new StringBuffer().append("Response does not start with HTTP/1.X: ").append(firstLine).append(" EE:").append(errorLog).toString());
        }
        // The code and text are taken at fixed positions. Example: "HTTP/1.1 404 Not Found" gives
        // 404 from characters 9–11 and "Not Found" from character 13 on.
        int statusCode = Integer.valueOf(firstLine.substring(9, 12));
        String statusText = firstLine.substring(13);
        result.put("responsecode", String.valueOf(statusCode));
        result.put("responseinfo", statusText);
        result.put("httpversion", String.valueOf(version));
        String line;
        while ((line = readLine(inputStream)) != null) {
            if (line.length() == 0) {
                break;
            }
            int separatorIdx = line.indexOf(":");
            String headerName = line.substring(0, separatorIdx);
            String headerValue = line.substring(separatorIdx + 1).trim();
            result.put(headerName, headerValue);
        }
        return result;
    }

    /**
     * Rethrows a throwable without requiring it to be declared
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
