/*
 * Builds an in-memory tree of elements from the callbacks of L6XMLParser, then lets callers look
 * elements up by a dotted path or print the tree. Read passes this object to the parser as its
 * handler. StartXMLDocument creates a new element named "root" that holds the top-level elements.
 * Each BeginXMLElement attaches a new element to the current one and pushes the current one onto a
 * stack; EndXMLElement pops it back. Attributes and text go to whichever element is current.
 */
package cmn.l6java.io.xml;

import cmn.l6java.core.L6Dbg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class L6StructuredXMLDocument implements L6XMLParser.XMLDocumentHandler
{
	/**
	 * A tree node holding a name, an attribute map, text data and an ordered list of child
	 * elements.
	 */
	public static class Element
	{
		public Element(String name2)
		{
			m_name = name2;
		}

		public String GetName()
		{
			return m_name;
		}

		public void AddSubElement(Element sub_element)
		{
			m_subelements.add(sub_element);
		}

		/**
		 * Text can arrive in several pieces, because the parser reports text each time a tag
		 * interrupts it, so pieces are joined and data stays null until some arrives; for
		 * "<a>x<b/>y</a>" element a ends with data "xy".
		 */
		public void AddData(String data2)
		{
			if (m_data == null)
				m_data = data2;
			else
				m_data += data2;
		}

		public int GetNumSubElements()
		{
			return (m_subelements.size());
		}

		public Element GetSubElement(int element)
		{
			return ((Element)m_subelements.get(element));
		}

		public String GetData()
		{
			return (m_data);
		}

		public void SetAttribute(String name, String value)
		{
			m_attributes.put(name, value);
		}

		public String GetAttribute(String name)
		{
			return ((String)m_attributes.get(name));
		}

		/**
		 * Returns the element's own map, so changes made through it change the element.
		 */
		public HashMap GetAttributeMap()
		{
			return (m_attributes);
		}

		/**
		 * Scans children linearly from index start and returns the index of the first child with
		 * that name, or -1; passing a previous result plus one as start steps through repeated
		 * names, and a null name throws NullPointerException.
		 */
		public int FindSubElement(String name, int start)
		{
			int i;
			int y;

			for (i = start, y = m_subelements.size(); i < y; i++)
			{
				Element element = GetSubElement(i);

				if (element != null)
				{
					if (name.equals(element.GetName()))
						return (i);
				}
			}

			return (-1);
		}

		private String m_data = null;
		private String m_name = null;
		private HashMap m_attributes = new HashMap();
		private Vector m_subelements = new Vector();
	}

	/**
	 * Each read replaces the previous tree, since StartXMLDocument starts a new root.
	 */
	public void Read(File xml_document_to_read)
		throws IOException
	{
		L6XMLParser parser = new L6XMLParser();

		parser.Parse(xml_document_to_read, this);
	}

	public void StartXMLDocument()
		throws L6XMLParser.XMLException
	{
		m_read_stack.clear();
		// The root is not part of the file; top-level elements become its children, and
		// FindElement paths begin below it.
		m_root = new Element("root");
		m_current_read_elem = m_root;
	}

	public void EndXMLDocument()
		throws L6XMLParser.XMLException
	{
		// The parser calls this from its finally block, so after a parse error m_root still holds
		// the part of the tree built so far.
		m_read_stack.clear();
		m_current_read_elem = null;
	}

	public void BeginXMLElement(String name)
		throws L6XMLParser.XMLException
	{
		Element new_elem = new Element(name);

		if (m_current_read_elem != null)
			m_current_read_elem.AddSubElement(new_elem);

		// The parent is pushed before switching so the matching EndXMLElement can make it current
		// again.
		m_read_stack.push(m_current_read_elem);
		m_current_read_elem = new_elem;
	}

	public void SetXMLAttribute(String name, String value)
		throws L6XMLParser.XMLException
	{
		if (m_current_read_elem != null)
			m_current_read_elem.SetAttribute(name, value);
	}

	public void SetXMLElementData(String data)
		throws L6XMLParser.XMLException
	{
		if (m_current_read_elem != null)
			m_current_read_elem.AddData(data);
	}

	public void EndXMLElement(String name, boolean is_single_element)
		throws L6XMLParser.XMLException
	{
		// The name and the single-element flag are not compared; each call restores whichever
		// element was current before the most recent unmatched BeginXMLElement.
		m_current_read_elem = (Element)m_read_stack.pop();
	}

	public void OnXMLError(String error, int line, int col)
		throws L6XMLParser.XMLException
	{
		L6Dbg.pl("XML parse error at line " + line + " col " + col + ": " + error);
		// This message-only constructor leaves line and column at -1, and the parser fills them in
		// before rethrowing.
		throw (new L6XMLParser.XMLException(error));
	}

	public void XMLComment(String comment)
		throws L6XMLParser.XMLException
	{
		// do nothing
	}

	public void Dump()
	{
		if (m_root == null)
			return;

		DumpElement(m_root, 0);
	}

	/**
	 * Prints the opening name, then attributes in HashMap order, then data, then children
	 * recursively, each nested level indented by two more spaces.
	 */
	private void DumpElement(Element element, int indentlevel)
	{
		pl("<" + element.GetName() + ">", indentlevel);
		indentlevel++;

		HashMap attribmap = element.GetAttributeMap();
		Set keyset = attribmap.keySet();

		for (Iterator i = keyset.iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			String value = (String)attribmap.get(key);

			pl("'" + key + "' = '" + value + "'", indentlevel);
		}

		if (element.GetData() != null)
			pl("data = '" + element.GetData() + "'", indentlevel);

		for (int sube = 0, y = element.GetNumSubElements(); sube < y; sube++)
		{
			DumpElement(element.GetSubElement(sube), indentlevel);
		}

		indentlevel--;
		pl("</" + element.GetName() + ">", indentlevel);
	}

	private void pl(String text, int indentlevel)
	{
		while (indentlevel-- > 0)
			System.out.print("  ");

		System.out.println(text);
	}

	public Element FindElement(String path)
	{
		if (m_root == null)
			return (null);

		return (FindElement(m_root, path));
	}

	/**
	 * Splits at the first dot and takes only the first matching child at each level;
	 * "config.db.host" finds the first "config" under the root, then the first "db" in it, then
	 * the first "host", returning null as soon as one is missing.
	 */
	private Element FindElement(Element root, String path)
	{
		boolean is_last = false;
		int dot = path.indexOf('.');

		if (dot == -1)
		{
			dot = path.length();
			is_last = true;
		}

		int subindex = root.FindSubElement(path.substring(0, dot), 0);
		Element sub_elem = null;

		if (subindex == -1)
			return (null);

		sub_elem = root.GetSubElement(subindex);

		if (is_last)
			return (sub_elem);

		return (FindElement(sub_elem, path.substring(dot + 1)));
	}

	/**
	 * Holds the parents of the current element while reading.
	 */
	private Stack m_read_stack = new Stack();
	private Element m_current_read_elem = null;
	private Element m_root = null;
}
