package cmn.l6java.utils;

import cmn.l6java.gui.L6PopupMenu;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.DefaultCaret;

/**
 * Console window that shows printed text and, when enabled, reads one command per Enter from a
 * text field at the bottom.
 */
public class L6Console extends JFrame implements ActionListener
{
	/** Objects of this type are notified with command line input across the console. */
	public interface ConsoleListener
	{
		/** This method is called by a L6Console object when the user inputs a command on the command line.
		  * @param fromconsole The console the command came from.
		  * @param command The actual command string the user typed.
		  */
		void OnCommand(L6Console fromconsole, String command);
	};

	private static final String PROMPT = "> ";
	private static final String kCOPY = "copy";
	private static final String kCLEAR = "clear";
	private static final String kCOPYALL = "copyall";

	private ConsoleListener m_listener = null;
	private JTextArea m_textarea = new JTextArea();
	private JTextField m_prompt_field = new JTextField();
	private StringBuffer m_textbuffer = new StringBuffer(4096);
	private PrintStream m_printstream;
	private boolean m_allowinput;

	/** Constructs a new L6Console.
	  * @param listener The object that will be notified of user input.
	  * @param showpromptfield Specifies wether or not to allow user input through a text field at the bottom of the console. */
	public L6Console(ConsoleListener listener, boolean showpromptfield)
	{
		m_allowinput = showpromptfield;
		m_listener = listener;
		// Bytes written to the stream are gathered and handed to Print(s, true), so they appear
		// without waiting for a newline.
		m_printstream = new PrintStream(new OutputStream()
		{
			int ptr = 0;
			byte buf[] = new byte[1024];

			@Override
			public void write(int b)
			{
				synchronized (buf)
				{
					// The buffer holds 1024 bytes; reaching that size forces a flush, so ptr never
					// indexes past the end.
					buf[ptr++] = (byte) b;
					if (ptr >= buf.length)
						this.flush();
				}
			}

			@Override
			public void flush()
			{
				if (ptr == 0) return;
				// Bytes are decoded with the platform default charset per chunk, so a multi-byte
				// character split across a 1024-byte flush boundary decodes as two broken halves.
				String cs = new String(buf, 0, (ptr > buf.length ? buf.length : ptr));
				ptr = 0;
				Print(cs, true);
			}

			@Override
			public void close()
			{
				flush();
			}
		}, true);
		Container c = getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
		JScrollPane scrollpane = new JScrollPane(m_textarea);
		scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollpane.setBorder(null);

		c.add(scrollpane);
		// Caps the field height at 16 pixels so BoxLayout gives the remaining height to the text
		// area.
		m_prompt_field.setMaximumSize(new Dimension(5000, 16));
		m_prompt_field.setBorder(null);
		if (m_allowinput)
			c.add(m_prompt_field);
		setBounds(0, 0, 400, 270);
		setLocationRelativeTo(null);
		c.setBackground(Color.black);
		m_textarea.setFont(new Font("Courier New",Font.PLAIN,12));
		m_textarea.setForeground(Color.lightGray);
		m_textarea.setBackground(Color.black);
		m_textarea.setCaretColor(Color.white);
		m_textarea.setLineWrap(true);
		m_textarea.setBorder(null);
		m_textarea.setDisabledTextColor(m_textarea.getForeground());
		m_textarea.setEditable(false);
		m_prompt_field.setFont(m_textarea.getFont().deriveFont(Font.BOLD));
		m_prompt_field.setForeground(m_textarea.getForeground());
		// Paints the caret seven times, each one pixel further right, to draw a 7-pixel-wide block
		// caret.
		m_prompt_field.setCaret(new DefaultCaret() {
			public void paint(Graphics g)
			{
				// The translation is undone after each paint, so the Graphics offset is unchanged
				// when the loop ends.
				for (int i = 0; i < 7; i++)
				{
					g.translate(i, 0);
					super.paint(g);
					g.translate(-i, 0);
				}
			}
		});

		m_prompt_field.setBackground(m_textarea.getBackground());
		m_prompt_field.setOpaque(false);
		m_prompt_field.setCaretColor(m_textarea.getCaretColor());
		m_prompt_field.setBorder(null);

		// Keys typed while the read-only text area has focus are forwarded to the prompt field, so
		// the user can type anywhere in the window.
		m_textarea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				if (!m_prompt_field.hasFocus())
					m_prompt_field.requestFocus();
				m_prompt_field.dispatchEvent(e);
			}

			public void keyReleased(KeyEvent e)
			{
				if (!m_prompt_field.hasFocus())
					m_prompt_field.requestFocus();
				m_prompt_field.dispatchEvent(e);
			}

