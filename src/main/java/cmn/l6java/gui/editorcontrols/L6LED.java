package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6ParamDefinition;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Inferface to object in the Params panel of the editor
 *
 */

public class L6LED
    extends JComponent
    implements IL6Control

{
    protected L6ControlCore m_core;

    protected L6Image m_off_img;
    protected L6Image m_on_img;

    // force LED to display at a preferred size
    private Dimension    m_dimensions=new Dimension();
    private AlphaComposite m_composite=null;

    public static final int NORMAL=0;
    public static final int CONTINUOUS=1;
    public static final int ADDITIVE=2;
    private int m_type=NORMAL;

    public L6LED(L6Image off_img, L6Image on_img, int type)
    {
        m_core=new L6ControlCore(this);	
        m_off_img=off_img;
        m_on_img=on_img;

        // Size comes from the on image, so on_img must be non-null here even though paint()
        // tolerates null images; both images are assumed to share this size.
        setSize(m_on_img.Width(), m_on_img.Height());
        m_dimensions.setSize(getWidth(), getHeight());
        m_type=type;

        // Additive LEDs use a fixed opaque SRC_OVER composite; continuous LEDs get theirs in
        // Update().
        if( m_type==ADDITIVE )
            m_composite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    }

    public L6LED(L6Image img[], int type)
    {
        // The array must hold at least two images: index 0 is off, index 1 is on.
        this(img[0], img[1], type);
    }

    public void paint(Graphics g) 
    {
        Graphics2D g2d=(Graphics2D)g;

        // Continuous mode draws the off image, then blends the on image over it with alpha equal
        // to the normalized value, so 0.25 shows the on image at a quarter strength.
        if( m_type==CONTINUOUS ) {

            g2d.drawImage(m_off_img.getImage(), 0,0,null);
            // m_composite is null until Update() has run once for a continuous LED, so Update()
            // must come before the first paint.
            g2d.setComposite(m_composite);
            g2d.drawImage(m_on_img.getImage(), 0,0,null);

        }
        else{

            if( m_type==ADDITIVE )
                g2d.setComposite(m_composite);

            if( GetCore().GetBooleanValue() )
            {
                if( m_on_img != null )
                    m_on_img.paintIcon(this, g,0,0);
            }
            else{

                if( m_off_img != null )
                    m_off_img.paintIcon(this, g,0,0);
            }
        }
    }
	
    // return a reference to this component
    public Component GetComponent() { return this; }
	
    // return a reference to this component's core
    public L6ControlCore GetCore() { return m_core; }
	
    // called when the state of the editor changes
    public void Update() 
    {
        if( m_type==CONTINUOUS )
            m_composite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, GetCore().GetNormalizedValue());

        L6ParamDefinition def=GetCore().GetParamDefinition();
        setToolTipText(def == null ? null : def.GetName());
        repaint();
    }

    /**
     * MUST override these to 'force' the LED component to a desired size.
     * Cannot guarantee that the painting will conform to this size.
     */

    public Dimension getPreferredSize()
    {
        // The same Dimension object is returned by all three size methods, so a caller that
        // mutates it changes the LED's size for every layout query.
        return m_dimensions;
    }

    public Dimension getMinimumSize()
    {
        return m_dimensions;
    }

    public Dimension getMaximumSize()
    {
        return m_dimensions;
    }
}
