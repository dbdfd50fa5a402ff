/*
 * Reads XML one character at a time from a Reader and reports elements, attributes, text and
 * comments to an XMLDocumentHandler as they are met. A ModeStack holds the current parser state
 * together with the states to resume later, so text reading resumes after a nested tag or an
 * entity ends. Carriage returns become newlines, and lines and columns are counted so that errors
 * can carry a position. The handler first gets StartXMLDocument, then the element, attribute, data
 * and comment callbacks in document order, and EndXMLDocument last, even when parsing stops with
 * an exception.
 */
package cmn.l6java.io.xml;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

// This parser is based on the SAX methodology, which assures a gentle
// memory footprint. Element traversal only goes forward with no speculative
// searches backwards. The trade-off is that to do complex queries over the
// XML you have to build up your own in-memory structures to refer to.

public class L6XMLParser
{
	/**
	 * Extends IOException so handler errors pass through the IOException signature of Parse; a
	 * line and column of -1 mean no position yet, which Parse then supplies.
	 */
	public static class XMLException extends IOException
	{
		public XMLException()
		{
		}

		public XMLException(String message, int line, int column)
		{
			super(message);
			m_line = line;
			m_col = column;
		}

		public XMLException(String message)
		{
			super(message);
		}

		public int GetLine()
		{
			return (m_line);
		}

		public int GetColumn()
		{
			return (m_col);
		}

		private int m_line = -1;
		private int m_col = -1;
	}

	public interface XMLDocumentHandler
	{
		void StartXMLDocument()
			throws XMLException;

		void BeginXMLElement(String name)
			throws XMLException;

		void SetXMLAttribute(String name, String value)
			throws XMLException;

		void SetXMLElementData(String data)
			throws XMLException;

		void EndXMLElement(String name, boolean is_single_element)
			throws XMLException;

		void EndXMLDocument()
			throws XMLException;

		void XMLComment(String comment)
			throws XMLException;

		void OnXMLError(String error, int line, int col)
			throws XMLException;
	}

	public interface XMLWriter
	{
		public void WriteXMLElement(XMLElement element);
		public void WriteXMLAttribute(String name, String value);
		public void WriteXMLData(String data);
	}

	public interface XMLElement
	{
		public boolean WriteXMLElement(XMLWriter writer);
		public boolean ReadXMLAttribute(String name, String value);
		public boolean ReadXMLData(String data);
	}

	/**
	 * The current mode is kept outside the stack. PushMode saves the current mode before entering
	 * a new one, while SetMode replaces it without saving, so all the states inside one tag are
	 * left with a single PopMode. For example, in text a '<' pushes OPEN_TAG, a '/' sets
	 * END_ELEMENT, and '>' pops back to ELEMENT_DATA.
	 */
	private class ModeStack
	{
		public int PushMode(int mode)
		{
			m_stack.push(new Integer(m_cur_mode));
			m_cur_mode = mode;
			return (m_cur_mode);
		}

		public int PopMode()
		{
			// With nothing saved, java.util.Stack throws EmptyStackException here.
			Integer mode_int = (Integer)m_stack.pop();
			
			if (mode_int == null)
				m_cur_mode = -1;
			else
				m_cur_mode = mode_int.intValue();

			return (m_cur_mode);
		}

		public int GetMode()
		{
			return (m_cur_mode);
		}

		public int SetMode(int mode)
		{
			m_cur_mode = mode;
			return (m_cur_mode);
		}

		private Stack m_stack = new Stack();
		private int m_cur_mode = -1;
	}

	/**
	 * Returns true for an empty string; used so that whitespace between tags is not reported as
	 * element data.
	 */
	private static boolean IsAllWhiteSpace(String str)
	{
        for (int cur_char = 0, chars_left = str.length(); chars_left-- >  0;)
        {
            char c = str.charAt(cur_char++);

			if (!Character.isWhitespace((char)c) && c != (char)'\n')
				return (false);
		}

		return (true);
	}

