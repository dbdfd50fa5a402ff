/*
 * Builds Swing dialogs that center on their parent, map Escape to a window-close request and Enter
 * to pressing the focused or default button, and route each close request through an overridable
 * OnClose check. Each instance records itself in a shared static list and listens to its owner
 * window chain, so activating an owner brings a modal dialog back in front. Dispose undoes both.
 * Subclasses receive button clicks through OnAction. The nested confirm dialogs store the clicked
 * choice in a field that Show or ShowConfirm returns once the modal show call has come back.
 * Static helpers pick an owner from an arbitrary parent object and build and show these dialogs in
 * one call.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base for dialogs in this toolkit; the instance itself is the ActionListener handed to its
 * buttons and the WindowListener attached to its owner windows.
 */
public abstract class L6Dialog extends JDialog implements ActionListener, WindowListener
{
	private L6Panel			m_content_panel;
	private Component		m_parent_component = null;
	private ResizeConstraints	m_resize_constraints = null;
	private boolean			m_widget_closeable;
	/**
	 * Shared by all instances: each dialog is appended in dialogInit whether or not it has an
	 * owner and removed in dispose, so the last element is the most recently created dialog not
	 * yet disposed.
	 */
	private static Vector g_unowned_dialogs = new Vector();
	/**
	 * When true, show moves keyboard focus to the root pane's default button.
	 */
	private boolean			m_focus_default_button = true;
	public L6Dialog( java.awt.Dialog owner, String title, boolean modal )
	{
		super( owner, title, modal );
		m_parent_component = owner;
	}
	public L6Dialog( java.awt.Frame owner, String title, boolean modal )
	{
		super( owner, title, modal );
		m_parent_component = owner;
	}
	/**
	 * Resolves the frame containing parent_component and uses it both as owner and as the
	 * component to center on.
	 */
	public L6Dialog( java.awt.Component parent_component, String title, boolean modal )
	{
		super( L6StaticUtils.GetFrame(parent_component), title, modal );
		m_parent_component = L6StaticUtils.GetFrame(parent_component);
	}
	/**
	 * Size bounds for the dialog; a maximum of -1 is what CreateFixedConstraints stores for a
	 * dimension left unfixed.
	 */
	public static class ResizeConstraints
	{
		public int m_min_width = 0;
		public int m_max_width = -1;
		public int m_min_height = 0;
		public int m_max_height = -1;
		/**
		 * Arguments come in min width, min height, max width, max height order, which differs from
		 * the field order above.
		 */
		public ResizeConstraints( int minwidth, int minheight, int maxwidth, int maxheight )
		{
			m_min_width = minwidth;
			m_min_height = minheight;
			m_max_width = maxwidth;
			m_max_height = maxheight;
		}
		/**
		 * Copies the component's current size into the fixed dimensions; for a 300x200 component
		 * with only fix_width set the result is min 300x0, max 300x-1.
		 */
		public static ResizeConstraints CreateFixedConstraints( Component comp, boolean fix_width, boolean fix_height )
		{
			int w = comp.getWidth();
			int h = comp.getHeight();
			return new ResizeConstraints( fix_width?w:0, fix_height?h:0, fix_width?w:-1, fix_height?h:-1 );
		}
	}
	/**
	 * JDialog calls this from its own constructor, before this class's field initializers run, so
	 * any field assigned here must not have an initializer or that initializer would overwrite it
	 * afterwards.
	 */
	protected void dialogInit()
	{
		m_content_panel = new L6Panel();

		// With no default close behaviour, a close request only produces WINDOW_CLOSING, and
		// processWindowEvent then asks OnClose whether to close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		super.dialogInit();
		setContentPane( m_content_panel );
		setResizable( false );
		// Plain dialogs close from the window widget or Escape; the confirm subclasses turn this
		// off.
		SetWidgetClosable( true );
		RegisterKeys();
		// Listen to the owner window and its ancestors
		Window ownerwindow = getOwner();
		if( ownerwindow == null )
		{
			L6Dbg.pl( "Warning: dialog created without owner!" );
			L6Dbg.stacktrace( "Dialog created without owner" );
			g_unowned_dialogs.add( this );
		}
		else
		{
			g_unowned_dialogs.add( this );
			// Walks the whole owner chain so windowActivated fires when any ancestor window is
			// activated.
			RecursiveAddWindowListener( ownerwindow );
		}
	}
	/**
	 * Only takes effect if called before show, which reads the flag once.
	 */
	public void SetFocusDefaultButton( boolean to )
	{
		m_focus_default_button = to;
	}
	/**
	 * Detaching from the owner chain stops later owner activations from pulling the disposed
	 * dialog to the front.
	 */
	public void dispose()
	{
		g_unowned_dialogs.remove( this );
		RecursiveRemoveWindowListener( getOwner() );
		super.dispose();
	}
	private void RegisterKeys()
	{
		RegisterDefaultKeys( getRootPane(), this );
	}
	/**
	 * Binds to the root pane with WHEN_IN_FOCUSED_WINDOW, so both keys work whichever component
	 * inside the window has focus. The window used for focus lookup is taken once here, so the
	 * root pane should already be inside its window.
	 */
	public static void RegisterDefaultKeys( final JRootPane root, final Component windowcomp )
	{
		final Window parent_window = SwingUtilities.getWindowAncestor( root );
		KeyStroke esc_key = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false );
		AbstractAction escape_action = new AbstractAction()
		{
			public void actionPerformed( ActionEvent ev )
			{
				// A Window gets a WINDOW_CLOSING event, which for an L6Dialog goes through
				// processWindowEvent and OnClose; other components are just hidden.
				if( windowcomp instanceof Window )
					windowcomp.dispatchEvent( new WindowEvent( (Window)windowcomp, WindowEvent.WINDOW_CLOSING ) );
				else if( windowcomp instanceof Dialog )
					((Dialog)windowcomp).dispatchEvent( new WindowEvent( (Window)windowcomp, WindowEvent.WINDOW_CLOSING ) );
				else
					windowcomp.setVisible( false );
			}
		};
		KeyStroke enter_key = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false );
		AbstractAction enter_action = new AbstractAction()
		{
			public void actionPerformed( ActionEvent ev )
			{
				AbstractButton button = null;
				Component comp = parent_window == null ? null : parent_window.getFocusOwner();
				// A focused button takes precedence over the default button, so Enter activates
				// whatever button the user tabbed to.
				if( comp instanceof AbstractButton )
					button = (AbstractButton)comp;
				else
					button = root.getDefaultButton();
				if( button != null )
				{
					// Arming, then pressing and releasing the model makes the button fire its
					// action as a mouse click would; the final disarm leaves the model idle.
					button.getModel().setArmed( true );
					button.getModel().setPressed( true );
					button.getModel().setPressed( false );
					button.getModel().setArmed( false );
				}
			}
		};
		root.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( esc_key, "ESCAPE" );
		root.getActionMap().put( "ESCAPE", escape_action );
		root.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( enter_key, "ENTER" );
		root.getActionMap().put( "ENTER", enter_action );
	}
	/**
	 * Recursion stops at a null owner or at a window that is its own owner.
	 */
	private void RecursiveAddWindowListener( final Window ownerwindow )
	{
		if( ownerwindow == null )
			return;
		ownerwindow.addWindowListener( this );
		Window ancestor_window = ownerwindow.getOwner();
		if( ancestor_window != ownerwindow )		// Check for the owner window being the only one in the tree
			RecursiveAddWindowListener( ancestor_window );
	}
	/**
	 * Brings the most recently created undisposed dialog forward, and only if it is modal and
	 * currently visible.
	 */
	public static void MaybeShowTopModal()
	{
		if( g_unowned_dialogs.size() <= 0 )
			return;
		try
		{
			L6Dialog d = (L6Dialog)g_unowned_dialogs.lastElement();
			if( d != null && d.isModal() && d.isVisible() )
				d.toFront();
		}
		catch( NoSuchElementException nsee )
		{
			return;
		}
	}
	private void RecursiveRemoveWindowListener( final Window ownerwindow )
	{
		if( ownerwindow == null )
			return;
		ownerwindow.removeWindowListener( this );
		Window ancestor_window = ownerwindow.getOwner();
		if( ancestor_window != ownerwindow )		// Check for the owner window being the only one in the tree
			RecursiveRemoveWindowListener( ancestor_window );
	}
	public L6Panel GetPanel()
	{
		return m_content_panel;
	}
	/**
	 * The sizes are for the content panel, not the window; pack then fits the window around it.
	 */
	public void SetSize( int x, int y )
	{
		m_content_panel.setPreferredSize( new Dimension(x,y) );
		pack();
	}
	/**
	 * The superclass handles the event first; the dialog only closes when OnClose approves.
	 */
	protected void processWindowEvent( WindowEvent wev )
	{
		super.processWindowEvent( wev );
		if( wev.getID() == WindowEvent.WINDOW_CLOSING )
		{
			if( OnClose( wev ) )
				Close();
		}
	}
	protected void SetWidgetClosable( boolean to )
	{
		m_widget_closeable = to;
	}
	/**
	 * Overridable veto for close requests from the window widget or Escape; by default returns the
	 * flag set by SetWidgetClosable.
	 */
	public boolean OnClose( WindowEvent ev )
	{
		return m_widget_closeable;
	}
	/**
	 * Focus and position are set up before the dialog becomes visible; for a modal dialog
	 * super.show blocks until it is hidden, which lets the Show methods read their result right
	 * after it returns.
	 */
	public void show()
	{
		if( m_parent_component != null )
			m_parent_component.requestFocus();
		final javax.swing.JButton default_button = getRootPane().getDefaultButton();
		if( default_button != null && m_focus_default_button )
		{
			default_button.requestFocusInWindow();
		}
		setLocationRelativeTo( m_parent_component );
		// Show on the event dispatch thread, waiting for it when called from another thread
		if( SwingUtilities.isEventDispatchThread() )
		{
			super.show();
		}
		else
		{
			// invokeAndWait waits for the Runnable, so a modal dialog still blocks the calling
			// thread; failures are only logged and the caller carries on as if the dialog had
			// closed.
			try
			{
				SwingUtilities.invokeAndWait( new Runnable()
				{
					public void run()
					{
						L6Dialog.super.show();
					}
				} );
			}
			catch( Exception ex )
			{
				L6Dbg.ex( ex );
			}
		}
	}
	/**
	 * Skips the focus, centering and thread handling done by show.
	 */
	public void ShowInThisThread()
	{
		super.show();
	}
	public void Beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}
	public void Alert()
	{
		toFront();
		Beep();
	}
	/**
	 * Hiding first releases a blocked modal show; dispose then removes the dialog from the shared
	 * list and the owner listeners.
	 */
	public void Close()
	{
		hide();
		dispose();
	}
	public void toFront()
	{
		super.toFront();
		L6GUIUtils.ForceWindowToFront( this );
	}
	/**
	 * Every button built by the nested classes uses this dialog as listener, so all their clicks
	 * end up in OnAction.
	 */
	public void actionPerformed( ActionEvent ev )
	{
		OnAction( ev );
	}
	public abstract void OnAction( ActionEvent ev );
	public L6Panel CreateCenteredFlowPanel()
	{
		L6Panel panel = new L6Panel();
		panel.SetFlowLayout();
		return panel;
	}
	public L6Panel CreateCenteredFlowPanel( Component comp )
	{
		L6Panel panel = new L6Panel();
		panel.SetFlowLayout();
		panel.Add( comp );
		return panel;
	}
	/**
	 * Null entries are skipped, which lets callers leave out optional buttons by putting null in
	 * the array.
	 */
	public L6Panel CreateCenteredFlowPanel( Component comps[] )
	{
		L6Panel panel = new L6Panel();
		panel.SetFlowLayout();
		for( int x = 0; x < comps.length; x++ )
			if( comps[x] != null )
				panel.Add( comps[x] );
		return panel;
	}
	public JButton SetDefaultButton( JButton button )
	{
		getRootPane().setDefaultButton( button );
		return button;
	}
	public L6Panel CreateCenteredFlowPanel( Component comps[], int hgap, int vgap )
	{
		L6Panel panel = new L6Panel();
		panel.SetFlowLayout( FlowLayout.CENTER, hgap, vgap );
		for( int x = 0; x < comps.length; x++ )
			if( comps[x] != null )
				panel.Add( comps[x] );
		return panel;
	}
	/**
	 * Inner class, so each instance belongs to an enclosing dialog; the command string is what
	 * OnAction compares against.
	 */
	public class CommandButton extends JButton
	{
		public CommandButton( String text, ActionListener listener, String command )
		{
			super( text );
			setActionCommand( command );
			addActionListener( listener );
		}
	}
	public void windowOpened( WindowEvent ev ) {}
	public void windowClosed( WindowEvent ev ) {}
	public void windowIconified( WindowEvent ev ) {}
	public void windowDeiconified( WindowEvent ev ) {}
	/**
	 * Called for the owner windows registered in dialogInit, keeping a modal dialog above its
	 * owners whenever one of them is activated.
	 */
	public void windowActivated( WindowEvent ev )
	{
		if( isModal() )
			toFront();
	}
	public void windowClosing( WindowEvent ev ) {}
	public void windowDeactivated( WindowEvent ev ) {}

	//===========================================================

	public static class ConfirmDialog extends L6Dialog
	{
		/**
		 * Commands are compared by identity in OnAction, so only these exact constant instances
		 * are recognised.
		 */
		private static final String kYES = "Yes";
		private static final String kNO = "No";
		private static final String kCANCEL = "Cancel";
		public static final int YES = 1;
		public static final int NO = 0;
		public static final int CANCEL = -1;
		/**
		 * Stays CANCEL unless a button sets it.
		 */
		private int m_result = CANCEL;
		public ConfirmDialog( Dialog owner, String title, String msg, int width, String yes, String no, String cancel )
		{
			super( owner, title, true );
			Init( msg, width, yes, no, cancel );
		}
		public ConfirmDialog( Frame owner, String title, String msg, int width, String yes, String no, String cancel )
		{
			super( owner, title, true );
			Init( msg, width, yes, no, cancel );
		}
		public ConfirmDialog( Component parent_component, String title, String msg, int width, String yes, String no, String cancel )
		{
			super( parent_component, title, true );
			Init( msg, width, yes, no, cancel );
		}
		/**
		 * Window closing is vetoed, so Escape and the close widget leave the dialog open and only
		 * a button ends it.
		 */
		private void Init( String msg, int width, String yes, String no, String cancel )
		{
			SetWidgetClosable( false );
			getRootPane().setWindowDecorationStyle( JRootPane.QUESTION_DIALOG );

			JLabel label = new JLabel( L6StaticUtils.StringToTableHTML( msg, width, 10 ) );
			GetPanel().SetBorderLayout( 5, 5 );
			GetPanel().Add( label, BorderLayout.NORTH );

			// Buttons run left to right as cancel, no, yes; a null cancel label drops that button
			// because the flow panel skips nulls.
			CommandButton buttons[] =
				{
					cancel==null?null: new CommandButton( cancel, this, kCANCEL ),
					new CommandButton( no, this, kNO ),
					new CommandButton( yes, this, kYES )
				};
			// Yes is the default, so Enter with no button focused answers YES.
			SetDefaultButton( buttons[2] );
			GetPanel().Add( CreateCenteredFlowPanel( buttons, 10, 5 ), BorderLayout.SOUTH );

			pack();
		}
		public void OnAction( ActionEvent ev )
		{
			String action = ev.getActionCommand();
			if( action == kYES )
			{
				m_result = YES;
				Close();
			}
			else if( action == kNO )
			{
				m_result = NO;
				Close();
			}
			else if( action == kCANCEL )
			{
				m_result = CANCEL;
				Close();
			}
		}
		/**
		 * Blocks until a button closes the modal dialog, then returns YES, NO or CANCEL.
		 */
		public int Show()
		{
			show();
			return m_result;
		}
	}

	public static class MultiConfirmDialog extends L6Dialog
	{
		private static final String kYESALL = "Yes to all";
		private static final String kYES = "Yes";
		private static final String kNO = "No";
		private static final String kNOALL = "No to all";
		private static final String kCANCEL = "Cancel";
		/**
		 * These values differ from ConfirmDialog's, for example YES is 2 here and 1 there, so
		 * results must be compared against this class's constants.
		 */
		public static final int YESALL = 3;
		public static final int YES = 2;
		public static final int NO = 1;
		public static final int NOALL = 0;
		public static final int CANCEL = -1;
		private int m_result = CANCEL;
		public MultiConfirmDialog( Dialog owner, String title, String msg, int width, String yesall, String yes, String no, String noall, String cancel, int def_opt )
		{
			super( owner, title, true );
			Init( msg, width, yesall, yes, no, noall, cancel, def_opt );
		}
		public MultiConfirmDialog( Frame owner, String title, String msg, int width, String yesall, String yes, String no, String noall, String cancel, int def_opt )
		{
			super( owner, title, true );
			Init( msg, width, yesall, yes, no, noall, cancel, def_opt );
		}
		public MultiConfirmDialog( Component parent_component, String title, String msg, int width, String yesall, String yes, String no, String noall, String cancel, int def_opt )
		{
			super( parent_component, title, true );
			Init( msg, width, yesall, yes, no, noall, cancel, def_opt );
		}
		private void Init( String msg, int width, String yesall, String yes, String no, String noall, String cancel, int def_opt )
		{
			SetWidgetClosable( false );
			getRootPane().setWindowDecorationStyle( JRootPane.QUESTION_DIALOG );
			JLabel label = new JLabel( L6StaticUtils.StringToTableHTML( msg, width, 10 ) );
			GetPanel().SetBorderLayout( 5, 5 );

			GetPanel().Add( label, BorderLayout.NORTH );

			// A null label leaves a null slot, which keeps the indices below aligned with the
			// options while the flow panel omits the button.
			JButton buttons[] =
				{
					yesall==null?null: new CommandButton( yesall, this, kYESALL ),
					yes==null?null: new CommandButton( yes, this, kYES ),
					no==null?null: new CommandButton( no, this, kNO ),
					noall==null?null: new CommandButton( noall, this, kNOALL ),
					cancel==null?null: new CommandButton( cancel, this, kCANCEL )
				};
			GetPanel().Add( CreateCenteredFlowPanel( buttons, 5, 5 ), BorderLayout.SOUTH );
			// Maps the requested option to its slot; an unknown def_opt falls back to the cancel
			// slot, and if the chosen slot is null no default button is set.
			switch( def_opt )
			{
			case NO:
				SetDefaultButton( buttons[2] );
				break;
			case YESALL:
				SetDefaultButton( buttons[0] );
				break;
			case YES:
				SetDefaultButton( buttons[1] );
				break;
			case NOALL:
				SetDefaultButton( buttons[3] );
				break;
			case CANCEL:
			default:
				SetDefaultButton( buttons[4] );
			}
			pack();
		}
		public void OnAction( ActionEvent ev )
		{
			String action = ev.getActionCommand();
			if( action == kYES )
			{
				m_result = YES;
				Close();
			}
			else if( action == kNO )
			{
				m_result = NO;
				Close();
			}
			else if( action == kYESALL )
			{
				m_result = YESALL;
				Close();
			}
			else if( action == kNOALL )
			{
				m_result = NOALL;
				Close();
			}
			else if( action == kCANCEL )
			{
				m_result = CANCEL;
				Close();
			}
		}
		public int Show()
		{
			show();
			return m_result;
		}
	}

	/**
	 * Fluent builder: each call adds content or buttons and returns the dialog, and ShowConfirm
	 * packs, shows modally and returns the result of the button that closed it.
	 */
	public static class CustomConfirmDialogBase extends L6Dialog
	{
		private static final String kBUTTON = "btn";
		/**
		 * Until CloseRes is called, Escape and the window widget cannot close the dialog.
		 */
		private boolean m_allow_close = false;
		private int m_close_result = CANCEL;
		protected static class CustomConfirmDialogButton extends L6ActionButton
		{
			/**
			 * Result that ShowConfirm returns when this button closes the dialog.
			 */
			public int m_res;
			public CustomConfirmDialogButton( String text, ActionListener listener, String command, int res )
			{
				super( text, listener, command );
				m_res = res;
			}
		}
		public static final int YES = 1;
		public static final int NO = 0;
		public static final int CANCEL = -1;
		/**
		 * Initialised after dialogInit has run but before Init, which places it at the bottom of
		 * the content panel.
		 */
		private L6Panel m_button_panel = L6Panel.CreateFlowPanel( FlowLayout.CENTER, 5, 5, false );
		private int m_result = CANCEL;
		public CustomConfirmDialogBase( Dialog owner, String title )
		{
			super( owner, title, true );
			Init();
		}
		public CustomConfirmDialogBase( Frame owner, String title )
		{
			super( owner, title, true );
			Init();
		}
		public CustomConfirmDialogBase( Component parent_component, String title )
		{
			super( parent_component, title, true );
			Init();
		}
		private void Init()
		{
			SetWidgetClosable( false );
			getRootPane().setWindowDecorationStyle( JRootPane.QUESTION_DIALOG );

			GetPanel().SetBorderLayout( 5, 5 );
			GetPanel().setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5 ) );

			GetPanel().Add( m_button_panel, BorderLayout.SOUTH );

			pack();
		}
		public final CustomConfirmDialogBase Title( String title )
		{
			setTitle( title );
			return this;
		}
		public final CustomConfirmDialogBase Btn( String text, int res )
		{
			return Btn( text, res, false, '\0' );
		}
		public final CustomConfirmDialogBase Btn( String text, int res, boolean default_button )
		{
			return Btn( text, res, default_button, '\0' );
		}
		public final CustomConfirmDialogBase Btn( String text, int res, char accel )
		{
			return Btn( text, res, false, accel );
		}
		public final CustomConfirmDialogBase Btn( String text, int res, boolean default_button, char accel )
		{
			return ABtn( text, res, default_button, accel, kBUTTON );
		}
		/**
		 * Buttons are appended left to right in call order. Only a command that is the kBUTTON
		 * constant itself reaches OnButton through OnAction; any other command needs an overriding
		 * OnAction.
		 */
		public final CustomConfirmDialogBase ABtn( String text, int res, boolean default_button, char accel, String command )
		{
			CustomConfirmDialogButton button = new CustomConfirmDialogButton( text, this, command, res );
			m_button_panel.Add( button );
			if( default_button )
				SetDefaultButton( button );
			// The NUL character marks that no mnemonic is wanted.
			if( accel != '\0' )
			{
				button.setMnemonic( accel );
			}
			return this;
		}
		public final CustomConfirmDialogBase NoDefBtnFocus()
		{
			SetFocusDefaultButton( false );
			return this;
		}
		public final CustomConfirmDialogBase MsgHTML( String msg, int width )
		{
			return Msg( L6StaticUtils.StringToTableHTML( msg, width, 10 ) );
		}
		public final CustomConfirmDialogBase Msg( String msg )
		{
			JLabel label = new JLabel( msg, SwingConstants.CENTER );
			GetPanel().Add( label, BorderLayout.NORTH );
			return this;
		}
		public final CustomConfirmDialogBase Obj( Component comp )
		{
			GetPanel().Add( comp, BorderLayout.CENTER );
			return this;
		}
		/**
		 * Lets the window widget and Escape close the dialog, with res as the result returned.
		 */
		public final CustomConfirmDialogBase CloseRes( int res )
		{
			m_allow_close = true;
			m_close_result = res;
			return this;
		}
		/**
		 * Packs again because content and buttons added after construction are not yet included in
		 * the size.
		 */
		public int ShowConfirm( boolean beep )
		{
			pack();
			if( beep )
				Toolkit.getDefaultToolkit().beep();
			show();
			return m_result;
		}
		public int ShowConfirm()
		{
			return ShowConfirm( false );
		}
		/**
		 * The result is recorded only when OnButton agrees, so a subclass can keep the dialog open
		 * for a button such as Help.
		 */
		public void OnAction( ActionEvent ev )
		{
			String action = ev.getActionCommand();
			if( action == kBUTTON )
			{
				CustomConfirmDialogButton button = (CustomConfirmDialogButton)ev.getSource();
				if( OnButton( button, button.m_res ) )
					CloseWithResult( button.m_res );
			}
		}
		protected boolean OnButton( CustomConfirmDialogButton button, int res )
		{
			return true;
		}
		/**
		 * Sets the result before approving, so ShowConfirm returns the CloseRes value after Escape
		 * or the close widget.
		 */
		public boolean OnClose( WindowEvent ev )
		{
			if( m_allow_close )
			{
				m_result = m_close_result;
				return true;
			}
			return false;
		}
		protected void CloseWithResult( int res )
		{
			m_result = res;
			Close();
		}
	}

	//===========================================================

	// Convenience dialogs, all blocking
	public static CustomConfirmDialogBase CustomConfirm( Dialog owner, String title )
	{
		return new CustomConfirmDialogBase( owner, title );
	}
	public static CustomConfirmDialogBase CustomConfirm( Frame owner, String title )
	{
		return new CustomConfirmDialogBase( owner, title );
	}
	public static CustomConfirmDialogBase CustomConfirm( Component cmp, String title )
	{
		return new CustomConfirmDialogBase( cmp, title );
	}
	public static int ShowConfirm( Object parent, String title, int width, String msg, String yes, String no, boolean beep )
	{
		return ShowConfirm( parent, title, width, msg, yes, no, null, beep );
	}
	public static int ShowConfirm( Object parent, String title, int width, String msg, String yes, String no )
	{
		return ShowConfirm( parent, title, width, msg, yes, no, null, false );
	}
	public static int ShowConfirm( Object parent, String title, String msg, String yes, String no )
	{
		return ShowConfirm( parent, title, -1, msg, yes, no, null, false );
	}
	public static boolean ShowYesNo( Object parent, String title, int width, String msg )
	{
		// True only for the Yes button; since ConfirmDialog vetoes closing and no cancel button is
		// made, No is the only other outcome.
		return ShowConfirm( parent, title, width, msg, "Yes", "No", null, false ) == L6Dialog.ConfirmDialog.YES;
	}
	public static boolean ShowYesNo( Object parent, String title, String msg )
	{
		return ShowConfirm( parent, title, -1, msg, "Yes", "No", null, false ) == L6Dialog.ConfirmDialog.YES;
	}
	public static int ShowYesNoCancel( Object parent, String title, int width, String msg )
	{
		return ShowConfirm( parent, title, width, msg, "Yes", "No", "Cancel", false );
	}
	public static int ShowYesNoCancel( Object parent, String title, String msg )
	{
		return ShowConfirm( parent, title, -1, msg, "Yes", "No", "Cancel", false );
	}
	public static int ShowConfirm( Object parent, String title, String msg, String yes, String no, String cancel )
	{
		return ShowConfirm( parent, title, -1, msg, yes, no, cancel, false );
	}
	/**
	 * Dialog and Frame parents become the direct owner, any other component is resolved to its
	 * frame, and a null or non-component parent falls back to the option pane's shared root frame.
	 */
	public static int ShowConfirm( Object parent, String title, int width, String msg, String yes, String no, String cancel, boolean beep )
	{
		ConfirmDialog cd = null;
		if( parent instanceof Dialog )
			cd = new ConfirmDialog( (Dialog)parent, title, msg, width, yes, no, cancel );
		else if( parent instanceof Frame )
			cd = new ConfirmDialog( (Frame)parent, title, msg, width, yes, no, cancel );
		else if( parent instanceof Component )
			cd = new ConfirmDialog( (Component)parent, title, msg, width, yes, no, cancel );
		else
			cd = new ConfirmDialog( JOptionPane.getRootFrame(), title, msg, width, yes, no, cancel );
		// Alert raises and beeps before the modal show.
		if( beep )
			cd.Alert();
		return cd.Show();
	}
	public static int ShowMultiConfirm( Object parent, String title, String msg, int def_opt )
	{
		// Uses a width of 350 and all five buttons.
		return ShowMultiConfirm( parent, title, 350, msg, "Yes to all", "Yes", "No", "No to all", "Cancel", def_opt );
	}
	public static int ShowMultiConfirm( Object parent, String title, int width, String msg, String yesall, String yes, String no, String noall, String cancel, int def_opt )
	{
		MultiConfirmDialog cd = null;
		if( parent instanceof Dialog )
			cd = new MultiConfirmDialog( (Dialog)parent, title, msg, width, yesall, yes, no, noall, cancel, def_opt );
		else if( parent instanceof Frame )
			cd = new MultiConfirmDialog( (Frame)parent, title, msg, width, yesall, yes, no, noall, cancel, def_opt );
		else if( parent instanceof Component )
			cd = new MultiConfirmDialog( (Component)parent, title, msg, width, yesall, yes, no, noall, cancel, def_opt );
		else
			cd = new MultiConfirmDialog( JOptionPane.getRootFrame(), title, msg, width, yesall, yes, no, noall, cancel, def_opt );
		return cd.Show();
	}
	/**
	 * Demo: three buttons with OK as default, but NoDefBtnFocus keeps focus off it; Help returns
	 * 2.
	 */
	public static void main( String args[] )
	{
		L6StaticUtils.SetOSLookandFeel();
		javax.swing.JComboBox cb = new JComboBox( new Object[]{ "asdf", "asdf3", "asdf4" } );
		CustomConfirm( (Frame)null, "Test" )
			.Btn( "Cancel", CustomConfirmDialogBase.CANCEL, 'c' )
			.Btn( "OK", CustomConfirmDialogBase.YES, true, 'o' )
			.Btn( "Help", 2, false, 'h' )
			.Msg( "<html><center>Test message.<br>Second line." )
			.Obj( cb )
			.NoDefBtnFocus()
			.ShowConfirm( true )
			;
	}

	public void SetResizeConstraints( ResizeConstraints resize )
	{
		m_resize_constraints = resize;
	}

	public static boolean ShowOptionalMessage( Component parent_gui_component, L6PreferenceManager prefs, String property, String title, String message )
	{
		return ShowOptionalMsgDialog( parent_gui_component, prefs, property, title, message, false, false, false );
	}
	
	public static boolean ShowOptionalAlert( Component parent_gui_component, L6PreferenceManager prefs, String property, String title, String message )
	{
		return ShowOptionalMsgDialog( parent_gui_component, prefs, property, title, message, true, false, false );
	}
	
	public static boolean ShowOptionalMsgDialog( Component parent_gui_component, L6PreferenceManager prefs, String property, String title, String message, boolean alert, boolean default_dont_show_again, boolean force_show )
	{
		// Example: with force_show false and the property already true, nothing is shown and false
		// is returned; a null prefs also suppresses the dialog unless forced.
		if( force_show == false && ( prefs == null || prefs.GetBooleanProperty( property, false ) ) )
			return false;
		JCheckBox dont_show_again = new JCheckBox( "Don't show this again", default_dont_show_again );
		JPanel border_panel = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
		border_panel.add( dont_show_again );
		// No CloseRes is set, so only the OK button ends this dialog.
		CustomConfirm( parent_gui_component, title )
			.MsgHTML( message, -1 )
			.Obj( border_panel )
			.Btn( "OK", 1 )
			.ShowConfirm( alert )
			;
		// Stores the checkbox state after the modal dialog returns, so unticking it shows the
		// message again next time; with null prefs on a forced show nothing is saved.
		if( prefs != null )
			prefs.SetBooleanProperty( property, dont_show_again.isSelected() );
		return true;
	}
}
