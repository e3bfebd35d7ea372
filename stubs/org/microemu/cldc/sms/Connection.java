// Stand-in for the phone's SMS service (JSR-120 "sms:" connections): MicroEmulator opens scheme
// "sms:" through the class org.microemu.cldc.sms.Connection, and microemu-jsr-120's own one does
// nothing. This one carries messages between MIDlets on this machine through a spool folder per
// number and port: ${standin.sms.dir}/<number>/<port>/ (default java.io.tmpdir/standin-sms). The
// phone's own number is the system property standin.sms.number (default +4300000001); a server
// connection "sms://:port" receives what is sent to that number and port.
// Must come before microemu-jsr-120 on the emulator's classpath.
package org.microemu.cldc.sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Carries SMS between MIDlets on one machine through spool folders. Send writes each message to a
 * temporary file under the target number and port, then renames it to .msg, so a reader never sees
 * a half-written file. On a server connection, receive checks its own inbox every 200 ms and
 * claims a file by renaming it. An optional watcher thread checks every 250 ms and notifies the
 * listener once for each waiting file name. A static set lets each server port have one open
 * connection at a time.
 */
public class Connection implements MessageConnection, ConnectionImplementation {

    private static int sequence;
    /** server ports open in this phone: as on a phone, a port has one connection at a time */
    private static final Set openPorts = new HashSet();

