package unnamed;

/**
 * Note parts of a track point, written joined by ';'.
 */
public final class PointNote {

	public String name;

	public String[] parts = null;

	public int flags = 0;

	/**
	 * ';' and newline are escaped, and a backslash that would read as an escape is doubled, so a
	 * part survives the ';'-separated line format. For example, "a;b" becomes "a\xb".
	 */
	private static String escape (String part)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0, s = part.length(); i < s; i++) {
			char c = part.charAt(i);
			switch (c) {
				case '\n':
					buffer.append("\\n");
					break;
				case ';':
					buffer.append("\\x");
					break;
				case '\\':
					// Doubled only before n, x, a backslash, ';' or a newline, where the reader would
					// take it as an escape; other backslashes are written as they are.
					buffer.append("nx\\;\n".indexOf(i + 1 < s ? part.charAt(i + 1) : ' ') >= 0 ? "\\\\" : "\\");
					break;
				default:
					buffer.append(c);
					break;
			}
		}
		return buffer.toString();
	}

	private static String unescape (String part)
	{
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		// Stops before the last character so the lookahead never reads past the end. A trailing
		// lone backslash is kept.
		for (int s = part.length() - 1; i < s; i++) {
			char c = part.charAt(i);
			if (c == '\\') {
				c = part.charAt(i + 1);
				switch (c) {
					case 'n':
						buffer.append("\n");
						break;
					case 'x':
						buffer.append(";");
						break;
					case '\\':
						buffer.append('\\');
						break;
					// Unknown escapes stay as written, backslash included.
					default:
						buffer.append('\\');
						buffer.append(c);
						break;
				}
				i++;
			} else {
				buffer.append(c);
			}
		}
		// the last character is still pending unless an escape consumed it
		if (i < part.length()) {
			buffer.append(part.charAt(i));
		}
		return buffer.toString();
	}

	public final String getPart (int index)
	{
		if (index >= parts.length) {
			return null;
		}
		return parts[index];
	}

	private PointNote (String[] notes, int offset)
	{
		this(notes, notes.length, offset);
	}

	/**
	 * Copies notes[length] up to notes[offset-1]. For example, (parts, 3, 1) keeps two parts.
	 */
	public PointNote(String[] notes, int offset, int length) {
		super();
		parts = new String[offset - length];
		for (int i = length; i < offset; ++i) {
			parts[i - length] = unescape(notes[i]);
		}
		// Flags are set only for single-part notes.
		if (parts.length == 1) {
			if (parts[0].equals("START") || parts[0].equals("END")) {
				flags |= 0x0001;
			}
			if (parts[0].startsWith("#CMD")) {
				flags |= 0x0002;
			}
		}
	}

	public PointNote (String caption)
	{
		this(new String[] { caption }, 0);
	}

	public final String toString ()
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0, s = parts.length; i < s; i++) {
			if (i != 0) {
				buffer.append(";");
			}
			buffer.append(escape(getPart(i)));
		}
		return buffer.toString();
	}

	static PointNote create (String[] parts, int offset)
	{
		// Only null yields no note. Any array, even an empty one, yields a note.
		if (parts == null || parts.length < 0) {
			return null;
		}
		return new PointNote(parts, offset);
	}

	static PointNote parse (String notes)
	{
		return new PointNote(PathUtil.split(notes, ';', 0), 0);
	}
}
