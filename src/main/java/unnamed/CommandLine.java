/*
 * Parses a command line: the trimmed text up to the first space becomes the upper-cased command
 * with one leading X dropped, and the rest becomes the arguments.
 */
package unnamed;

public class CommandLine
{
	private String line = null;
	String command = null;
	String arguments = null;

	public CommandLine()
	{
	}

	public CommandLine(String txt)
	{
		line = txt.trim();
		int pos = line.indexOf(' ');
		if (pos == -1)
		{
			command = line.toUpperCase();
		}
		else
		{
			arguments = line.substring(pos + 1);
			command = line.substring(0, pos).toUpperCase();
		}
		// An empty line leaves the command empty, and the length check avoids calling charAt on
		// it.
		if (command.length() > 0 && command.charAt(0) == 'X')
			command = command.substring(1);
	}

	public final String getArguments()
	{
		return arguments;
	}
	
	public final boolean hasArguments()
	{
		return arguments != null;
	}
}
