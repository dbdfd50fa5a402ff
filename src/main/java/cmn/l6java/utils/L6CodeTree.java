/*
 * Shows any object as a tree explored by reflection, where each node lists an object's public
 * fields and public no-argument methods. Expanding a method node calls the method and shows its
 * return value. CodeTreeModel exposes a root CodeTreeNode to the JTree, and each node builds its
 * children only when first asked. Deep or self-referencing object graphs are therefore explored
 * only as far as the user expands. Children are cached after that first build and no listener is
 * ever notified, so later changes to the inspected objects do not appear.
 */
package cmn.l6java.utils;

import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class L6CodeTree
	extends JTree
{

	/**
	 * Opens a window holding a scrollable tree for o, labelled with name.
	 */
	public static void ShowCodeTree (String name, Object o)
	{

		L6Frame.DefaultFrame frame = new L6Frame.DefaultFrame ("Code Tree", 2);
		L6Panel panel = frame.GetPanel ();
		panel.SetBorderLayout ();
		L6CodeTree tree = new L6CodeTree ();
		tree.SetObject (name, o);
		panel.Add (new JScrollPane (tree), BorderLayout.CENTER);
		panel.setPreferredSize (new Dimension (300, 500));
		frame.pack ();
		frame.CenterOnScreen ();
		frame.Show ();
	}

	public L6CodeTree ()
	{
		// Shows a handle on the root so its first level can be expanded.
		setShowsRootHandles (true);
	}

	/**
	 * Replaces the whole model, dropping any nodes built before.
	 */
	public void SetObject (String name, Object obj)
	{
		setModel (new CodeTreeModel (name, obj));
	}

	private static class CodeTreeNode
	{
		public CodeTreeNode (String name, Object object)
		{
			m_name = name;
			m_object = object;
			m_updated = false;
		}

		public CodeTreeNode (String name, Object object, Method method)
		{
			m_name = name;
			m_object = object;
			m_updated = false;
			m_method = method;
		}

		/**
		 * Marks the node built and recomputes its text, leaf flag and children from object. Null
		 * gives a "(null)" leaf, and a method node calls its method on the owning object and gets
		 * a single "Result" child. Integers, booleans and strings become leaves showing their
		 * value, and anything else gets one child per public field and per public method without
		 * parameters.
		 */
		public void UpdateNode (Object object)
		{
			m_updated = true;
			m_object = object;
			m_subnodes.clear ();
			if (m_object == null)
			{
				m_is_leaf = true;
				m_text = "(null)";
			}
			else if (m_method != null)
			{
				m_is_leaf = false;
				m_text = "";
				Object o = null;
				Object r;
				try
				{
					r = m_method.invoke (m_object);
				}
				catch (InvocationTargetException e)
				{
					// A failing call becomes a string result, so its Result child shows the quoted
					// text "(InvocationTargetException)".
					r = "(InvocationTargetException)";
				}
				catch (IllegalAccessException e)
				{
					r = "(IllegalAccessException)";
				}
				m_subnodes.add (new CodeTreeNode ("Result", r));
			}
			else
			{
				Class cls = m_object.getClass ();
				// A Method value gets no text and no children and stays marked as not a leaf.
				if (m_object instanceof Method)
				{
				}
				else if (m_object instanceof Integer)
				{
					m_is_leaf = true;
					// Shows decimal and hex, e.g. 255 gives "255 (0xff)" and -1 gives "-1
					// (0xffffffff)".
					m_text = "" + ((Integer) m_object).intValue () + " (0x" + Integer.toHexString (((Integer) m_object).intValue ()) + ")";
				}
				else if (m_object instanceof Boolean)
				{
					m_is_leaf = true;
					m_text = "" + ((Boolean) m_object).booleanValue ();
				}
				else if (m_object instanceof String)
				{
					m_is_leaf = true;
					m_text = "\"" + m_object + "\"";
				}
				else
				{
					m_text = null;
					m_is_leaf = false;

					// getFields and getMethods include inherited public members.
					Field[] fields = cls.getFields ();
					for (int i = 0; i < fields.length; i++)
					{
						try
						{
							Object o = fields[i].get (m_object);
							m_subnodes.add (new CodeTreeNode (fields[i].toString (), o));
						}
						catch (IllegalAccessException e)
						{
							m_subnodes.add (new CodeTreeNode (fields[i].toString (), "(illegal access)"));
						}
					}
					Method[] methods = cls.getMethods ();
					for (int i = 0; i < methods.length; i++)
					{
						if (methods[i].getParameterTypes ().length == 0)
						{
							// Method nodes keep the owning object, not the method, as their
							// object, so invoke has a receiver.
							m_subnodes.add (new CodeTreeNode (methods[i].toString (), m_object, methods[i]));
						}
					}
				}
			}
		}

		/**
		 * Children are built lazily on first query, so a method runs only when its node is
		 * expanded.
		 */
		public int GetNumSubNodes ()
		{
			if (!m_updated)
				UpdateNode (m_object);
			return m_subnodes.size ();
		}

		/**
		 * Reads the cached flag without building the node, so before the first build it reports
		 * false.
		 */
		public boolean IsLeaf ()
		{
			return m_is_leaf;
		}

		public CodeTreeNode GetSubNode (int index)
		{
			if (!m_updated)
				UpdateNode (m_object);
			// Out-of-range indexes return null instead of throwing.
			if (index < 0 || index >= GetNumSubNodes ())
				return null;
			return (CodeTreeNode) m_subnodes.get (index);
		}

		public int GetIndexOfSubNode (CodeTreeNode node)
		{
			if (!m_updated)
				UpdateNode (m_object);
			// CodeTreeNode does not override equals, so this is an identity search.
			return m_subnodes.indexOf (node);
		}

		/**
		 * Method nodes are not built here, so drawing a label never calls the method. Once built,
		 * a method node's empty text gives labels like "name - ".
		 */
		public String toString ()
		{
			if (!m_updated && m_method == null)
				UpdateNode (m_object);
			if (m_text == null)
				return m_name;
			return "" + m_name + " - " + m_text;
		}

		private boolean m_is_leaf = false;
		private Object m_object = null;
		private Vector m_subnodes = new Vector ();
		private String m_text = null;
		private String m_name = null;
		private boolean m_updated = false;
		private Method m_method = null;
	}

	/**
	 * Read-only TreeModel in which every query goes to a CodeTreeNode, which builds itself on
	 * demand.
	 */
	public static class CodeTreeModel
		implements TreeModel
	{
		public CodeTreeModel (String name, Object obj)
		{
			m_root = new CodeTreeNode (name, obj);
		}

		public void addTreeModelListener (TreeModelListener l)
		{
		}

		public Object getChild (Object parent, int index)
		{
			if (parent instanceof CodeTreeNode)
			{
				return ((CodeTreeNode) parent).GetSubNode (index);
			}
			return null;
		}

		public int getChildCount (Object parent)
		{
			if (parent instanceof CodeTreeNode)
			{
				return ((CodeTreeNode) parent).GetNumSubNodes ();
			}
			return 0;
		}

		public int getIndexOfChild (Object parent, Object child)
		{
			if (!(parent instanceof CodeTreeNode) || !(child instanceof CodeTreeNode))
				return -1;
			return ((CodeTreeNode) parent).GetIndexOfSubNode ((CodeTreeNode) child);
		}

		public Object getRoot ()
		{
			return m_root;
		}

		/**
		 * Anything that is not a node is treated as a leaf.
		 */
		public boolean isLeaf (Object node)
		{
			if (node instanceof CodeTreeNode)
			{
				return ((CodeTreeNode) node).IsLeaf ();
			}
			return true;
		}

		public void removeTreeModelListener (TreeModelListener l)
		{
		}

		/**
		 * Edits from the tree are ignored, because values are only ever read by reflection.
		 */
		public void valueForPathChanged (TreePath path, Object newvalue)
		{
		}

		private CodeTreeNode m_root = null;
	}
}
