/*
 * Minimal console logger that prefixes each message with its level. Info and debug output stay off
 * until their public flags are set; warnings are on only with the three-argument constructor,
 * since the no-argument one leaves that flag false.
 */
package unnamed;

public class Logger
{
	String tag;
	int version;
	String prefix;
	ReplyFactory buffer;
	private boolean warningEnabled;
	public boolean infoEnabled = false;
	public boolean debugEnabled = false;

	public Logger(int version, String tag, String prefix)
	{
		warningEnabled = true;
		this.version = 1521;
		this.tag = tag;
		this.prefix = prefix;
		this.buffer = new ReplyFactory();
	}

	public final void info(final String info)
	{
		if (infoEnabled)
		{
			System.out.println(new StringBuffer().append("info:").append(info).toString());
		}
	}

	public final void warning(final String info)
	{
		if (warningEnabled)
		{
			System.out.println(new StringBuffer().append("warning:").append(info).toString());
		}
	}

	public final void debug(final String info)
	{
		if (debugEnabled)
		{
			System.out.println(new StringBuffer().append("debug:").append(info).toString());
		}
	}

	public final void logObject(final Object object)
	{
		// Logs at warning level through toString, so a null object throws.
		warning(object.toString());
	}

	public Logger()
	{}
}
