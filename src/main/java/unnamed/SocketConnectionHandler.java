package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Serves one control connection accepted by SocketServer: an FTP-like file server over the
 * phone's file system. "/" lists the file system roots, "/root1/dir/file" is file:///root1/dir/file.
 * Data goes over a PassiveConnection opened by PASV; there is no active mode and no login check.
 * Commands: USER, PWD, CWD, TYPE, PASV, LIST, RETR, STOR, QUIT; any other gets 502.
 */
final class SocketConnectionHandler implements Runnable {

	private final Logger logger;
	private final SocketConnection connection;
	private final PassiveConnection passive;
	private SocketWriter out;
	/** Working directory, "/" or "/root1/dir" without a trailing slash. */
	private String cwd = "/";
	/** Set by a successful PASV, cleared by the transfer that uses it. */
	private boolean passiveOpen = false;

	SocketConnectionHandler(Logger logger, SocketConnection connection) {
		this.logger = logger;
		this.connection = connection;
		this.passive = new PassiveConnection(logger);
	}

	public void run() {
		try {
			out = new SocketWriter(connection, logger);
			Reader in = new InputStreamReader(connection.openInputStream());
			reply(220, logger.tag + " ready");
			String line;
			while ((line = readLine(in)) != null) {
				int space = line.indexOf(' ');
				String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
				String arg = space < 0 ? null : line.substring(space + 1).trim();
				logger.debug("Command: " + command);
				if (!handle(command, arg))
					break;
			}
		} catch (Exception e) {
			logger.logObject(e);
		} finally {
			passive.closeSockets();
			try {
				connection.close();
			} catch (Exception e) {
				logger.logObject(e);
			}
			logger.info("Connection closed");
		}
	}

	/** Answers one command; false ends the session. */
	private boolean handle(String command, String arg) throws IOException {
		if (command.equals("USER")) {
			reply(230, "Logged in");
		} else if (command.equals("PWD")) {
			reply(257, "\"" + cwd + "\"");
		} else if (command.equals("CWD")) {
			String path = resolve(arg);
			if (path.equals("/") || isDirectory(path)) {
				cwd = path;
				reply(250, "Directory " + cwd);
			} else {
				reply(550, "No such directory");
			}
		} else if (command.equals("TYPE")) {
			// Files always go as they are stored.
			reply(200, "Type " + arg);
		} else if (command.equals("PASV")) {
			passiveOpen = passive.openServerSocket();
			if (passiveOpen)
				reply(227, logger.buffer.passive(logger.prefix, passive.getBoundPort()));
			else
				reply(425, "Can't open passive connection");
		} else if (command.equals("LIST") || command.equals("RETR") || command.equals("STOR")) {
			// LIST options such as "-a" are ignored.
			transfer(command, resolve(arg != null && arg.startsWith("-") ? null : arg));
		} else if (command.equals("QUIT")) {
			reply(221, "Bye");
			return false;
		} else {
			reply(502, "Command not implemented");
		}
		return true;
	}

	/** Runs LIST, RETR or STOR over the passive data connection. */
	private void transfer(String command, String path) throws IOException {
		if (!passiveOpen) {
			reply(425, "Use PASV first");
			return;
		}
		passiveOpen = false;
		FileConnection file = null;
		try {
			if (!command.equals("LIST") || !path.equals("/")) {
				String url = "file://" + (command.equals("LIST") ? asDirectory(path) : path);
				file = (FileConnection) Connector.open(url, command.equals("STOR") ? Connector.READ_WRITE : Connector.READ);
				if (command.equals("STOR")) {
					if (!file.exists())
						file.create();
					else
						file.truncate(0);
				} else if (!file.exists()) {
					reply(550, "No such file or directory");
					return;
				}
			}
			reply(150, "Opening data connection for " + path);
			SocketConnection data = passive.acceptConnection();
			if (data == null) {
				reply(425, "Can't open data connection");
				return;
			}
			if (command.equals("LIST"))
				list(path, file, data);
			else if (command.equals("RETR"))
				copy(file.openInputStream(), data.openOutputStream());
			else
				copy(data.openInputStream(), file.openOutputStream());
			reply(226, "Transfer complete");
		} catch (Exception e) {
			logger.logObject(e);
			reply(550, "Failed: " + e.getMessage());
		} finally {
			if (file != null)
				file.close();
			passive.reset();
		}
	}

	/** Writes one ls -l style line for each entry of the directory, or of the roots for "/". */
	private void list(String path, FileConnection dir, SocketConnection data) throws IOException {
		Enumeration names = dir == null ? FileSystemRegistry.listRoots() : dir.list();
		Writer writer = new SocketWriter(data, logger);
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			FileConnection entry = (FileConnection) Connector.open("file://" + asDirectory(path) + name, Connector.READ);
			try {
				boolean isDir = entry.isDirectory();
				writer.write(listLine(name, isDir, isDir ? 0 : entry.fileSize(), entry.lastModified()));
			} finally {
				entry.close();
			}
		}
		writer.close();
	}

	static String listLine(String name, boolean isDir, long size, long modified) {
		Calendar time = Calendar.getInstance();
		time.setTime(new Date(modified));
		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		if (name.endsWith("/"))
			name = name.substring(0, name.length() - 1);
		return (isDir ? "drwxr-xr-x" : "-rw-r--r--") + " 1 phone phone " + size + " "
				+ "JanFebMarAprMayJunJulAugSepOctNovDec".substring(month * 3, month * 3 + 3)
				+ (day < 10 ? "  " : " ") + day + " " + (hour < 10 ? "0" : "") + hour + ":"
				+ (minute < 10 ? "0" : "") + minute + " " + name + "\r\n";
	}

	/** Copies until the end of input, then closes both streams. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	private boolean isDirectory(String path) {
		try {
			FileConnection file = (FileConnection) Connector.open("file://" + asDirectory(path), Connector.READ);
			try {
				return file.exists() && file.isDirectory();
			} finally {
				file.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	private static String asDirectory(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * Makes an absolute path of a client path, relative paths taken from the working directory,
	 * "." and ".." resolved. The result has no trailing slash, except the root "/".
	 */
	String resolve(String arg) {
		String path = arg == null || arg.length() == 0 ? cwd : arg.startsWith("/") ? arg : asDirectory(cwd) + arg;
		Vector parts = new Vector();
		int start = 0;
		while (start < path.length()) {
			int end = path.indexOf('/', start);
			if (end < 0)
				end = path.length();
			String part = path.substring(start, end);
			if (part.equals("..")) {
				if (!parts.isEmpty())
					parts.removeElementAt(parts.size() - 1);
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.addElement(part);
			}
			start = end + 1;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
			result.append('/').append(parts.elementAt(i));
		return result.length() == 0 ? "/" : result.toString();
	}

	private void reply(int code, String text) {
		out.write(logger.buffer.reply(code, text));
	}

	/** Reads one command line without its CR LF; null at the end of input. */
	private static String readLine(Reader in) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				return null;
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}
}
