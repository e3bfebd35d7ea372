/*
 * Abstract SMS listener on a port, "7500" by default. On a MIDlet, the constructor registers an
 * sms push connection when none is registered; it then opens the connection and publishes itself
 * as the static instance. Incoming binary messages are routed by their leading short to onMessage
 * as NMS messages or to onBinaryMessage as raw payloads. Outgoing NMS messages go by HTTP POST,
 * text SMS or binary SMS depending on their flags, and every SMS send checks against a 160-unit
 * limit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import fendelor.apps.navBrowser.NavBrowser;

public abstract class SmsHandler implements MessageListener {
    public MessageConnection connection;

    private String defaultPort;

    private String port;

    private NavBrowser browser;

    public static SmsHandler instance;

    public SmsHandler(String listenerPort, NavBrowser dBrowser) {
        this.defaultPort = "7500";
        try {
            this.browser = dBrowser;
            this.port = (listenerPort == null) ? this.defaultPort : listenerPort;
            String t = this.port;
            NavBrowser midlet = this.browser;
            if (midlet instanceof MIDlet) {
                String[] reg = PushRegistry.listConnections(false);
                // Registration only happens when no push connection is registered at all, so an
                // existing entry for any port also prevents it.
                if (reg == null || reg.length == 0) {
                    String con = "sms://:" + t;
                    try {
                        PushRegistry.registerConnection(con, midlet.getClass().getName(), "*");
                    } catch (Exception ex) {
                        // Registration errors are rewrapped with an "NMS" prefix and rethrown
                        // unchecked by the outer catch.
                        throw new Exception("NMS" + ex.toString());
                    }
                }
            }
            openConnection();
            instance = this;
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    public final boolean openConnection() {
        try {
            if (this.connection == null) {
                String[] reg = PushRegistry.listConnections(true);
                int i;
                if (reg != null) {
                    for (i = 0; i < reg.length; i++) {
                        if (reg[i] != null &&
                                reg[i].indexOf(this.port) != -1) {
                            this.connection = (MessageConnection)Connector.open(reg[i]);
                            this.connection.setMessageListener(this);
                            return true;
                        }
                    }
                }
                reg = PushRegistry.listConnections(false);
                if (reg != null) {
                    for (i = 0; i < reg.length; i++) {
                        if (reg[i] != null &&
                                reg[i].indexOf(this.port) != -1) {
                            this.connection = (MessageConnection)Connector.open(reg[i]);
                            this.connection.setMessageListener(this);
                            return false;
                        }
                    }
                }
                this.connection = (MessageConnection)Connector.open(
                        "sms://:" + this.port);
                this.connection.setMessageListener(this);
            }
            return false;
        } catch (Exception ex) {
            // Failures are logged and rethrown unchecked, so a constructor call that reaches this
            // fails as well.
            Log.logError("listen error!");
            throw sneakyThrow(ex);
        }
    }

    public void notifyIncomingMessage(MessageConnection mc) {
        try {
            byte[] payload;
            String address;
            Message m = mc.receive();
            // Text messages are dropped. The first short of a binary payload decides between an
            // NMS message and raw data, and any exception is logged and shown instead of thrown.
            if (m instanceof BinaryMessage) {
                payload = ((BinaryMessage)m).getPayloadData();
                address = ((BinaryMessage)m).getAddress();
            } else {
                return;
            }
            short mode = NmsStore.readShortAt(0, payload);
            if (NmsMessage.isValidFlags(mode)) {
                onMessage(new NmsMessage(payload, address));
            } else {
                onBinaryMessage(payload);
            }
        } catch (Exception ex) {
            Log.logAndShowException("notifyIncomingMessage: ", ex);
        }
    }

    /** The handler made last, or null while NMS is off. */
    public static SmsHandler getInstance() {
        return instance;
    }

    /**
     * Stops listening: the listener is cleared before the connection closes, and a later
     * openConnection opens a fresh one. Errors are only logged.
     */
    public final void closeConnection() {
        try {
            if (this.connection != null) {
                this.connection.setMessageListener(null);
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception ex) {
            Log.writeLog("nms " + ex);
        }
    }

    /**
     * Sends plain text. Numeric recipients get ":"+port appended; others are addressed without a
     * port. Like the other sends, 160 characters or more are not sent and give zero or less.
     */
    public final int sendText(String text, String address, boolean isNumeric) {
        try {
            if (!address.startsWith("sms"))
                address = isNumeric ? "sms://" + address + ":" + this.port : "sms://" + address;
            int stringMaxLength = 160;
            if (stringMaxLength > text.length()) {
                TextMessage textmessage = (TextMessage)this.connection.newMessage("text", address);
                textmessage.setPayloadText(text);
                this.connection.send(textmessage);
            }
            return stringMaxLength - text.length();
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public final int sendBinary(byte[] payload, String address) {
        try {
            // Unlike sendText, any address without an sms prefix gets the port appended. Returns
            // 160 minus the payload length; 160 bytes or more are not sent, and for example 170
            // bytes returns -10.
            if (!address.startsWith("sms"))
                address = "sms://" + address + ":" + this.port;
            BinaryMessage textmessage = (BinaryMessage)this.connection.newMessage("binary", address);
            int stringMaxLength = 160;
            if (stringMaxLength > payload.length) {
                textmessage.setPayloadData(payload);
                this.connection.send(textmessage);
            }
            return stringMaxLength - payload.length;
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public final int sendMessage(NmsMessage msg) {
        try {
            String address = msg.getAddress();
            // With flag16 the message goes by HTTP POST and returns 0. Otherwise flag8 sends
            // toText as a text SMS with no port, and every other message is encoded and sent
            // through sendBinary.
            if (msg.isFlag16()) {
                HttpConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpConnection)Connector.open("http://" + address);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("NMS", "Ape@map");
                    String[][] table = msg.toTable();
                    for (int i = 0; i < table.length; i++)
                        conn.setRequestProperty(table[i][0], table[i][1]);
                    is = conn.openInputStream();
                    int status = conn.getResponseCode();
                    // Any status other than 200 is an error. The finally block closes the stream
                    // and the connection on every path, including failures.
                    if (status != 200)
                        throw new IOException("HTTP response code: " + status);
                } catch (ClassCastException e) {
                    // A connection that is not an HttpConnection fails the cast, which is reported
                    // as IllegalArgumentException.
                    throw new IllegalArgumentException("Not an HTTP URL");
                } finally {
                    if (is != null)
                        is.close();
                    if (conn != null)
                        conn.close();
                }
                return 0;
            }
            if (msg.isFlag8()) {
                address = "sms://" + address;
                TextMessage textmessage = (TextMessage)this.connection.newMessage("text", address);
                String maptext = msg.toText();
                int stringMaxLength = 160;
                if (stringMaxLength > maptext.length()) {
                    textmessage.setPayloadText(maptext);
                    this.connection.send(textmessage);
                }
                return stringMaxLength - maptext.length();
            }
            byte[] payload = msg.encode();
            return sendBinary(payload, address);
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    public abstract void onMessage(NmsMessage message);

    public abstract void onBinaryMessage(byte[] payload);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