	public void Parse(File xml_file, XMLDocumentHandler handler)
		throws IOException
	{
		// The reader is closed in the finally block whether or not parsing throws.
		FileReader f_in = new FileReader(xml_file);

		try
		{
			Parse(f_in, handler);
		}
		finally
		{
			f_in.close();
		}
	}

	public void Parse(Reader xml_in, XMLDocumentHandler handler)
		throws IOException
	{
		int cur_char = 0;
		int line = 0;
		int col = 0;
		int last_char = 0;
		// When false, the loop handles the same character again in the new mode instead of reading
		// a new one.
		boolean read_next_char = true;
		ModeStack mode_stack = new ModeStack();
		StringBuffer str_accum = new StringBuffer(256);
		StringBuffer entity_accum = new StringBuffer(16);
		// Name of the element most recently begun, which a self-closing "/>" reports as the ended
		// element.
		String close_element_name = null;

		mode_stack.SetMode(MODE_STARTDOC);

		// Set between double quotes in an attribute, so whitespace, '/' and '>' stay part of the
		// value; single quotes are not treated as quotes.
		boolean in_quote = false;

		try
		{
			handler.StartXMLDocument();

			while ((cur_char = (read_next_char)? xml_in.read(): cur_char) != -1)
			{
				read_next_char = true;

				// account for \n\r and \r\n
				if ((char)cur_char == '\n' && last_char == '\r')
				{
					last_char = 0;
					continue;
				}

				if ((char)cur_char == '\n')
				{
					line++;
					col = 0;
				}
				else if ((char)cur_char == '\r')
				{
					// A carriage return is passed on as a newline and remembered, so the newline
					// of a "\r\n" pair is skipped and the pair counts as one line.
					last_char = '\r';
					cur_char = '\n';
					line++;
					col = 0;
				}
				else if (last_char == '\r')
					last_char = 0;
				else
					col++;

				int mode = mode_stack.GetMode();

				if (mode == MODE_ELEMENT_DATA)
				{
					// Text is gathered until the next '<' and is reported only if it is not all
					// whitespace; the tag pushed here returns to this mode when it closes.
					if ((char)cur_char == '<')
					{
						mode_stack.PushMode(MODE_OPEN_TAG);

						if (str_accum.length() > 0)
						{
							String whitestr = str_accum.toString();

							str_accum.setLength(0);

							if (!IsAllWhiteSpace(whitestr))
								handler.SetXMLElementData(whitestr);
						}

						continue;
					}

					if ((char)cur_char == '&')
					{
						mode_stack.PushMode(MODE_ENTITY);
						entity_accum.setLength(0);
						continue;
					}

					str_accum.append((char)cur_char);
					continue;
				}

				if (mode == MODE_ENTITY)
				{
					// Entity names gather until ';' and are decoded only in text, not in attribute
					// values. "&#x41;" parses "41" in base 16 to 65 and appends 'A'. A malformed
					// number throws NumberFormatException from Integer.parseInt. If the handler
					// returns from an unknown-entity error, nothing is appended and parsing goes
					// on.
					if ((char)cur_char == ';')
					{
						String entity = entity_accum.toString();

						entity_accum.setLength(0);

						if (entity.equals("lt"))
							str_accum.append('<');
						else if (entity.equals("gt"))
							str_accum.append('>');
						else if (entity.equals("amp"))
							str_accum.append('&');
						else if (entity.equals("quot"))
							str_accum.append('"');
						else if (entity.equals("apos"))
							str_accum.append('\'');
						else if (entity.startsWith("#x"))
						{
							String i = entity.substring(2);
							int equiv_char = Integer.parseInt(i, 16);

							str_accum.append((char)equiv_char);
						}
						else if (entity.startsWith("#"))
						{
							String i = entity.substring(1);
							int equiv_char = Integer.parseInt(i);

							str_accum.append((char)equiv_char);
						}
						else
							handler.OnXMLError("Unknown entity: &" + entity + ";", line, col);

						mode_stack.PopMode();
						continue;
					}

					entity_accum.append((char)cur_char);
					continue;
				}

				if (mode == MODE_STARTDOC)
				{
					// Anything before the first '<' is ignored.
					if ((char)cur_char == '<')
						mode_stack.PushMode(MODE_OPEN_TAG);
				}
				else if (mode == MODE_OPEN_TAG)
				{
					// The character after '<' selects a comment ("<!"), an end tag ("</"), a
					// processing instruction ("<?") or, for anything else, an element name, which
					// is handled again in BEGIN_ELEMENT.
					if ((char)cur_char == '!')
						mode_stack.SetMode(MODE_COMMENT);
					else if ((char)cur_char == '/')
						mode_stack.SetMode(MODE_END_ELEMENT);
					else if ((char)cur_char == '?')
						mode_stack.SetMode(MODE_SYSTEM_ELEMENT);
					else
					{
						// read the next char again in the new state
						read_next_char = false;
						mode_stack.SetMode(MODE_BEGIN_ELEMENT);
					}
				}
				else if (mode == MODE_BEGIN_ELEMENT)
				{
					// The name ends at whitespace, '/' or '>', and BeginXMLElement is called
					// before any attributes are reported; "<item id=..." gives the name "item"
					// when the space is reached.
					boolean changed_mode = false;

					if (Character.isWhitespace((char)cur_char))
					{
						mode_stack.SetMode(MODE_IN_ELEMENT);
						changed_mode = true;
					}
					else if ((char)cur_char == '/')
					{
						mode_stack.SetMode(MODE_END_SINGLE_ELEMENT);
						changed_mode = true;
					}
					else if ((char)cur_char == '>')
					{
						mode_stack.SetMode(MODE_ELEMENT_DATA);
						changed_mode = true;
					}
					else
						str_accum.append((char)cur_char);

					if (changed_mode)
					{
						close_element_name = str_accum.toString();
						str_accum.setLength(0);

						handler.BeginXMLElement(close_element_name);
					}
				}
				else if (mode == MODE_IN_ELEMENT)
				{
					// Any character other than '/' or '>' starts an attribute; because that is
					// pushed, the attribute's PopMode returns here.
					if ((char)cur_char == '/')
						mode_stack.SetMode(MODE_END_SINGLE_ELEMENT);
					else if ((char)cur_char == '>')
						mode_stack.SetMode(MODE_ELEMENT_DATA);
					else
					{
						// read the next char again in the new state
						read_next_char = false;
						mode_stack.PushMode(MODE_ELEMENT_ATTRIBUTE);
					}
				}
				else if (mode == MODE_SYSTEM_ELEMENT)
				{
					// The instruction's contents are skipped without a callback; after a '?', the
					// next character must be '>' or an error is reported.
					if ((char)cur_char == '?')
						mode_stack.SetMode(MODE_END_SYSTEM_ELEMENT);
				}
				else if (mode == MODE_ELEMENT_ATTRIBUTE)
				{
					// we're going to handle quote and whitespace inside
					// if we got here, we're not expecting whitespace, nor
					// a leading quote, nor trailing quotes followed by
					// more value chars.
					// explicitly checking for unquoted /> and > will allow
					// horrid attributes like attrname=value/, but who cares?
					int newmode = -1;
					boolean changed_mode = false;

					// An unquoted space ends an attribute only once something has been gathered.
					// Quotes are dropped from the gathered text, so id="a b" becomes "id=a b" and
					// is split at the first '=' into "id" and "a b"; text with no '=' is not
					// reported. For '/' or '>', the pop returns to IN_ELEMENT and newmode then
					// replaces it.
					if ((Character.isWhitespace((char)cur_char) || (char)cur_char == '\n') &&
						str_accum.length() > 0 && !in_quote)
						changed_mode = true;
					else if (Character.isWhitespace((char)cur_char) && !in_quote)
					{
						// leading whitespace before an attribute is skipped
					}
					else if ((char)cur_char == '/' && !in_quote)
					{
						newmode = MODE_END_SINGLE_ELEMENT;
						changed_mode = true;
					}
					else if ((char)cur_char == '>' && !in_quote)
					{
						newmode = MODE_ELEMENT_DATA;
						changed_mode = true;
					}
					else if ((char)cur_char == '"')
					{
						if (in_quote)
							in_quote = false;
						else
							in_quote = true;
					}
					else
						str_accum.append((char)cur_char);

					if (changed_mode)
					{
						String attributestr = str_accum.toString();
						int e = -1;

						str_accum.setLength(0);
						e = attributestr.indexOf('=');

						if (e != -1)
							handler.SetXMLAttribute(attributestr.substring(0, e), attributestr.substring(e + 1));

						// we are in the modes to parse the element data, so pop
						// out or we'll be back in the next time
						mode_stack.PopMode();

						if (newmode != -1)
							mode_stack.SetMode(newmode);
					}
				}
				else if (mode == MODE_END_SYSTEM_ELEMENT)
				{
					// Returns to the mode that was active before the "<?" tag.
					if ((char)cur_char == '>')
						mode_stack.PopMode();
					else
						handler.OnXMLError("Unexpected character: " + cur_char, line, col);
				}
				else if (mode == MODE_END_SINGLE_ELEMENT)
				{
					if ((char)cur_char == '>')
					{
						// Returns to the text mode around the tag and reports the end with the
						// flag true; BeginXMLElement for this element was already sent when the
						// '/' was reached.
						mode_stack.PopMode();
						handler.EndXMLElement(close_element_name, true);
					}
					else
						handler.OnXMLError("Unexpected character: " + cur_char, line, col);
				}
				else if (mode == MODE_END_ELEMENT)
				{
					if ((char)cur_char == '>')
					{
						// The closing name is gathered up to '>' and passed on exactly as read,
						// without comparing it to the open element.
						String element_name_closed = str_accum.toString();

						str_accum.setLength(0);
						mode_stack.PopMode();
						handler.EndXMLElement(element_name_closed, false);
					}
					else
						str_accum.append((char)cur_char);
				}
				else if (mode == MODE_COMMENT)
				{
					if ((char)cur_char == '>')
					{
						// Everything after "<!" up to the first '>' is the comment text, so "<!--
						// a -->" is reported as "-- a --" and "<!DOCTYPE x>" as "DOCTYPE x".
						mode_stack.PopMode();
						handler.XMLComment(str_accum.toString());
						str_accum.setLength(0);
					}
					else
						str_accum.append((char)cur_char);
				}
			}
		}
		catch (XMLException error)
		{
			// Exceptions raised without a position, such as those from a handler's OnXMLError, get
			// the current line and column before being rethrown.
			if (error.GetLine() == -1)
			{
				error.m_line = line;
				error.m_col = col;
			}

			throw (error);
		}
		finally
		{
			// Also runs when the input ends in any mode, with no check that all elements were
			// closed.
			handler.EndXMLDocument();
		}
	}

	/**
	 * Parser states kept in ModeStack; they are compared only for equality, so the values just
	 * need to differ.
	 */
	private static final int MODE_STARTDOC = 0;
	private static final int MODE_ENDDOC = 1;
	private static final int MODE_OPEN_TAG = 2;
	private static final int MODE_IN_COMMENT = 3;
	private static final int MODE_ELEMENT_DATA = 4;
	private static final int MODE_ENTITY = 5;
	private static final int MODE_BEGIN_ELEMENT = 7;
	private static final int MODE_END_ELEMENT = 8;
	private static final int MODE_END_SINGLE_ELEMENT = 9;
	private static final int MODE_CLOSE_TAG = 10;
	private static final int MODE_COMMENT = 11;
	private static final int MODE_IN_ELEMENT = 12;
	private static final int MODE_ELEMENT_ATTRIBUTE = 13;
	private static final int MODE_SYSTEM_ELEMENT = 14;
	private static final int MODE_END_SYSTEM_ELEMENT = 15;
}
