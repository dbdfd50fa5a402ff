/*
 * A JPanel that bundles layout setup, child adding and background painting into one class. The
 * static Create* factories build a panel and choose a layout through the Set*Layout methods. Some
 * of those setters also set a flag that decides whether the Add* calls put a child at the front or
 * the back of the child list. Every Add* call turns on double buffering for Swing children, and
 * the positioned ones shift their coordinates by the add offset. A background image, when set,
 * replaces the normal paint and can size the panel to the image. The nested StackingLayout centres
 * children in one horizontal row.
 */
package cmn.l6java.gui;

import cmn.l6java.utils.L6StaticUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class L6Panel extends JPanel
{
    /**
     * Offset added to the x and y given to the Add methods before a child is placed; at zero,
     * coordinates are used as given.
     */
    private int m_translatex=0;
    private int m_translatey=0;
    /**
     * When true, Add appends children at the end of the child list (index -1); when false, it
     * inserts them at index 0. Only the flow, vertical flow and box setters turn it on, and
     * nothing turns it back off.
     */
    private boolean m_reverse_layout=false;
    /**
     * Image painted instead of the normal panel background; null falls back to the default
     * painting.
     */
    private L6Image m_background=null;
    private int m_bg_offset_x=0;
    private int m_bg_offset_y=0;
    /**
     * One Dimension reused by SetSize as the preferred, minimum and maximum size, so all three
     * change together on each call.
     */
    private Dimension m_prefsize=new Dimension(0, 0);
    private boolean m_grab_focus=false;

    //request focus when clicking in window to allow key strokes
    public void SetGrabFocus(boolean b){
        // The panel must be focusable for requestFocus to give it key strokes. Clearing the flag
        // makes it unfocusable again, while mouse events stay enabled and are then ignored.
        m_grab_focus=b;
        setFocusable(m_grab_focus);
        if( m_grab_focus ){
            // Enabling the mouse mask makes Swing send mouse events to processMouseEvent even when
            // no mouse listener is registered.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }
    }
    protected void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e); //to keep listeners working
        switch(e.getID()) {
        case MouseEvent.MOUSE_PRESSED : {
            // Only a press takes focus; releases and clicks pass through unchanged.
            if( m_grab_focus ){
                requestFocus();
            }
            break;
                                      }
        }
    }

    /**
     * The plain panel gets a BorderLayout with no gaps, double buffering and no background image.
     */
    public L6Panel(){
        InitPanel();
        setLayout(new BorderLayout(0, 0));
        setDoubleBuffered(true);
    }
    public L6Panel( L6Image bg ){
        this( bg, true );
    }
    public L6Panel( L6Image bg, boolean transparent ){
        this( bg, transparent, false );
    }
    /**
     * Image panels use absolute layout and are sized from the image, so children are placed by
     * coordinates over it.
     */
    public L6Panel( L6Image bg, boolean transparent, boolean windoze_fix ){
        InitPanel();
        SetAbsoluteLayout();
        SetBackground( bg, true, windoze_fix );
        setOpaque(transparent);
    }

    private void InitPanel(){
    }

    public void SetBackground( L6Image bg, boolean setsize ){ SetBackground( bg, setsize, false ); }
    /**
     * With setsize, the panel is made one pixel smaller than the image each way, or two pixels
     * smaller when windoze_fix is set on Windows. A 100x50 image gives 99x49, or 98x48. A null
     * image leaves the size alone and repaints with the default background.
     */
    public void SetBackground( L6Image bg, boolean setsize, boolean windoze_fix ){
        m_background=bg;
        if( setsize && m_background!=null ){
            if (windoze_fix) {
                if (L6StaticUtils.IsWindows())
                    // this for windows
                    SetSize( bg.Width()-2, bg.Height()-2 );
                else
                    SetSize( bg.Width()-1, bg.Height()-1 );
            }else
                SetSize( bg.Width()-1, bg.Height()-1 );
        }
        repaint();
    }

    /**
     * Like SetBackground, but with setsize the panel gets exactly the image's width and height.
     */
    public void SetBackgroundNoWindowFix( L6Image bg, boolean setsize ){
        m_background=bg;
        if( setsize && m_background!=null ){
            SetSize( bg.Width(), bg.Height() );
        }
        repaint();
    }

    /**
     * The offsets are read only in paintComponent. This call does not repaint, so the new position
     * shows on the next paint.
     */
    public void SetBackgroundOffset( int x, int y ){
        m_bg_offset_x=x;
        m_bg_offset_y=y;
    }

    public void SetComponentAddOffset( int x, int y ){
        m_translatex=x;
        m_translatey=y;
    }
    /**
     * Sets the add offset to the negative of this panel's position in its parent, so coordinates
     * given in the parent's space land on the same spot inside this panel. With the panel at
     * (40,10), Add at (50,20) places the child at (10,10). It reads the current position, so call
     * it after the panel has been placed.
     */
    public void SetComponentAddOffsetByPosition(){
        m_translatex=-getX();
        m_translatey=-getY();
    }

    /**
     * A null layout means children keep the bounds the Add methods give them; the Add overloads
     * test getLayout()==null to detect this mode.
     */
    public void SetAbsoluteLayout(){
        setLayout(null);
    }
    public void SetFlowLayout(){
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        m_reverse_layout=true;
    }
    public void SetFlowLayout( int align ){
        setLayout(new FlowLayout(align, 0, 0));
        m_reverse_layout=true;
    }

    public void SetVerticalFlowLayout(){
        setLayout(new L6VerticalFlowLayout());
        m_reverse_layout=true;
    }
    public void SetVerticalFlowLayout( int align ){
        setLayout(new L6VerticalFlowLayout(align));
        m_reverse_layout=true;
    }
    public void SetVerticalFlowLayout( int align, int hgap, int vgap ){
        setLayout(new L6VerticalFlowLayout(align, hgap, vgap));
        m_reverse_layout=true;
    }

    public void SetFlowLayout( int align, int hgap, int vgap ){
        setLayout(new FlowLayout(align, hgap, vgap));
        m_reverse_layout=true;
    }
    /**
     * The border, grid and gridbag setters leave the add-order flag as it is.
     */
    public void SetBorderLayout(){
        setLayout(new BorderLayout());
    }
    public void SetBorderLayout( int hgap, int vgap ){
        setLayout(new BorderLayout(hgap, vgap));
    }
    public void SetBoxLayout( int direction ){
        setLayout(new BoxLayout(this, direction));
        m_reverse_layout=true;
    }
    /**
     * Takes columns first and passes them to GridLayout in its rows, cols order. Left-to-right
     * orientation makes the cells fill from the left.
     */
    public void SetGridLayout( int cols, int rows ){
        setLayout(new GridLayout(rows, cols));
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
    public void SetGridLayout( int cols, int rows, int hgap, int vgap ){
        setLayout(new GridLayout(rows, cols, hgap, vgap));
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
    public void SetGridBagLayout(){
        setLayout(new GridBagLayout());
    }
    public void SetHorizontalStackingLayout( int padding, boolean collapse_invisible ){
        setLayout(new StackingLayout(padding, collapse_invisible));
    }

    /**
     * Each factory starts from the plain constructor, replaces its BorderLayout with the requested
     * layout, and passes the boolean straight to setOpaque.
     */
    public static L6Panel CreateAbsolutePanel( boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetAbsoluteLayout();
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateFlowPanel( boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetFlowLayout();
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateFlowPanel( int align, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetFlowLayout(align);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateFlowPanel( int align, int hgap, int vgap, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetFlowLayout(align, hgap, vgap);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateVerticalFlowPanel(boolean transparent){
        L6Panel panel=new L6Panel();
        panel.SetVerticalFlowLayout();
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateVerticalFlowPanel(int align, boolean transparent){
        L6Panel panel=new L6Panel();
        panel.SetVerticalFlowLayout(align);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateVerticalFlowPanel(int align, int hgap, int vgap, boolean transparent){
        L6Panel panel=new L6Panel();
        panel.SetVerticalFlowLayout(align, hgap, vgap);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateHorizontalStackingPanel( int padding, boolean collapse_invisible, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetHorizontalStackingLayout(padding, collapse_invisible);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateGridBagPanel( boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetGridBagLayout();
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateGridPanel( int cols, int rows, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetGridLayout(cols, rows);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateGridPanel( int cols, int rows, int hgap, int vgap, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetGridLayout(cols, rows, hgap, vgap);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateBorderPanel( boolean transparent ){
        // Delegates with zero horizontal and vertical gaps.
        return CreateBorderPanel(0, 0, transparent);
    }
    public static L6Panel CreateBorderPanel( int hgap, int vgap, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetBorderLayout(hgap, vgap);
        panel.setOpaque(transparent);
        return panel;
    }
    public static L6Panel CreateBoxPanel( int direction, boolean transparent ){
        L6Panel panel=new L6Panel();
        panel.SetBoxLayout(direction);
        panel.setOpaque(transparent);
        return panel;
    }

    /**
     * Every Add path runs this, so Swing children are double buffered; plain AWT components are
     * left as they are.
     */
    private void ProcessComponent( Component c ){
        if( c instanceof JComponent ){
            JComponent jc=(JComponent)c;
            jc.setDoubleBuffered(true);
        }
    }
    /**
     * Sets the bounds directly even when a layout manager is installed, which may replace them
     * when it lays out. The offset moves x and y only, never w and h.
     */
    public void Add( Component c, int x, int y, int w, int h ){
        c.setBounds(x+m_translatex, y+m_translatey, w, h);
        ProcessComponent(c);
        // Index -1 appends. Index 0 puts the child first, which Swing paints last, so in absolute
        // layout the newest child is drawn on top of the older ones.
        add(c, m_reverse_layout?-1:0);
    }
    public void Add( Component c, int x, int y ){
        if( getLayout()==null ){
            // manually set compo pos (absolute layout)
            Dimension size=c.getPreferredSize();
            // In absolute layout the child gets its preferred size at the shifted position.
            c.setBounds(x+m_translatex, y+m_translatey, (int)size.getWidth(), (int)size.getHeight());
        }else{
            // posix will be = 0|0 anyway, layout will position it
            c.setLocation(x+m_translatex, y+m_translatey);
        }
        ProcessComponent(c);
        add(c, m_reverse_layout?-1:0);
    }

    /**
     * A negative w or h keeps that part of the child's preferred size, and with both negative the
     * child's size is not touched. For a child preferring 80x20, AddPrefSize(c, 120, -1) fixes it
     * at 120x20 before adding. Non-Swing components get setSize instead of a preferred size.
     */
    public void AddPrefSize( Component c, int w, int h ){
        Dimension size=c.getPreferredSize();
        if( w>=0 ){
            size.width=w;
        }
        if( h>=0 ){
            size.height=h;
        }
        if( w>=0 || h>=0 ){
            if( c instanceof JComponent ){
                ((JComponent)c).setPreferredSize(size);
            }else{
                c.setSize(size);
            }
        }
        // Delegates to Add(c), so in absolute layout the child keeps its current location shifted
        // by the add offset.
        Add(c);
    }

    public void AddPrefSize( Component c, int w, int h, Object constraints ){
        Dimension size=c.getPreferredSize();
        if( w>=0 ){
            size.width=w;
        }
        if( h>=0 ){
            size.height=h;
        }
        if( w>=0 || h>=0 ){
            if( c instanceof JComponent ){
                ((JComponent)c).setPreferredSize(size);
            }else{
                c.setSize(size);
            }
        }
        Add(c, constraints);
    }

    /**
     * In absolute layout the child's current location is shifted by the add offset and its size
     * set to its preferred size. With a layout manager the child is only added.
     */
    public void Add( Component c ){
        if( getLayout()==null ){
            Dimension size=c.getPreferredSize();
            c.setBounds(c.getX()+m_translatex, c.getY()+m_translatey, (int)size.getWidth(), (int)size.getHeight());
        }
        ProcessComponent(c);
        add(c, m_reverse_layout?-1:0);
    }
    /**
     * Adds each element in array order through Add(c), so the add-order flag decides their final
     * order in the panel.
     */
    public void Add( Component ca[] ){
        for( int i=0; i<ca.length; i++ ){
        Add(ca[i]);
    }
}

/**
 * The constraints go to the layout manager unchanged, and no offset is applied on this path.
 */
public void Add( Component c, Object constraints ){
    ProcessComponent(c);
    add(c, constraints, m_reverse_layout?-1:0);
}
/**
 * Wraps the component in a scroll pane and gives the pane, not the component, the bounds; the
 * returned pane lets the caller set scrolling options.
 */
public JScrollPane AddScroll( Component c, int x, int y, int w, int h ){
    JScrollPane pane=new JScrollPane(c);
    Add(pane, x, y, w, h);
    return pane;
}

/**
 * Pins the preferred, minimum and maximum size to w by h so layout managers that honour them keep
 * the panel at that size, then resizes it at once.
 */
public void SetSize( int w, int h ){
    m_prefsize.width=w;
    m_prefsize.height=h;
    setPreferredSize(m_prefsize);
    setMinimumSize(m_prefsize);
    setMaximumSize(m_prefsize);
    setSize(w, h);
}

/**
 * Moves c to index 0 of its parent, which Swing paints last, so it ends up above its siblings. A
 * component with no parent is left alone. Only invalidate is called, so a parent with a layout
 * manager lays out again on its next validation.
 */
public static void ToFront( Component c ){
    Container parent=c.getParent();
    if( parent==null ){
        return;
    }
    parent.remove(c);
    parent.add(c, 0);
    parent.invalidate();
    c.repaint();
}

/**
 * Moves c to the end of its parent's child list, so it is painted first and sits below its
 * siblings.
 */
public static void ToBack( Component c ){
    Container parent=c.getParent();
    if( parent==null ){
        return;
    }
    parent.remove(c);
    parent.add(c, -1);
    parent.invalidate();
    c.repaint();
}

/**
 * With a background set, only the image is drawn at the background offset and super.paintComponent
 * is skipped, so nothing fills the area under the image.
 */
public void paintComponent( Graphics g ){
    if( m_background!=null ){
        m_background.paintIcon(this, g, m_bg_offset_x, m_bg_offset_y);
    }else{
        super.paintComponent(g);
    }
}

public void RepaintNow(){
}
/**
 * A w or h below zero keeps the child's preferred size that way, as in AddPrefSize. Null insets
 * are turned into all-zero insets so the constraints always carry an Insets object.
 */
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight, int w, int h, double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady ){
    Dimension size=c.getPreferredSize();
    if( w>=0 ){
        size.width=w;
    }
    if( h>=0 ){
        size.height=h;
    }
    if( w>=0 || h>=0 ){
        if( c instanceof JComponent ){
            ((JComponent)c).setPreferredSize(size);
        }else{
            c.setSize(size);
        }
    }
    if( insets==null ){
        insets=new Insets(0, 0, 0, 0);
    }
    Add(c, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady));
}
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight ){
    // The shorter overloads fill in -1 sizes, zero weights, CENTER anchor, no fill, zero insets
    // and zero internal padding for whatever they omit.
    AddGridBag(c, gridx, gridy, gridwidth, gridheight, -1, -1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, null, 0, 0);
}
public void AddGridBag( Component c, int gridx, int gridy ){
    // Places the child in a single cell.
    AddGridBag(c, gridx, gridy, 1, 1, -1, -1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, null, 0, 0);
}
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight, int w, int h ){
    AddGridBag(c, gridx, gridy, gridwidth, gridheight, w, h, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, null, 0, 0);
}
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill ){
    AddGridBag(c, gridx, gridy, gridwidth, gridheight, -1, -1, weightx, weighty, anchor, fill, null, 0, 0);
}
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight, int w, int h, double weightx, double weighty, int anchor, int fill ){
    AddGridBag(c, gridx, gridy, gridwidth, gridheight, w, h, weightx, weighty, anchor, fill, null, 0, 0);
}
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, int ipadx, int ipady ){
    AddGridBag(c, gridx, gridy, gridwidth, gridheight, -1, -1, weightx, weighty, anchor, fill, null, ipadx, ipady);
}
public void AddGridBag( Component c, int gridx, int gridy, int gridwidth, int gridheight, int w, int h, double weightx, double weighty, int anchor, int fill, int ipadx, int ipady ){
    AddGridBag(c, gridx, gridy, gridwidth, gridheight, w, h, weightx, weighty, anchor, fill, null, ipadx, ipady);
}

// ---------- Stacking Layout ----------
public static class StackingLayout implements LayoutManager
{
    private int m_padding;
    /**
     * When true, invisible children take no space; when false they are sized, counted and placed
     * like visible ones.
     */
    private boolean m_collapse_invisible;
    public StackingLayout( int padding, boolean collapse_invisible ){
        m_padding=padding;
        m_collapse_invisible=collapse_invisible;
    }

    /**
     * Constraints are not stored; every call reads the parent's current children.
     */
    public void addLayoutComponent( String name, Component c ){
    }

    public void removeLayoutComponent( Component c ){
    }

    /**
     * Lays out children in one row centred in the parent, each centred on the parent's vertical
     * midline. Insets are not subtracted here, unlike in the size methods.
     */
    public void layoutContainer( Container parent ){
        Component ca[]=parent.getComponents();
        int total_width=0;
        int panel_width=parent.getWidth();
        int panel_height=parent.getHeight();
        boolean tw=true;
        for( int i=0; i<ca.length; i++ ){
            if( ca[i].isVisible() || !m_collapse_invisible ){
                // A child with no size yet gets its preferred size; one that already has a width
                // or height keeps it.
                if( ca[i].getWidth()==0 && ca[i].getHeight()==0 ){
                    Dimension size=ca[i].getPreferredSize();
                    ca[i].setSize(size.width, size.height);
                }
                total_width+=ca[i].getWidth();
                // Padding goes before every counted child except the first, so padding 5 with
                // widths 30, 20 and 10 gives 30+5+20+5+10=70.
                if( !tw ){
                    total_width+=m_padding;
                }
                tw=false;
            }
        }
        // With a parent 101 wide and a total of 70, xpos is 50-35=15. With a height of 101, ypos
        // is 50, and a child 21 high sits at y 40.
        int xpos=panel_width/2-total_width/2; // round down
        int ypos=panel_height/2; // round down
        // Walks the children from last to first, so the last child in the array is leftmost. Add
        // inserts at index 0 unless the add-order flag is set, so children added to a stacking
        // panel appear left to right in the order they were added.
        for( int i=ca.length-1; i>=0; i-- ){
            if( ca[i].isVisible() || !m_collapse_invisible ){
                ca[i].setLocation(xpos, ypos-(ca[i].getHeight()/2));
                xpos+=ca[i].getWidth()+m_padding;
            }
        }
    }

    /**
     * Returns the sum of the minimum widths plus padding between counted children, by the tallest
     * minimum height, plus the parent's insets.
     */
    public Dimension minimumLayoutSize( Container parent ){
        Component ca[]=parent.getComponents();
        int width=0;
        int height=0;
        Dimension size=null;
        boolean tw=true;
        for( int i=0; i<ca.length; i++ ){
            if( ca[i].isVisible() || !m_collapse_invisible ){
                size=ca[i].getMinimumSize();
                width+=size.width;
                if( size.height>height ){
                    height=size.height;
                }
                if( !tw ){
                    width+=m_padding;
                }
                tw=false;
            }
        }
        Insets insets=parent.getInsets();
        if( insets!=null ){
            width+=insets.left+insets.right;
            height+=insets.top+insets.bottom;
        }
        Dimension dim=new Dimension(width, height);
        return dim;
    }

    /**
     * Same sum as minimumLayoutSize, using preferred sizes.
     */
    public Dimension preferredLayoutSize( Container parent ){
        Component ca[]=parent.getComponents();
        int width=0;
        int height=0;
        Dimension size=null;
        boolean tw=true;
        for( int i=0; i<ca.length; i++ ){
            if( ca[i].isVisible() || !m_collapse_invisible ){
                size=ca[i].getPreferredSize();
                width+=size.width;
                if( size.height>height ){
                    height=size.height;
                }
                if( !tw ){
                    width+=m_padding;
                }
                tw=false;
            }
        }
        Insets insets=parent.getInsets();
        if( insets!=null ){
            width+=insets.left+insets.right;
            height+=insets.top+insets.bottom;
        }
        Dimension dim=new Dimension(width, height);
        return dim;
    }
}
}