    /** null for a client connection */
    private String serverPort;
    /** address of a client connection, "sms://+number[:port]" */
    private String clientAddress;
    private File inbox;
    private volatile boolean closed;
    private volatile MessageListener listener;
    private Thread watcher;
    private final Set notified = new HashSet();

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return open(name);
    }

    javax.microedition.io.Connection open(String name) throws IOException {
        String url = name.startsWith("sms:") ? name : "sms:" + name;
        if (!url.startsWith("sms://")) {
            throw new IllegalArgumentException("Invalid SMS URL " + name);
        }
        String[] hostPort = splitAddress(url);
        if (hostPort[0].length() == 0) {
            if (hostPort[1] == null) {
                throw new IllegalArgumentException("Server connection needs a port: " + name);
            }
            synchronized (openPorts) {
                if (!openPorts.add(hostPort[1])) {
                    throw new IOException("SMS port " + hostPort[1] + " already in use");
                }
            }
            serverPort = hostPort[1];
            inbox = spool(ownNumber(), serverPort);
            inbox.mkdirs();
        } else {
            clientAddress = url;
        }
        return this;
    }

    static String ownNumber() {
        return normalize(System.getProperty("standin.sms.number", "+4300000001"));
    }

    static File spool(String number, String port) {
        File base = new File(System.getProperty("standin.sms.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin-sms").getPath()));
        return new File(new File(base, normalize(number)), port == null ? "inbox" : port);
    }

    /** keeps a leading '+' and the digits; the international prefix "00" is the '+' */
    static String normalize(String number) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        if (sb.length() == 0 || sb.toString().equals("+")) {
            throw new IllegalArgumentException("Invalid phone number \"" + number + "\"");
        }
        return sb.length() > 2 && sb.charAt(0) == '0' && sb.charAt(1) == '0' ? "+" + sb.substring(2) : sb.toString();
    }

    /** "sms://+123:7500" gives {"+123", "7500"}; a missing port gives null */
    static String[] splitAddress(String address) {
        String rest = address.substring("sms://".length());
        int colon = rest.indexOf(':');
        if (colon < 0) {
            return new String[] {rest, null};
        }
        return new String[] {rest.substring(0, colon), rest.substring(colon + 1)};
    }

    public Message newMessage(String type) {
        return newMessage(type, clientAddress);
    }

    public Message newMessage(String type, String address) {
        if (TEXT_MESSAGE.equals(type)) {
            return new Text(address, null);
        }
        if (BINARY_MESSAGE.equals(type)) {
            return new Binary(address, null);
        }
        throw new IllegalArgumentException("Unknown message type " + type);
    }

    /**
     * Text length is counted at 160 characters for one segment and 153 per segment beyond that,
     * whatever the characters are. JSR-120 counts messages with characters outside the GSM 7-bit
     * alphabet in UCS-2 segments of 70 or 67. Example: 200 characters give (200 + 152) / 153 = 2
     * segments, 459 give 3, and 460 or more give 0, meaning too long.
     */
    public int numberOfSegments(Message msg) {
        int length;
        int single;
        int part;
        if (msg instanceof Binary) {
            byte[] data = ((Binary) msg).getPayloadData();
            length = data == null ? 0 : data.length;
            single = 133;
            part = 128;
        } else {
            String text = ((Text) msg).getPayloadText();
            length = text == null ? 0 : text.length();
            single = 160;
            part = 153;
        }
        int segments = length <= single ? 1 : (length + part - 1) / part;
        return segments > 3 ? 0 : segments;
    }

    public void send(Message msg) throws IOException, InterruptedIOException {
        checkOpen();
        if (msg == null) {
            throw new NullPointerException("message");
        }
        String address = msg.getAddress();
        if (address == null || !address.startsWith("sms://")) {
            throw new IllegalArgumentException("Invalid address " + address);
        }
        if (numberOfSegments(msg) == 0) {
            throw new IOException("Message too long");
        }
        String[] target = splitAddress(address);
        File dir = spool(target[0], target[1]);
        dir.mkdirs();
        String from = "sms://" + ownNumber() + (serverPort != null ? ":" + serverPort : "");
        String id;
        synchronized (Connection.class) {
            id = System.currentTimeMillis() + "-" + (++sequence) + "-" + Integer.toHexString(System.identityHashCode(this));
        }
        File tmp = new File(dir, id + ".tmp");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
        try {
            out.writeUTF(from);
            out.writeLong(System.currentTimeMillis());
            if (msg instanceof Binary) {
                byte[] data = ((Binary) msg).getPayloadData();
                out.writeUTF(BINARY_MESSAGE);
                out.writeInt(data == null ? 0 : data.length);
                if (data != null) {
                    out.write(data);
                }
            } else {
                String text = ((Text) msg).getPayloadText();
                out.writeUTF(TEXT_MESSAGE);
                out.writeUTF(text == null ? "" : text);
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(new File(dir, id + ".msg"))) {
            tmp.delete();
            throw new IOException("Could not deliver to " + dir);
        }
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("Connection closed");
        }
    }

    /** Message files waiting in the inbox, oldest first. */
    private String[] waiting() {
        String[] names = inbox.list();
        if (names == null) {
            return new String[0];
        }
        int n = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".msg")) {
                names[n++] = names[i];
            }
        }
        String[] result = new String[n];
        System.arraycopy(names, 0, result, 0, n);
        Arrays.sort(result);
        return result;
    }

    public Message receive() throws IOException, InterruptedIOException {
        checkOpen();
        if (serverPort == null) {
            throw new IOException("receive on a client connection");
        }
        while (true) {
            String[] names = waiting();
            for (int i = 0; i < names.length; i++) {
                File file = new File(inbox, names[i]);
                File taken = new File(inbox, names[i] + "." + Integer.toHexString(System.identityHashCode(this)) + ".taken");
                // the rename claims the message, so each one is received once
                if (file.renameTo(taken)) {
                    try {
                        return read(taken);
                    } finally {
                        taken.delete();
                        synchronized (notified) {
                            notified.remove(names[i]);
                        }
                    }
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new InterruptedIOException("receive interrupted");
            }
            // Closing the connection during a blocked receive ends it here with a plain
            // IOException, whereas JSR-120 specifies InterruptedIOException when the connection is
            // closed during receive.
            checkOpen();
        }
    }

    private static Message read(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            String from = in.readUTF();
            long time = in.readLong();
            String type = in.readUTF();
            Message msg;
            if (BINARY_MESSAGE.equals(type)) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                msg = new Binary(from, new Date(time));
                ((Binary) msg).setPayloadData(data);
            } else {
                msg = new Text(from, new Date(time));
                ((Text) msg).setPayloadText(in.readUTF());
            }
            return msg;
        } finally {
            in.close();
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        checkOpen();
        if (serverPort == null) {
            throw new IOException("listener on a client connection");
        }
        listener = l;
        synchronized (this) {
            if (l != null && watcher == null) {
                watcher = new Thread("sms-listener :" + serverPort) {
                    public void run() {
                        watch();
                    }
                };
                watcher.setDaemon(true);
                watcher.start();
            }
        }
    }

    /** Tells the listener once about each waiting message; it then calls receive. */
    private void watch() {
        while (!closed) {
            MessageListener l = listener;
            if (l != null) {
                String[] names = waiting();
                for (int i = 0; i < names.length && !closed; i++) {
                    boolean isNew;
                    synchronized (notified) {
                        isNew = notified.add(names[i]);
                    }
                    if (isNew) {
                        try {
                            l.notifyIncomingMessage(this);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        if (serverPort != null && !closed) {
            synchronized (openPorts) {
                openPorts.remove(serverPort);
            }
        }
        closed = true;
        listener = null;
        synchronized (this) {
            if (watcher != null) {
                watcher.interrupt();
                watcher = null;
            }
        }
    }

    /** Address and time, shared by both kinds of message. */
    private abstract static class Base implements Message {
        private String address;
        private final Date timestamp;

        Base(String address, Date timestamp) {
            this.address = address;
            this.timestamp = timestamp;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }

    private static class Text extends Base implements TextMessage {
        private String text;

        Text(String address, Date timestamp) {
            super(address, timestamp);
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    private static class Binary extends Base implements BinaryMessage {
        private byte[] data;

        Binary(String address, Date timestamp) {
            super(address, timestamp);
        }

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }

    /**
     * Command line side of the spool, for runs and tests:
     * send sms://+NUMBER:PORT TEXT  (as the phone standin.sms.number)
     * take NUMBER PORT             (prints and removes the messages waiting there; binary as hex)
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 3 && args[0].equals("send")) {
            Connection c = (Connection) new Connection().open(args[1]);
            TextMessage m = (TextMessage) c.newMessage(TEXT_MESSAGE);
            m.setPayloadText(args[2]);
            c.send(m);
            c.close();
        } else if (args.length == 3 && args[0].equals("take")) {
            System.setProperty("standin.sms.number", args[1]);
            Connection c = (Connection) new Connection().open("sms://:" + args[2]);
            while (c.waiting().length > 0) {
                Message m = c.receive();
                if (m instanceof TextMessage) {
                    System.out.println(m.getAddress() + " text " + ((TextMessage) m).getPayloadText());
                } else {
                    byte[] d = ((BinaryMessage) m).getPayloadData();
                    StringBuffer hex = new StringBuffer();
                    for (int i = 0; i < d.length; i++) {
                        hex.append(Integer.toHexString((d[i] & 0xFF) | 0x100).substring(1));
                    }
                    System.out.println(m.getAddress() + " binary " + hex);
                }
            }
            c.close();
        } else {
            System.err.println("usage: send sms://+NUMBER:PORT TEXT | take NUMBER PORT");
            System.exit(2);
        }
    }
}
