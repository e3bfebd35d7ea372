/*
 * Models one NMS message: a flag word, subject, name, address, text, position or route, and
 * template lines, with conversions to a key=value text form, a binary form, an HTTP header table
 * and a plain SMS text. The text form is what save writes to one UTF-8 file per message in the
 * "nms" folder and what loadMatching and parse read back; the binary form is written by encode and
 * read by the DataInputStream constructor for store records and binary SMS. Flag setters write the
 * change back at once, to the file when the message has a path, or to its store record in setFlag.
 * Static state shared by all messages holds the folder, the contact list used by resolveName (read
 * from the phone book or the encoded "list.txt") and the suppressSave marker raised by each file
 * write. send hands the message to the SMS gateway if one exists, otherwise to the SMS handler.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class NmsMessage {
    public static String[] transportNames = new String[]{"NMS", "HTTP", "SMS"};
    /**
     * Type choices of the message forms, in the order of the flag checks: NMS (1), SMS text (8),
     * HTTP (16) and position request (4).
     */
    public static String[] typeNames = new String[]{"NMS", "SMS", "HTTP", "Positionsanfrage"};
    /**
     * Set in the static block to '=', ';' and newline; serialize writes with them and the string
     * constructor and extractValue split on them, so changing one changes the file format in both
     * directions.
     */
    private static char keyValueSeparator;
    private static char fieldSeparator;
    private static char lineSeparator;
    protected String name;
    protected String address;
    private String message;
    /**
     * Joined with ',' under the "ch" key in the text form and written as one UTF string each in
     * the binary form; getLines and setLines expose the same array.
     */
    protected String[] channels;
    private Coordinate location;
    /**
     * URL of the message's text file, set once the file is created by save or read by
     * loadMatching; the file-writing setters do nothing to disk while it is null.
     */
    private String filePath;
    /**
     * Bit word as the accessors test it: 1 enabled, 2 read, 4 pending, 64 locked, 128 archived,
     * 256 priority, 512 silent, 8, 16 and 32 as their own methods tell.
     */
    private int flags = 1;
    private String subject;
    /**
     * Cached by getRoute; setPosition drops it and setRoute sets the position from its first
     * point.
     */
    private Track route;
    /** The message's record in "NMS_STORE"; its id stays -1 until the message is stored. */
    private final NmsStore store = new NmsStore(this);
    /**
     * Raised by save and deleteFile and cleared by consumeSuppressSave, which reports it once.
     */
    private static boolean suppressSave;
    /**
     * Folder URL from the "nms" translation, looked up on first use and kept until clearCache.
     */
    private static String folder;
    /**
     * Set by save when it creates a file for a message without bit 256; only the static block sets
     * it false.
     */
    public static boolean newFileCreated;
    /**
     * KeyValue pairs of contact name (key) and phone number (value) that resolveName matches
     * addresses against; null until loaded.
     */
    private static Vector addressList;
    /**
     * Checked between contacts by loadAddressBook; cancelImport sets it and each import clears it
     * before starting.
     */
    private static boolean importCancelled;
    /**
     * loadAddressBook reads nothing while this is false and returns the current list as it is,
     * null if none.
     */
    private static boolean contactsEnabled;

    /**
     * Bit 256 is added to the given type when the position is missing or undefined. A new message
     * has no file path yet, so the save branch writes nothing, and any exception there is
     * swallowed.
     */
    public NmsMessage(int type, String name, String address, String msg, Coordinate loc) {
        this.flags = type;
        this.name = name;
        this.address = address;
        this.message = msg;
        this.location = loc;
        if (loc == null || !loc.isDefined()) {
            this.flags |= 256;
            try {
                if (this.hasFilePath()) {
                    this.save();
                }
            } catch (Exception exc) {
                // ignored
            }
        }
    }

    /**
     * Parses "key=value;" fields as written by serialize(). Each token is checked against every
     * key by prefix; tokens without '=' are skipped. Since ';' ends a field, a value containing
     * ';' is cut there, except msg: it is written last, so its text runs to the last ';'. Without
     * a "t" field the flags keep their default 1.
     */
    public NmsMessage(String data) {
        // The tokenizer's position is used below to find where the msg value starts in the raw
        // data.
        Tokenizer tokenizer = new Tokenizer(data, "" + fieldSeparator);
        while (tokenizer.hasMoreTokens()) {
            String key = tokenizer.nextToken();
            // With extend, serialize puts a newline after each ';', so every token but the first
            // may begin with one.
            if (key.startsWith(lineSeparator + "")) {
                key = key.substring(1);
            }
            // The value runs from the first '=' to the end of the token.
            String value = NmsMessage.extractValue(key);
            if (value == null) continue;
            // Of the keys serialize writes (t, loc, name, adr, ch, msg), only "t" starts with 't'.
            if (key.startsWith("t")) {
                // A value that is not a short throws NumberFormatException out of the constructor.
                this.flags = Short.parseShort(value);
            }
            if (key.startsWith("loc")) {
                this.location = new Coordinate(value);
            }
            if (key.startsWith("name")) {
                this.name = value;
            }
            if (key.startsWith("adr")) {
                this.address = value;
            }
            if (key.startsWith("msg")) {
                // The message is cut from the raw data, not taken from the token, so any ';'
                // inside it survives up to the last ';' of the data; start is the character after
                // this token's '='.
                int start = tokenizer.getPosition() - key.length() + key.indexOf(keyValueSeparator) + 1;
                int end = data.lastIndexOf(fieldSeparator);
                // If the last ';' lies before start (the message had no closing ';'), the message
                // runs to the end of the data.
                this.message = data.substring(start, end < start ? data.length() : end);
                // msg is written last, so parsing stops here and any later field is ignored.
                break;
            }
            if (!key.startsWith("ch")) continue;
            // Splits the comma-joined value written by serialize back into lines.
            this.channels = PathUtil.split(value, ',', '\n');
        }
    }

    /**
     * A message of the record form, as the message forms build it. The position is the route's
     * first point; lines are the distress template texts.
     */
    public NmsMessage(String address, String subject, String message, Track route, short flags, String[] lines) {
        this.address = address;
        this.subject = subject;
        this.message = message;
        this.flags = flags;
        this.channels = lines;
        // Called last because it also sets the position: the route's first point, or null for a
        // null or empty route.
        this.setRoute(route);
    }

    /** A message read from its "NMS_STORE" record; later changes are written back there. */
    public NmsMessage(byte[] record, int recordId) throws IOException {
        // The record is decoded first and the id attached after, so later flag changes overwrite
        // this record instead of adding one.
        this(new DataInputStream(new ByteArrayInputStream(record)));
        NmsStore.setRecordId(this.store, recordId);
    }

    /**
     * A message received as binary SMS. The sender ("sms://+43123:7500") becomes the address,
     * without scheme and port, so a reply goes back to it.
     */
    public NmsMessage(byte[] payload, String sender) throws IOException {
        this(new DataInputStream(new ByteArrayInputStream(payload)));
        if (sender != null) {
            String from = sender.trim();
            if (from.startsWith("sms://")) {
                from = from.substring(6);
            }
            int port = from.indexOf(':');
            this.address = port == -1 ? from : from.substring(0, port);
        }
    }

    /**
     * Reads one message in the form encode() writes, so messages written back to back (the NMS
     * backup file) are read one by one. The end of the stream throws EOFException.
     */
    public NmsMessage(DataInputStream in) throws IOException {
        // The read order must match encode field for field, or every later field is misread.
        this.flags = in.readShort();
        this.subject = in.readUTF();
        this.address = in.readUTF();
        this.message = in.readUTF();
        // A nonzero marker byte means two ints follow in millionths of a degree, so 48500000 reads
        // back as 48.5.
        if (in.readByte() != 0) {
            this.location = new Coordinate(in.readInt() / 1000000.0, in.readInt() / 1000000.0, -1.0F);
        }
        // With a count of zero the lines stay null, and getLines then returns an empty array.
        int count = in.readByte();
        if (count > 0) {
            this.channels = new String[count];
            for (int i = 0; i < count; i++) {
                this.channels[i] = in.readUTF();
            }
        }
    }

    public final void setMessage(String msg) {
        this.message = msg;
    }

    /**
     * Never null, which encode and toText rely on.
     */
    public final String getMessage() {
        return this.message == null ? "" : this.message;
    }

    /**
     * Name, address and text are shared; so are the route and the lines array, so changing an
     * element of one message's lines changes the other's. The copy has no file path and its own
     * unstored record, so its setters write nothing until it is saved.
     */
    public final Object copy() {
        NmsMessage copy = new NmsMessage(this.flags, this.name, this.address, this.message, this.location);
        // The constructor marks a copy without position with bit 256; a copy keeps the flags.
        copy.flags = this.flags;
        copy.subject = this.subject;
        copy.route = this.route;
        copy.channels = this.channels;
        return copy;
    }

    /**
     * details adds the name, adr and ch fields; extend puts a newline after every field and keeps
     * newlines inside the text, otherwise newlines in the text become spaces and the result is one
     * line. msg always comes last, which the string constructor relies on. Example: flags 3, no
     * position, details false, extend false and text "Hi\nyou" give "t=3;msg=Hi you;".
     */
    public final String serialize(boolean details, boolean extend) {
        StringBuffer buf = new StringBuffer();
        buf.append("t");
        buf.append(keyValueSeparator);
        buf.append(this.flags);
        buf.append(fieldSeparator);
        if (extend) {
            buf.append(lineSeparator);
        }
        if (this.location != null) {
            buf.append("loc");
            buf.append(keyValueSeparator);
            buf.append(this.location == null ? "Undef." : this.location.toFormattedString(1));
            buf.append(fieldSeparator);
            if (extend) {
                buf.append(lineSeparator);
            }
        }
        if (details) {
            int i;
            if (this.name != null) {
                buf.append("name");
                buf.append(keyValueSeparator);
                buf.append(this.name.trim());
                buf.append(fieldSeparator);
                if (extend) {
                    buf.append(lineSeparator);
                }
            }
            if (this.address != null) {
                buf.append("adr");
                buf.append(keyValueSeparator);
                buf.append(this.address.trim());
                buf.append(fieldSeparator);
                if (extend) {
                    buf.append(lineSeparator);
                }
            }
            if (this.channels != null) {
                buf.append("ch");
                buf.append(keyValueSeparator);
                i = 0;
                // A null line becomes an empty entry so the count survives, and no comma follows
                // the last line.
                while (i < this.channels.length) {
                    if (this.channels[i] != null) {
                        buf.append(this.channels[i].trim());
                    }
                    if (i < this.channels.length - 1) {
                        buf.append(',');
                    }
                    ++i;
                }
                buf.append(fieldSeparator);
                if (extend) {
                    buf.append(lineSeparator);
                }
            }
        }
        if (extend) {
            buf.append("msg");
            buf.append(keyValueSeparator);
            buf.append(this.message.trim());
            buf.append(fieldSeparator);
            buf.append(lineSeparator);
        } else {
            buf.append("msg");
            buf.append(keyValueSeparator);
            buf.append(this.message.replace(lineSeparator, ' ').trim());
            buf.append(fieldSeparator);
        }
        return buf.toString();
    }

    public final Coordinate getLocation() {
        return this.location;
    }

    public final void setLocation(Coordinate location) {
        this.location = location;
    }

    /**
     * Compared without case; only a changed address runs resolveName, which sets the name from the
     * contact list or clears it. The argument must not be null.
     */
    public final void setAddress(String address) {
        if (!address.equalsIgnoreCase(this.address)) {
            this.address = address;
            this.resolveName();
        }
    }

    public final String getAddress() {
        return this.address == null ? "" : this.address;
    }

    /**
     * Falls back to the address, and through getAddress to "" when both are null.
     */
    public final String getName() {
        return this.name == null ? this.getAddress() : this.name;
    }

    /**
     * The full multi-line text form, which save writes as the file's content.
     */
    public final String toString() {
        return this.serialize(true, true);
    }

    /**
     * Three key and value pairs in six fixed slots; slots 2 and 3 stay null without a position.
     */
    public final String[] toFieldArray() {
        String[] entries = new String[6];
        entries[0] = "t";
        entries[1] = "" + this.flags;
        if (this.location != null) {
            entries[2] = "loc";
            entries[3] = this.location == null ? "Undef." : this.location.toFormattedString(3);
        }
        entries[4] = "msg";
        entries[5] = this.message;
        return entries;
    }

    /**
     * The gateway takes precedence when both exist; the result is whatever the chosen sender
     * returns.
     */
    public final int send() throws GpsException, IOException {
        if (SmsGateway.getInstance() != null) {
            return SmsGateway.getInstance().sendMessage(this);
        }
        // The browser's NMS service is the SmsHandler that listens on the port.
        if (SmsHandler.instance != null) {
            return SmsHandler.instance.sendMessage(this);
        }
        throw new GpsException("0074 NMS Sender isn't initialized");
    }

    /**
     * -3 is ~2, so clearing keeps every other bit. Only a message with a file rewrites it, and a
     * failed write is ignored.
     */
    public final void setRead(boolean read) {
        if (read) {
            this.flags |= 2;
        } else {
            this.flags &= -3;
        }
        try {
            if (this.hasFilePath()) {
                this.save();
            }
        } catch (Exception exc) {
            // ignored
        }
    }

    /**
     * -2 is ~1; the same file write-back as setRead follows.
     */
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.flags |= 1;
        } else {
            this.flags &= -2;
        }
        try {
            if (this.hasFilePath()) {
                this.save();
            }
        } catch (Exception exc) {
            // ignored
        }
    }

    public final boolean isEnabled() {
        return (this.flags & 1) != 0;
    }

    public final boolean isRead() {
        return (this.flags & 2) != 0;
    }

    public final boolean isPending() {
        return (this.flags & 4) != 0;
    }

    /**
     * -65 is ~64.
     */
    public final void setLocked(boolean locked) {
        if (locked) {
            this.flags |= 64;
        } else {
            this.flags &= -65;
        }
        try {
            // save raises suppressSave; putting back the earlier value means this write is not
            // reported by consumeSuppressSave.
            boolean wasSuppressing = suppressSave;
            if (this.hasFilePath()) {
                this.save();
            }
            suppressSave = wasSuppressing;
        } catch (Exception exc) {
            // ignored
        }
    }

    public final boolean isLocked() {
        return (this.flags & 64) != 0;
    }

    /**
     * -129 is ~128, so only bit 128 is cleared before the file write-back.
     */
    public final void unarchive(boolean unlocked) {
        this.flags &= -129;
        try {
            if (this.hasFilePath()) {
                this.save();
            }
        } catch (Exception exc) {
            // ignored
        }
    }

    public final boolean isArchived() {
        return (this.flags & 128) != 0;
    }

    public final boolean isPriority() {
        return (this.flags & 256) != 0;
    }

    public final boolean isSilent() {
        return (this.flags & 512) != 0;
    }

    /**
     * -513 is ~512.
     */
    public final void setSilent(boolean silent) {
        if (silent) {
            this.flags |= 512;
        } else {
            this.flags &= -513;
        }
        try {
            if (this.hasFilePath()) {
                this.save();
            }
        } catch (Exception exc) {
            // ignored
        }
    }

    /**
     * Replaces the whole flag word, every state bit included.
     */
    public final void setType(short type) {
        this.flags = type;
    }

    /**
     * The whole flag word cut to a short, the same value getFlags returns.
     */
    public final short getType() {
        return (short) this.flags;
    }

    /**
     * NMS flags use bits 0 to 8 and at least one of them; a leading short with other bits (0x400
     * licence data, 0x200 licence request) is not a message.
     */
    public static boolean isValidFlags(short flags) {
        // Examples: 0x0101 is positive, has no bit above 0x3FF and has low bits, so it is valid;
        // 0x0200 has no bit in 0x1FF and 0x0400 lies above 0x3FF, so both are rejected.
        return flags > 0 && (flags & ~0x3FF) == 0 && (flags & 0x1FF) != 0;
    }

    public final short getFlags() {
        return (short) this.flags;
    }

    public final void setFlags(short flags) {
        this.flags = flags;
    }

    /** Bit 2: read. */
    public final boolean isFlag2() {
        return (this.flags & 2) != 0;
    }

    public final void setFlag2(boolean on) {
        this.setFlag(2, on);
    }

    /** Bit 4: position request, answered with the receiver's position. */
    public final boolean isFlag4() {
        return (this.flags & 4) != 0;
    }

    public final void setFlag4(boolean on) {
        this.setFlag(4, on);
    }

    /** Bit 8: sent as SMS text. */
    public final boolean isFlag8() {
        return (this.flags & 8) != 0;
    }

    /** Bit 16: posted over HTTP to the address. */
    public final boolean isFlag16() {
        return (this.flags & 16) != 0;
    }

    /** Bit 32: an address book entry, not a message. */
    public final boolean isFlag32() {
        return (this.flags & 32) != 0;
    }

    public final void setFlag32(boolean on) {
        this.setFlag(32, on);
    }

    /** Bit 128: a template, kept to be sent later with a position. */
    public final boolean isFlag128() {
        return (this.flags & 128) != 0;
    }

    public final void setFlag128(boolean on) {
        this.setFlag(128, on);
    }

    /** Bit 256: a distress call. */
    public final boolean isFlag256() {
        return (this.flags & 256) != 0;
    }

    public final void setFlag256(boolean on) {
        this.setFlag(256, on);
    }

    /** A stored message writes the change back to its record. */
    private void setFlag(int bit, boolean on) {
        if (on) {
            this.flags |= bit;
        } else {
            this.flags &= ~bit;
        }
        // Only a message that already has a record is written, and to the store, not to its text
        // file.
        if (NmsStore.hasRecordId(this.store)) {
            NmsStore.saveRecord(this.store, this.encode());
        }
    }

    public final String getSubject() {
        return this.subject == null ? "" : this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    /** The template lines of a distress call; never null. */
    public final String[] getLines() {
        return this.channels == null ? new String[0] : this.channels;
    }

    public final void setLines(String[] lines) {
        this.channels = lines;
    }

    public final Coordinate getPosition() {
        return this.location;
    }

    /**
     * Dropping the route makes getRoute build a fresh one-point track at the new position.
     */
    public final void setPosition(Coordinate position) {
        this.location = position;
        this.route = null;
    }

    /**
     * The route given to the message, or a one-point track at its position (null without one).
     */
    public final Track getRoute() {
        // The one-point track is built once and kept, so a later setLocation does not change it.
        if (this.route == null && this.location != null) {
            this.route = new Track(new TrackPoint(this.location, this.subject, null));
        }
        return this.route;
    }

    public final void setRoute(Track route) {
        this.route = route;
        this.location = (route == null || route.getTotalCount() == 0) ? null : route.getPoint(0);
    }

    /**
     * The record and binary SMS form: flags (short), subject, address and message (UTF), a byte
     * 1 with latitude and longitude in millionths of a degree (ints) or a byte 0 without a defined
     * position, then the number of template lines (byte) and the lines (UTF, null as "").
     */
    public final byte[] encode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeShort keeps the low 16 bits of the flags.
            out.writeShort(this.flags);
            out.writeUTF(this.getSubject());
            out.writeUTF(this.getAddress());
            out.writeUTF(this.getMessage());
            if (this.location != null && this.location.isDefined()) {
                out.writeByte(1);
                // Rounds to the nearest millionth: 48.1234567 gives 48123456.7, plus 0.5 is
                // 48123457.2, floored to 48123457.
                out.writeInt((int) Math.floor(this.location.getLatitude() * 1000000.0 + 0.5));
                out.writeInt((int) Math.floor(this.location.getLongitude() * 1000000.0 + 0.5));
            } else {
                out.writeByte(0);
            }
            String[] lines = this.getLines();
            // writeByte keeps only the low 8 bits of the line count.
            out.writeByte(lines.length);
            for (int i = 0; i < lines.length; i++) {
                out.writeUTF(lines[i] == null ? "" : lines[i]);
            }
            out.close();
            return bytes.toByteArray();
        } catch (Throwable t) {
            // Any exception leaves unchecked through rethrow, so encode declares none.
            throw rethrow(t);
        }
    }

    /**
     * Stores the message in "NMS_STORE" (its own record, or a new one) when it fits a binary SMS
     * of 160 bytes, and returns the bytes left; a negative count means too long, nothing stored.
     */
    public final int remainingChars() {
        // Example: a 150-byte encoding returns 10 and is stored; a 170-byte one returns -10 and
        // the record is left as it was.
        byte[] data = this.encode();
        int remaining = 160 - data.length;
        if (remaining >= 0) {
            NmsStore.saveRecord(this.store, data);
        }
        return remaining;
    }

    /** Removes the message's record from "NMS_STORE"; a later store makes a new one. */
    public final void clearSegments() {
        NmsStore.deleteRecord(this.store);
        // With the id back at -1, the next saveRecord adds a new record and setFlag writes
        // nothing.
        NmsStore.setRecordId(this.store, -1);
    }

    /** Header name and value pairs of the HTTP form; the position only when defined. */
    public final String[][] toTable() {
        // Rows come in the order t, loc, subj, msg, so a message without a defined position gives
        // three rows.
        Vector rows = new Vector();
        rows.addElement(new String[]{"t", "" + this.flags});
        if (this.location != null && this.location.isDefined()) {
            rows.addElement(new String[]{"loc", this.location.toFormattedString(3)});
        }
        rows.addElement(new String[]{"subj", this.getSubject()});
        rows.addElement(new String[]{"msg", this.getMessage()});
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    /**
     * The SMS text form, for phones without the program: "subject: message (line,line) position".
     */
    public final String toText() {
        // Example: subject "SOS", text "Help", lines {"a", null, "b"} and no position give "SOS:
        // Help (a,b)"; null and empty lines are skipped without leaving an empty entry.
        StringBuffer buf = new StringBuffer();
        if (this.getSubject().length() > 0) {
            buf.append(this.getSubject()).append(": ");
        }
        buf.append(this.getMessage().trim());
        String[] lines = this.getLines();
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null && lines[i].length() > 0) {
                joined.append(joined.length() > 0 ? "," : "").append(lines[i]);
            }
        }
        if (joined.length() > 0) {
            buf.append(" (").append(joined.toString()).append(')');
        }
        if (this.location != null && this.location.isDefined()) {
            buf.append(' ').append(this.location.toFormattedString(1));
        }
        // The final trim drops a trailing space, as in "SOS:" for an empty text with nothing after
        // it.
        return buf.toString().trim();
    }

    /**
     * Returns true once for all saves and deletes since the last call, and clears the marker.
     */
    public static boolean consumeSuppressSave() {
        if (suppressSave) {
            suppressSave = false;
            return true;
        }
        return false;
    }

    private boolean hasFilePath() {
        return this.filePath != null;
    }

    /**
     * Takes the text between the last '/' and the last four characters, the ".txt" save adds:
     * "msgs/abc.txt" gives "abc". Without a '/' or with no room for a name the result is "".
     */
    public final String getFileName() {
        if (this.filePath != null) {
            int from = this.filePath.lastIndexOf(47);
            int to = this.filePath.length() - 4;
            if (from != -1 && to > from) {
                return this.filePath.substring(from + 1, to);
            }
        }
        return "";
    }

    /**
     * Raises suppressSave before writing. A message without a path gets a new file named from the
     * current time; one with a path has its file deleted and created again, so the new content
     * replaces the old one whole. The content is toString() in UTF-8.
     */
    public final void save() {
        try {
            suppressSave = true;
            FileConnection out = null;
            DataOutputStream outputStream = null;
            int i = 0;
            try {
                if (this.filePath == null) {
                    // new files are named day_month_year_hour_minute, with "+n" appended while the name is taken
                    do {
                        if (folder == null) {
                            folder = AppContext.instance.translate("nms");
                        }
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date(System.currentTimeMillis()));
                        StringBuffer fileNameBuffer = new StringBuffer();
                        fileNameBuffer.append(c.get(5));
                        fileNameBuffer.append("_");
                        fileNameBuffer.append(c.get(2) + 1);
                        fileNameBuffer.append("_");
                        fileNameBuffer.append(c.get(1));
                        fileNameBuffer.append("_");
                        fileNameBuffer.append(c.get(11));
                        fileNameBuffer.append("_");
                        fileNameBuffer.append(c.get(12));
                        String fileName = fileNameBuffer.toString();
                        // The two branches differ only in adding the '/' between folder and name;
                        // a try after the first gets "+i" before ".txt".
                        String path = folder.endsWith("/") ? (i > 0 ? folder + fileName + "+" + i + ".txt" : folder + fileName + ".txt") : (i > 0 ? folder + "/" + fileName + "+" + i + ".txt" : folder + "/" + fileName + ".txt");
                        // Mode 3 is read and write, which create and delete need.
                        out = (FileConnection) Connector.open(path, 3);
                        if (!out.exists()) {
                            out.create();
                            // Files of messages with bit 256 do not raise newFileCreated.
                            if (!this.isPriority()) {
                                newFileCreated = true;
                            }
                            // Keeping the full URL makes every later save reuse this same file.
                            this.filePath = out.getURL();
                            break;
                        }
                        // Tries the plain name and then "+1" to "+99", 100 names in all, before
                        // giving up.
                        if (++i == 100) {
                            throw new IOException("max NMS Files reached");
                        }
                        // The taken name's connection is closed before the next try opens another.
                        out.close();
                    } while (true);
                } else {
                    out = (FileConnection) Connector.open(this.filePath, 3);
                    if (out.exists()) {
                        out.delete();
                    }
                    out.create();
                }
                outputStream = out.openDataOutputStream();
                outputStream.write(this.toString().getBytes("UTF-8"));
            } finally {
                // The nested finally closes the connection even when closing the stream throws.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        } catch (Throwable t) {
            // Checked exceptions leave unchecked through rethrow, so save declares none.
            throw rethrow(t);
        }
    }

    /**
     * Raises suppressSave before touching the file; any failure is swallowed and the message keeps
     * its file path.
     */
    public final void deleteFile() {
        suppressSave = true;
        FileConnection filecon = null;
        try {
            filecon = (FileConnection) Connector.open(this.filePath, 3);
            if (filecon.exists()) {
                filecon.delete();
            }
        } catch (Exception exc) {
            // ignored
        } finally {
            IoUtils.closeQuietly(filecon);
        }
    }

    public static void deleteAll(int type) {
        // Every message with bit 256 set has its file deleted.
        NmsMessage[] msgs = NmsMessage.loadMatching(256);
        for (int i = 0; i < msgs.length; ++i) {
            msgs[i].deleteFile();
        }
    }

    /**
     * The first contact whose number matches the address gives the name and true is returned; no
     * match or no loaded list clears the name and returns false. The address is trimmed in place
     * on the way.
     */
    private boolean resolveName() {
        if (addressList == null || this.address == null) {
            this.name = null;
            return false;
        }
        this.address = this.address.trim();
        Enumeration en = addressList.elements();
        while (en.hasMoreElements()) {
            KeyValue keyValue = (KeyValue) en.nextElement();
            String number = this.address;
            String other = keyValue.value;
            boolean found;
            if (number != null && other != null) {
                String first = number.trim();
                if (first.startsWith("+")) {
                    first = first.substring(1);
                }
                String second = other.trim();
                if (second.startsWith("+")) {
                    second = second.substring(1);
                }
                int firstLength = first.length();
                int secondLength = second.length();
                // numbers of different length on the same side of 6 digits match when the shorter one,
                // without a leading zero, is contained in the longer one
                if (firstLength != secondLength && (firstLength > 6 && secondLength > 6 || firstLength < 6 && secondLength < 6)) {
                    if (firstLength > secondLength) {
                        found = first.indexOf(second.startsWith("0") ? second.substring(1) : second) != -1;
                    } else {
                        found = second.indexOf(first.startsWith("0") ? first.substring(1) : first) != -1;
                    }
                } else {
                    found = first.equalsIgnoreCase(second);
                }
            } else {
                found = false;
            }
            if (!found) continue;
            this.name = keyValue.key;
            return true;
        }
        this.name = null;
        return false;
    }

    public static NmsMessage[] loadAll() {
        // The mask 0x8FFF takes messages with any of bits 0 to 11 or bit 15 set; one with no such
        // bit, flags 0 among them, is left out.
        return NmsMessage.loadMatching(36863);
    }

    public static void clearCache() {
        // The next load looks the folder up again and imports the contacts again.
        folder = null;
        addressList = null;
    }

    /**
     * Reads every file in the folder except list.txt, parses it and keeps it when its flags share
     * a bit with flagMask. Returns null when the folder name cannot be resolved; read or parse
     * errors leave unchecked through rethrow.
     */
    public static NmsMessage[] loadMatching(int flagMask) {
        try {
            if (folder == null && (folder = AppContext.instance.translate("nms")) == null) {
                return null;
            }
            DataInputStream dis = null;
            FileConnection filecon = null;
            NmsMessage[] bundle;
            Vector nmsMessages = new Vector();
            try {
                filecon = (FileConnection) Connector.open(folder, 3);
                Enumeration en2 = filecon.list();
                String dirPath = filecon.getURL();
                // The listing and the folder URL are taken first and the folder closed before each
                // file is opened on its own.
                filecon.close();
                while (en2.hasMoreElements()) {
                    NmsMessage nm;
                    String string = en2.nextElement().toString();
                    if (string.equals("list.txt")) continue;
                    String fullPath = dirPath + string;
                    filecon = (FileConnection) Connector.open(fullPath, 3);
                    dis = filecon.openDataInputStream();
                    // The file is read whole in one go, its size cast to int.
                    int len = (int) filecon.fileSize();
                    byte[] raw = new byte[len];
                    dis.readFully(raw);
                    String input = new String(raw, "UTF-8");
                    nm = NmsMessage.parse(input, null);
                    dis.close();
                    filecon.close();
                    dis = null;
                    filecon = null;
                    if ((nm.flags & flagMask) == 0) continue;
                    nmsMessages.addElement(nm);
                    // Setting the path after parsing lets later setters and saves rewrite this
                    // same file.
                    nm.filePath = fullPath;
                    // Only a message without a name whose address now resolves is saved, so the
                    // found name is written into its file.
                    if (nm.name != null || !nm.resolveName()) continue;
                    nm.save();
                }
                bundle = new NmsMessage[nmsMessages.size()];
                Enumeration en = nmsMessages.elements();
                // priority messages fill the array from the front, the others from the back
                int i = 0;
                int j = bundle.length - 1;
                while (en.hasMoreElements()) {
                    NmsMessage nm = (NmsMessage) en.nextElement();
                    if (nm.isPriority()) {
                        bundle[i++] = nm;
                    } else {
                        bundle[j--] = nm;
                    }
                }
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                } finally {
                    if (filecon != null) {
                        filecon.close();
                    }
                }
            }
            return bundle;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void cancelImport() {
        importCancelled = true;
    }

    public static boolean isAddressListLoaded() {
        return addressList != null;
    }

    /**
     * The cached list, or a load that keeps list.txt in use.
     */
    public static Vector getAddressList() {
        return NmsMessage.loadAddressBook(false);
    }

    /**
     * Returns the cached list; when contacts are enabled and none is loaded it reads list.txt,
     * unless forceReload, and else the phone book. A ticker shows on the current screen while
     * loading unless that screen is a Canvas, and the finally removes it again.
     */
    public static Vector loadAddressBook(boolean forceReload) {
        ScreenManager dh = null;
        Displayable current = null;
        // When DeviceInfo.isVendor(5) is true no screen is looked up, so no ticker is shown.
        if (!DeviceInfo.isVendor(5)) {
            dh = GuiMaster.getDisplayHolder();
            current = dh.currentScreen;
        }
        // The same key encodes the lines of list.txt on save and decodes them on load.
        byte[] secret = KeyDeriver.getKey();
        long start = System.currentTimeMillis();
        ContactList contactlist = null;
        try {
            Enumeration en;
            Vector lst;
            if (forceReload) {
                addressList = null;
            }
            // forceReload cleared the list just above, so with contacts enabled a forced call
            // always reaches the import.
            if (!contactsEnabled || addressList != null) {
                return addressList;
            }
            importCancelled = false;
            if (current != null && !(current instanceof Canvas)) {
                current.setTicker(new Ticker("Lade Kontakte"));
            }
            if (!forceReload) {
                addressList = NmsMessage.loadAddressList(secret);
            }
            if (addressList != null) {
                return addressList;
            }
            // The contact list is opened read only, and the finally closes it.
            contactlist = (ContactList) PIM.getInstance().openPIMList(1, 1);
            en = contactlist.items();
            lst = new Vector();
            // Each slot holds its field id only when the list supports that field, -1 otherwise;
            // getContactName checks each slot against its id.
            int[] fields = new int[]{-1, -1, -1};
            if (contactlist.isSupportedField(106)) {
                fields[0] = 106;
            }
            if (contactlist.isSupportedField(107)) {
                fields[1] = 107;
            }
            if (contactlist.isSupportedField(105)) {
                fields[2] = 105;
            }
            boolean mobile = contactlist.isSupportedField(115);
            boolean others = contactlist.isSupportedField(118);
            // With no supported name field no contact is read and an empty list is kept.
            if (fields[0] != -1 || fields[1] != -1 || fields[2] != -1) {
                while (en.hasMoreElements() && !importCancelled) {
                    Contact contact = (Contact) en.nextElement();
                    String key = NmsMessage.getContactName(contact, fields);
                    String mobileNumber = null;
                    String otherNumber = null;
                    // Only the first value of each number field is taken.
                    if (mobile && contact.countValues(115) > 0) {
                        mobileNumber = contact.getString(115, 0);
                    }
                    if (others && contact.countValues(118) > 0) {
                        otherNumber = contact.getString(118, 0);
                    }
                    if (key == null) continue;
                    // The field 115 number is used when present and field 118 only without it;
                    // contacts without a name or without either number are skipped.
                    if (mobileNumber != null) {
                        KeyValue entry = new KeyValue(key, mobileNumber);
                        lst.size();
                        lst.addElement(entry);
                        continue;
                    }
                    if (otherNumber == null) continue;
                    KeyValue entry2 = new KeyValue(key, otherNumber);
                    lst.size();
                    lst.addElement(entry2);
                }
            }
            // A cancelled import still keeps the contacts read up to that point.
            addressList = lst;
            // list.txt is written only when reading the phone book took longer than 3 seconds, so
            // later loads can read the file instead.
            if (System.currentTimeMillis() - start > 3000) {
                NmsMessage.saveAddressList(addressList, secret);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            if (current != null) {
                current.setTicker(null);
            }
            if (contactlist != null) {
                try {
                    contactlist.close();
                } catch (Exception exc) {
                    // ignored
                }
            }
        }
        return addressList;
    }

    /**
     * Replaces list.txt with one encoded line per contact; errors are logged, not thrown. The path
     * is the folder followed by "list.txt", with no separator added.
     */
    private static void saveAddressList(Vector contacts, byte[] key) {
        FileConnection connection = null;
        PrintStream os = null;
        try {
            connection = (FileConnection) Connector.open(folder + "list.txt", 3);
            if (connection.exists()) {
                connection.delete();
            }
            connection.create();
            os = new PrintStream(connection.openOutputStream());
            int i = 0;
            while (i < contacts.size()) {
                KeyValue contact = (KeyValue) contacts.elementAt(i);
                os.println(contact.encode(key));
                // PrintStream hides write errors, so checkError after each line turns one into an
                // exception that stops the loop and is logged below.
                if (os.checkError()) {
                    throw new IOException("NMS writing error!");
                }
                ++i;
            }
        } catch (Exception e) {
            Log.logException("saveFileAdrList Error!", e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception exc) {
                // ignored
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exc) {
                // ignored
            }
        }
    }

    /**
     * Returns null when list.txt is missing, holds no line, or has a line that decodes to a null
     * key, and the caller then imports from the phone book. After a read error the contacts read
     * so far are returned, or null if none.
     */
    private static Vector loadAddressList(byte[] key) {
        FileConnection connection = null;
        InputStream is = null;
        Vector contacts = new Vector();
        try {
            // Mode 1 opens for reading only.
            connection = (FileConnection) Connector.open(folder + "list.txt", 1);
            if (!connection.exists()) {
                return null;
            }
            is = connection.openInputStream();
            LineReader getter = new LineReader(is);
            String line = null;
            while ((line = getter.readLine()) != null) {
                KeyValue contact = new KeyValue(line, key);
                if (contact.key == null) {
                    return null;
                }
                contacts.addElement(new KeyValue(line, key));
            }
        } catch (Exception e) {
            Log.logException("loadFileAdrList Error!", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception exc) {
                // ignored
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception exc) {
                // ignored
            }
        }
        return contacts.size() > 0 ? contacts : null;
    }

    /**
     * Tries field 105, then 107, then 106; the first non-empty value wins. Field 106 is a string
     * array whose non-null parts are trimmed and joined with no separator, so {" Doe", null, "John
     * "} gives "DoeJohn". Returns null when none of them has a value.
     */
    private static String getContactName(Contact contact, int[] fields) {
        String company;
        String formatted;
        String full;
        if (contact == null || fields == null) {
            return null;
        }
        if (fields[2] == 105 && contact.countValues(fields[2]) > 0 && (company = contact.getString(105, 0)) != null && company.length() > 0) {
            return company;
        }
        if (fields[1] == 107 && contact.countValues(fields[1]) > 0 && (formatted = contact.getString(107, 0)) != null && formatted.length() > 0) {
            return formatted;
        }
        if (fields[0] == 106 && contact.countValues(fields[0]) > 0) {
            String[] parts = contact.getStringArray(106, 0);
            StringBuffer buf = new StringBuffer();
            int i = 0;
            while (i < parts.length) {
                if (parts[i] != null) {
                    buf.append(parts[i].trim());
                }
                ++i;
            }
            if (buf.length() > 0) {
                full = buf.toString();
                return full;
            }
        }
        full = null;
        return full;
    }

    public static NmsMessage parse(String nmsLine, String address) {
        try {
            // Text that starts with "t" has its flags checked first: no '=' throws "NMS type
            // error", a value that is not a number throws NumberFormatException, and both reach
            // the caller unchecked.
            if (nmsLine.startsWith("t")) {
                String flagStr = NmsMessage.extractValue(nmsLine);
                if (flagStr == null) {
                    throw new Exception("NMS type error");
                }
                // The result is discarded; the call only validates.
                Short.parseShort(flagStr);
            }
            NmsMessage nmsMessage = new NmsMessage(nmsLine);
            if (nmsMessage.address == null) {
                // The given address fills in only when the text has no adr field.
                nmsMessage.address = address;
            }
            return nmsMessage;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Examples: "t=5;msg=x;" gives "5", "name=Bo" gives "Bo", and "x" gives null.
     */
    private static String extractValue(String content) {
        int kv = content.indexOf(keyValueSeparator);
        int field = content.indexOf(fieldSeparator);
        if (kv != -1) {
            return field != -1 ? content.substring(kv + 1, field) : content.substring(kv + 1);
        }
        return null;
    }

    public static void setContactsEnabled(boolean state) {
        contactsEnabled = state;
    }

    public static boolean isContactsEnabled() {
        return contactsEnabled;
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable leaves as it is, checked or not; callers write
        // "throw rethrow(t)" so their code visibly ends there, and the return value is never
        // produced.
        throw (T) thrown;
    }

    static {
        suppressSave = false;
        folder = null;
        newFileCreated = false;
        addressList = null;
        importCancelled = false;
        keyValueSeparator = '=';
        fieldSeparator = ';';
        // 10 is the newline character.
        lineSeparator = 10;
    }
}