			public void keyTyped(KeyEvent e)
			{
				if (!m_prompt_field.hasFocus())
					m_prompt_field.requestFocus();
				m_prompt_field.dispatchEvent(e);
			}
		});

		L6PopupMenu popupmenu = new L6PopupMenu(m_textarea);
		popupmenu.AddMenuItem("Copy selection to clipboard", this, kCOPY);
		popupmenu.AddMenuItem("Copy all to clipboard", this, kCOPYALL);
		popupmenu.AddSeperator();
		popupmenu.AddMenuItem("Clear", this, kCLEAR);

		if (m_allowinput)
		{
			// Enter echoes the command, notifies the listener, then empties the field; an empty
			// line is still echoed and passed on as "".
			m_prompt_field.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						m_prompt_field.requestFocus();
						String cmd = m_prompt_field.getText();
						OnCommand(cmd);
						m_prompt_field.setText("");
					}
				}
			});

			m_textarea.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					// Only single clicks move focus, so double-clicks and drags can still select
					// text for copying.
					if (e.getClickCount() == 1)
						m_prompt_field.requestFocus();
				}
			});

			m_prompt_field.requestFocus();
		}
	}

	private void OnCommand(String cmd)
	{
		// The echo goes straight to the text area and skips m_textbuffer, so it can appear ahead
		// of buffered text that has not been printed yet.
		m_textarea.append(PROMPT + cmd + "\n");
		if (m_listener != null)
			m_listener.OnCommand(this, cmd);
	}

	/** Prints the given string to the console. This method is generally called from a PrintStream using this console's print stream.
	  * @param s The string to print. The string may be buffered until a new-line character is appended.
	  * @see GetPrintStream() */
	public void Print(String s)
	{ Print(s, false); }

	/** Prints the given string to the console.
	  * @param s The string to print. The string may be buffered until a new-line character is appended.
	  * @param immediateflush Specifies wether or not to force the given string to print immediately instead of buffering it.
	  * This argument can be safely set to true even if the string does not end in a new line (IF it ends in a call to flush()).
	  */
	public void Print(String s, boolean immediateflush)
	{
		// Text without a newline is held until a later call has a newline or forces a flush; the
		// held text is then printed first, in order.
		if (s.indexOf('\n') == -1 && !immediateflush)
			m_textbuffer.append(s);
		else if (m_textbuffer.length() > 0)
		{
			m_textbuffer.append(s);
			// Buffered text and the new string are written in one append, so partial lines never
			// show.
			AppendStr(m_textbuffer.toString());
			m_textbuffer.setLength(0);
		}
		else AppendStr(s);
	}

	private void AppendStr(String s)
	{
		m_textarea.append(s);
		// Moving the caret to the end keeps the view scrolled to the newest output.
		m_textarea.setCaretPosition(m_textarea.getDocument().getLength());
	}

	/** Prints the given string to the console, and a newline character.
	  * @param s The string to print.
	  * @param immediateflush Specifies wether or not to force the given string to print immediately instead of buffering it. */
	public void Println(String s, boolean immediateflush)
	{ Print(s+'\n', immediateflush); }

	/** Prints the given string to the console, and a newline character.
	  * @param s The string to print. The string may be buffered until a new-line character is appended. */
	public void Println(String s)
	{ Print(s+'\n'); }

	/** Clears the entire console text. */
	public void Clear()
	{ m_textarea.setText(""); }

	/** Sets the text color used for the main console text, and user inputted command text. */
	public void SetTextColor(Color c)
	{
		m_textarea.setForeground(c);
		// The disabled text colour is kept equal to the foreground so text looks the same whether
		// or not the area is enabled.
		m_textarea.setDisabledTextColor(m_textarea.getForeground());
		m_prompt_field.setForeground(c);
	}

	/** Returns the print stream used to print into the console.
	  * @see Print(String) */
	public PrintStream GetPrintStream()
	{
		return m_printstream;
	}

	
	
	/** For testing purposes. */
	public static void main(String args[])
	{
		ConsoleListener console_test_listener = (new ConsoleListener() {
			public void OnCommand(L6Console fromconsole, String command)
			{
				if (command.equals("")) return;
				if (command.equals("gc"))
				{
					System.gc();
					fromconsole.Println("Free mem: " + Runtime.getRuntime().freeMemory());
				}
				else fromconsole.Println("Unknown Command!");
			}
		});
		L6Console console = new L6Console(console_test_listener, true);
		console.show();
	}

	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		// Comparing by reference works only because the popup items were registered with these
		// same constant strings.
		if (action == kCOPY)
		{
			// getSelectedText() returns null when nothing is selected.
			StringSelection ss = new StringSelection(m_textarea.getSelectedText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
		}
		else if (action == kCOPYALL)
		{
			StringSelection ss = new StringSelection(m_textarea.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
		}
		else if (action == kCLEAR)
			Clear();
	}
}
