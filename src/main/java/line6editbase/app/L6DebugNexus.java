package line6editbase.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6Console;

/**
 * Hub of the debug console: each line typed there is split into a command and its arguments and
 * handed to the application's DebugCommandHandler. The console also shows the debug output.
 */
public class L6DebugNexus implements L6Console.ConsoleListener
{
	public interface DebugCommandHandler
	{
		/** @return false if the command is unknown */
		public boolean ProcessDebugCommand(String cmd, String[] args);
	}

	private DebugCommandHandler m_handler;

	/**
	 * Built only by OpenConsole.
	 */
	private L6DebugNexus(DebugCommandHandler handler)
	{
		m_handler = handler;
	}

	/**
	 * Opens the debug console, or brings the open one to the front.
	 */
	public static L6Console OpenConsole(DebugCommandHandler handler)
	{
		L6Console console = L6Dbg.GetConsole();
		// Only one console exists. When one is open it is reused, and the handler passed now is
		// not used.
		if (console == null)
			console = L6Dbg.OpenConsole(new L6DebugNexus(handler), L6EditorAppConfig.APP_NAME + " Debug Console");
		console.setVisible(true);
		console.toFront();
		return console;
	}

	/** @return the debug console, or null if it was never opened */
	public static L6Console GetConsole()
	{
		return L6Dbg.GetConsole();
	}

	/**
	 * Runs on the event thread. A failing command is reported in the console, since a handler may
	 * throw, e.g. on a device it does not expect.
	 */
	public void OnCommand(L6Console console, String line)
	{
		// Trimmed first, so leading blanks don't make an empty first word; a blank line still
		// gives one empty word.
		String words[] = line.trim().split("\\s+");
		if (words[0].length() == 0)
			return;
		// E.g. "set  a b" gives command "set" and args {"a", "b"}; with no arguments the array is
		// empty.
		String args[] = new String[words.length - 1];
		System.arraycopy(words, 1, args, 0, args.length);
		try
		{
			if (!m_handler.ProcessDebugCommand(words[0], args))
				console.Println("Unknown command: " + words[0]);
		}
		catch (Exception e)
		{
			console.Println(words[0] + " failed: " + e);
		}
	}
}
