/*
 * Builds the program's modal-style about window, which has an image background and uses absolute
 * placement of its widgets. Two labels are placed: a small one with the build string near the
 * bottom-left, and a larger animated shadow-text label, filled from MESSAGES, in a band a little
 * below the vertical centre.
 */
package dalritor;

import cmn.l6java.gui.L6Image;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import line6editbase.app.L6EditorAppAboutDialog;
import line6editbase.app.L6EditorAppConfig;

public class L6VariaxWorkbenchAboutDialog extends L6EditorAppAboutDialog {

    /**
     * Lines fed in order to the animated credits label; the lines wrapped in dashes act as section
     * headings, and the last entry is empty.
     */
    private static final String[] MESSAGES = new String[] {
        "--------   Variax Workbench (tm)   --------",
        "(c)2005~2010 Example Audio, Inc.",
        " - Project Management - ",
        "Alice Carver",
        "Brian Oakes",
        "Carla Whitfield",
        "Derek Holloway",
        "Elena Marsh",
        " - Application Design - ",
        "Frank Delgado",
        " - Graphic Design - ",
        "Gina Patel",
        " - Application Development - ",
        "Henry Vance",
        "Irene Cole",
        "Jack Bennett",
        "Karen Walsh",
        "Leo Hartman",
        " - Sound Design - ",
        "Mona Ellis",
        "Nathan Price",
        " - Firmware Development - ",
        "Olivia Grant",
        "Peter Sloane",
        "Quinn Foster",
        " - Driver Development - ",
        "Rachel Dunn",
        "Simon Reyes",
        "Tara Monroe",
        " - Testing - ",
        "Victor Lang",
        "Wendy Shaw",
        "Xavier Boyd",
        "Yvonne Pike",
        "Zane Hollis",
        "Amber Quill",
        "Blake Norton",
        "Celia Frost",
        "",
    };
    
    public L6VariaxWorkbenchAboutDialog() {
        super("About Variax Workbench");
        // Absolute layout is what lets the Add calls below take explicit x, y, width and height.
        GetPanel().SetAbsoluteLayout();
        // Positions below are computed from the panel's width and height as read after this call.
        SetBackground(new L6Image(getClass(), "images/about/background.png"));
        Font f_verysmall = new Font("Arial", Font.PLAIN, 12);
        Font f_large = new Font("Arial", Font.BOLD, 14);
       
        JLabel label = new JLabel(L6EditorAppConfig.BUILDSTRING);
        label.setFont(f_verysmall);
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setForeground(Color.white);
        // The label is 30 pixels tall, with its bottom edge 15 pixels above the panel bottom, and
        // it leaves 25 pixels on the left and 35 on the right.
        GetPanel().Add(label, 25, GetPanel().getHeight() - 30 - 15, GetPanel().getWidth()-60, 30);
        
        ShadowTextLabel as_label = CreateAnimLabel(MESSAGES);
        as_label.setForeground(Color.white);
        as_label.setFont(f_large);
        // The 80-pixel-tall band is centred 20 pixels below the middle; for a 300-pixel panel, y =
        // 150 - 40 + 20 = 130, so it spans 130 to 210.
        GetPanel().Add(as_label, 0, GetPanel().getHeight() / 2 - 40 + 20, GetPanel().getWidth(), 80);
    }
}
