/*
 * Receives and sends navigation messages over the wireless messaging API, with an HTTP POST path
 * for address-based messages. The constructor records itself as the static instance, register
 * claims the SMS port in the push registry and opens a connection with this object as listener,
 * and notifyIncomingMessage turns each arriving message into an NmsMessage or raw bytes for the
 * subclass's handleMessage or handleBinary. The SMS send methods use the connection that register
 * opens, so register must run first; closeConnection and clearInstance tear the shared state down.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public abstract class SmsGateway implements MessageListener {

    /**
     * Port used when the constructor receives null.
     */
    private String defaultPort = "7500";
    private String port;
    private javax.wireless.messaging.MessageConnection connection;
    /**
     * Last constructed gateway; the static close and lookup methods act on it.
     */
    private static SmsGateway instance;
    private NavContext midlet;
    private Vector pending = null;

    public SmsGateway(String port, NavContext midlet) {
        this.midlet = midlet;
        this.port = (port != null) ? port : defaultPort;
        instance = this;
    }

    /**
     * register incoming port
     *
     * @throws Exception
     */
    public final void register() throws Exception {
        final String sport = port;
        final NavContext ma = midlet;

        if (ma instanceof MIDlet) {
            String[] connections = PushRegistry.listConnections(false);
            if (connections == null || connections.length == 0) {
                String str = "sms://:" + sport;

                try {
                    PushRegistry.registerConnection(str, ma.getClass().getName(), "*");
                } catch (Throwable t) {
                    throw new Exception("NMS" + t.toString());
                }
            }
        }
        openConnection();
    }

    /**
     * Detaches the listener, closes and clears the connection so the next openConnection opens a
     * fresh one; errors are only logged.
     */
    public static void closeConnection() {
        try {
            if (instance != null) {
                if (instance.connection != null) {
                    instance.connection.setMessageListener(null);
                    instance.connection.close();
                    instance.connection = null;
                }
            }
        } catch (Exception e) {
            Log.writeLog("nms " + e);
        }
    }

    /**
     * Removes every push registration of this suite, not only the SMS port.
     */
    public static void unregisterAll() {
        String[] connections = PushRegistry.listConnections(false);
        int i;

        if (connections != null) {
            for (i = 0; i < connections.length; i++) {
                PushRegistry.unregisterConnection(connections[i]);
            }
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    public static SmsGateway getInstance() {
        return instance;
    }

    /**
     * Open a listener on the designated port.
     */
    private boolean openConnection() throws Exception {
        MessageConnection localconnection = null;
        try {
            if (connection == null) {
                // Attempt to open an existing connection.
                String sConnections[] = PushRegistry.listConnections(true);
                if (sConnections != null) {
                    for (int i = 0; i < sConnections.length; i++) {
                        if (sConnections[i] != null) {
                            if (sConnections[i].indexOf(port) != -1) {
                                connection = (MessageConnection) Connector.open(sConnections[i]);
                                connection.setMessageListener(this);
                                return true;
                            }
                        }
                    }
                }

                sConnections = PushRegistry.listConnections(false);
                if (sConnections != null) {
                    for (int i = 0; i < sConnections.length; i++) {
                        if (sConnections[i] != null) {
                            if (sConnections[i].indexOf(port) != -1) {
                                try {
                                    connection = (MessageConnection) Connector.open(sConnections[i]);
                                } catch (IOException ioe) {
                                    // If opening the registered connection fails, it is registered
                                    // again for the MIDlet that owns it and opened once more.
                                    String midlet = PushRegistry.getMIDlet(sConnections[i]);
                                    PushRegistry.registerConnection(sConnections[i], midlet, "*");
                                    connection = (MessageConnection) Connector.open(sConnections[i]);
                                }
                                connection.setMessageListener(this);
                                return false;
                            }
                        }

                    }
                }

                connection = (MessageConnection) Connector.open("sms://:" + port);
                if (connection != null) {
                    connection.setMessageListener(this);
                    return false;
                }
            }
        } catch (Exception e) {
            Log.logError("Listen error! " + e);
            throw e;
        }
        return false;
    }

    /**
     * Receives one message per notification. Binary payloads are decoded with the platform charset
     * and parsed like text only if they contain "msg", otherwise passed raw to handleBinary.
     * Messages that parse to null are dropped; exceptions are logged and shown.
     */
    public void notifyIncomingMessage(MessageConnection connection) {
        try {
            Message msg = connection.receive();
            if (msg instanceof TextMessage) {
                TextMessage textMsg = (TextMessage) msg;

                String address = textMsg.getAddress();
                String text = textMsg.getPayloadText();
                if (address != null) {
                    address = address.toLowerCase().trim();
                    if (address.startsWith("sms://")) {
                        int index = address.indexOf(":" + port);
                        if (index == -1) {
                            address = address.substring(6);
                        } else {
                            address = address.substring(6, index);
                        }
                    }
                }

                NmsMessage nmsmsg = NmsMessage.parse(text, address);
                if (nmsmsg != null) {
                    handleMessage(nmsmsg);
                }
            }
            if (msg instanceof BinaryMessage) {
                BinaryMessage binMsg = (BinaryMessage) msg;
                String address = binMsg.getAddress();
                byte[] data = binMsg.getPayloadData();

                String text = new String(data);
                if (text.indexOf("msg") == -1) {
                    handleBinary(data);
                } else {
                    if (address != null) {
                        address = address.toLowerCase().trim();
                        if (address.startsWith("sms://")) {
                            int index = address.indexOf(":" + port);
                            if (index == -1) {
                                address = address.substring(6);
                            } else {
                                address = address.substring(6, index);
                            }
                        }
                    }

                    NmsMessage nmsmsg = NmsMessage.parse(text, address);
                    if (nmsmsg != null) {
                        handleMessage(nmsmsg);
                    }
                }
            }
        } catch (Exception ioe) {
            Log.logAndShowException("notifyIncomingMessage: ", ioe);
        }
    }

    /**
     * A bare number gets the scheme and this port. Data is sent only when shorter than 160 bytes;
     * the return is 160 minus the length, e.g. 150 bytes return 10 and 170 return -10 without
     * sending.
     */
    public final int sendBinary(byte[] data, String num) throws IOException {
        if (!num.startsWith("sms")) {
            num = "sms://" + num + ":" + port;
        }

        BinaryMessage textmessage = (BinaryMessage) connection.newMessage(
                MessageConnection.BINARY_MESSAGE, num);

        if (160 > data.length) {
            textmessage.setPayloadData(data);
            connection.send(textmessage);
        }
        return 160 - data.length;
    }

    /**
     * Same length rule as sendBinary, counted in characters; numeric targets are addressed at this
     * port, others without one.
     */
    public final int sendText(String msg, String num, boolean isNumeric) throws IOException {
        if (!num.startsWith("sms")) {
            if (isNumeric) {
                num = "sms://" + num + ":" + port;
            } else {
                num = "sms://" + num;
            }
        }

        if (160 > msg.length()) {
            TextMessage textmessage = (TextMessage) connection.newMessage(
                    MessageConnection.TEXT_MESSAGE, num);
            textmessage.setPayloadText(msg);
            connection.send(textmessage);

        }
        return 160 - msg.length();
    }

    /**
     * Messages not marked read go out as SMS text, pending ones without the port; read messages
     * are POSTed to their address with the message fields as request headers. Returns the SMS
     * length margin, or 0 for HTTP and for a null address.
     */
    public final int sendMessage(NmsMessage msg) throws IOException {
        String send = msg.getAddress();
        if (send != null) {
            if (!msg.isRead()) {
                if (msg.isPending()) {
                    return sendText(msg.serialize(false, true), send, false);
                } else {
                    return sendText(msg.serialize(false, true), send, true);
                }
            } else {
                HttpConnection c = null;
                InputStream is = null;
                try {
                    String url = send;
                    url = url.trim();
                    if (!url.toLowerCase().startsWith("http")) {
                        url = "http://" + url;
                    }
                    c = (HttpConnection) Connector.open(url);

                    c.setRequestMethod(HttpConnection.POST);
                    c.setRequestProperty("NMS", "Ape@map");
                    // The array is read as name, value pairs, so it must have even length.
                    String fields[] = msg.toFieldArray();
                    int i;
                    for (i = 0; i < fields.length; i += 2) {
                        c.setRequestProperty(fields[i], fields[i + 1]);
                    }

                    is = c.openInputStream();

                    int rc = c.getResponseCode();
                    // Any status other than 200 fails the send with an IOException.
                    if (rc != HttpConnection.HTTP_OK) {
                        throw new IOException("HTTP response code: " + rc);
                    }

                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("Not an HTTP URL");
                } finally {
                    // Stream and connection are closed on success and failure alike.
                    if (is != null) {
                        is.close();
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Called for each parsed navigation message; the boolean result is not used here.
     */
    public abstract boolean handleMessage(NmsMessage msg);

    /**
     * Called with the raw payload of each binary message that does not contain "msg".
     */
    public abstract boolean handleBinary(byte[] b);
}
