/*
 * Builds a help window out of image pages. SetupHelpPages registers each page together with its
 * button images, and the setup page is a SetupPage, where clickable hotspots show or hide overlay
 * images drawn over a base picture. main sets the look and feel, then opens an instance through
 * the inherited ShowInstance, using a class object that is loaded once by name. OldSetupPage is a
 * separate design: a panel manager switches between a first page of buttons and detail pages, and
 * each detail page has a back button.
 */
package dalritor;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6PanelManager;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;

import line6editbase.app.L6EditorAppHelp;

import dalritor.vg.VG;

public class L6VariaxWorkbenchHelp extends L6EditorAppHelp {

  /**
   * The look and feel is set before ShowInstance so that windows built afterwards use it. The help
   * class is looked up only on the first call and then reused from helpClass.
   */
  public static void main(String argv[]) {
    L6StaticUtils.SetOSLookandFeel();
    ShowInstance((helpClass == null) ? helpClass = classForName("dalritor.L6VariaxWorkbenchHelp") : helpClass, null, null);
  }

  public L6VariaxWorkbenchHelp(L6PreferenceManager preferenceManager, String s) {
    super(preferenceManager, s);
  }

  @Override
  protected void SetupHelpPages() {
    SetImagePath("images/help/");
    L6Image l6image = GetImage("setup.png");
    SetupPage setuppage1 = new SetupPage(l6image);
    // Every overlay is placed with the same pair 0, 76, while each hotspot gets its own four
    // numbers. The first hotspot, for instance, passes 27, 127, 260, 55 to its Add call.
    setuppage1.AddOverlay(GetImage("setup_Pg2_VUI.gif"), 0, 76, 27, 127, 260, 55);
    setuppage1.AddOverlay(GetImage("setup_Pg2_Vetta.gif"), 0, 76, 341, 127, 174, 55);
    setuppage1.AddOverlay(GetImage("setup_Pg2_HD.gif"), 0, 76, 172, 174, 241, 35);
    setuppage1.AddOverlay(GetImage("setup_Pg2_XTLive.gif"), 0, 76, 40, 212, 232, 63);
    setuppage1.AddOverlay(GetImage("setup_Pg2_X3LivePro.gif"), 0, 76, 320, 212, 210, 63);
    AddHelpPage("setup", setuppage1, GetImageArray("bsetup.png", 1, 2));
    AddButtonSpacer(10);
    AddHelpPage("tonelocker", GetImage("tonelocker.gif"), GetImageArray("btonelocker.png", 1, 2));
    AddButtonSpacer(10);
    AddHelpPage("editor1", GetImage("editor1.gif"), GetImageArray("beditor1.png", 1, 2));
    AddButtonSpacer(10);
    AddHelpPage("editor2", GetImage("editor2.gif"), GetImageArray("beditor2.png", 1, 2));
    // The extra button appears only when preferences exist and their default author property
    // equals one fixed value. GetPrefs is checked for null first, so a missing manager skips the
    // button instead of throwing.
    if (GetPrefs() != null && "Jordan Sample".equals(GetPrefs().GetStringProperty("app.default_author"))) {
      ActionListener actionlistener = new ActionListener() {

        public void actionPerformed(ActionEvent actionevent) {
          VG.ShowInstance();
        }
      };
      AddToBottomPanel(Box.createHorizontalStrut(10));
      AddToBottomPanel(new L6ActionButton("Fun", actionlistener, "fun"));
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
   * original exception as its cause, so callers such as main need no try block.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
    }
  }

  /**
   * Null until main first needs it, then holds the loaded class for later calls.
   */
  static Class helpClass;

  public static class OldSetupPage extends L6Panel {

    public OldSetupPage(L6Image l6image, L6Image l6image1) {
      // The first page is registered before any AddPage call, so it sits at index 0, the index
      // that ShowPage(0) and the back buttons rely on.
      m_manager = new L6PanelManager(null);
      m_pg1_buttonpanel = new L6Panel();
      m_pg1_buttonpanel.SetVerticalFlowLayout(1, 0, 0);
      m_pg1_buttonpanel.setOpaque(false);
      SetVerticalFlowLayout(1, 0, 0);
      setOpaque(false);
      m_first_page = new L6Panel();
      m_first_page.SetBorderLayout(0, 0);
      m_first_page.setOpaque(false);
      m_first_page.Add(new L6ImageLabel(l6image), "North");
      m_first_page.Add(m_pg1_buttonpanel, "Center");
      if (l6image1 != null) {
        m_first_page.Add(new L6ImageLabel(l6image1), "South");
      }
      Add(m_first_page, "Center");
      m_manager.AddPanel(m_first_page, null);
    }

    /**
     * Parameters in order are the button image shown on the first page, the page's top image, the
     * back button image and an optional bottom image, which may be null.
     */
    public void AddPage(L6Image l6image, L6Image l6image1, L6Image l6image2, L6Image l6image3) {
      L6ActionButton button = new L6ActionButton(l6image, l6image, null, null);
      m_pg1_buttonpanel.Add(button);
      L6Panel panel = new L6Panel();
      panel.setOpaque(false);
      panel.SetBorderLayout(0, 0);
      panel.Add(new L6ImageLabel(l6image1), "North");
      L6ActionButton backbutton = new L6ActionButton(l6image2, l6image2, null, null);
      panel.Add(backbutton, "Center");
      if (l6image3 != null) {
        panel.Add(new L6ImageLabel(l6image3), "South");
      }
      Add(panel, "Center");
      // The manager pairs the new panel with the button just placed on the first page, so that
      // button opens this page.
      m_manager.AddPanel(panel, button);
      // clicking the page image returns to the first page
      m_manager.MapOtherButtonToPanel(backbutton, 0);
    }

    /**
     * Each time the panel is made visible it returns to the first page, whatever page was open
     * before.
     */
    public void setVisible(boolean flag) {
      super.setVisible(flag);
      if (flag) {
        ShowPage(0);
      }
    }

    public void Show() {
      ShowPage(0);
      show();
    }

    public void ShowPage(int i) {
      m_manager.ShowPanel(i);
    }
    private L6PanelManager m_manager;
    private L6Panel m_pg1_buttonpanel;
    private L6Panel m_first_page;
  }

  /**
   * Clicking the overlay itself hides it again; it registers itself as its own listener, and the
   * other mouse events are ignored.
   */
  private static class SetupPageOverlay extends L6ImageLabel implements MouseListener {

    public void mouseClicked(MouseEvent mouseevent) {
      setVisible(false);
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    public void mouseReleased(MouseEvent mouseevent) {
    }

    public SetupPageOverlay(L6Image l6image ) {
      super(l6image);
      addMouseListener(this);
    }
  }

  public static class SetupPage extends L6Panel {

    public SetupPage(L6Image l6image) {
      m_first_page = new L6Panel();
      m_all_overlays = new Vector();
      SetAbsoluteLayout();
      setOpaque(false);
      // The panel is sized to the base image because absolute layout gives it no size of its own.
      setSize(l6image.Width(), l6image.Height());
      Add(new L6ImageLabel(l6image));
    }

    /**
     * Parameters: l6image is the overlay picture, i and j go to the overlay's Add call, and k, l,
     * i1 and j1 go to the hotspot label's Add call.
     */
    public void AddOverlay(L6Image l6image, int i, int j, int k, int l, int i1, int j1) {
      final SetupPageOverlay overlay = new SetupPageOverlay(l6image);
      m_all_overlays.add(overlay);
      Add(overlay, i, j);
      // transparent hotspot that toggles the overlay and brings it to the front
      JLabel label = new JLabel();
      label.setOpaque(false);
      label.addMouseListener(new MouseAdapter() {

        public void mouseClicked(MouseEvent mouseevent) {
          // Each click flips the overlay's visibility. When the overlay turns on, it is removed
          // and added again through the one-argument Add, which changes its place among the
          // panel's children.
          boolean flag = !overlay.isVisible();
          overlay.setVisible(flag);
          if (flag) {
            SetupPage.this.remove(overlay);
            SetupPage.this.Add(overlay);
          }
        }
      });
      label.setCursor(Cursor.getPredefinedCursor(12));
      Add(label, k, l, i1, j1);
    }

    /**
     * Showing the page hides every overlay, so each visit starts from the bare base image.
     */
    public void setVisible(boolean flag) {
      super.setVisible(flag);
      if (flag) {
        ClearOverlays();
      }
    }

    public void Show() {
      ClearOverlays();
      show();
    }

    /**
     * Overlays are only hidden, not removed, so they stay in the panel and in the list, and their
     * hotspots can show them again.
     */
    public void ClearOverlays() {
      for (int i = 0; i < m_all_overlays.size(); i++) {
        ((java.awt.Component) m_all_overlays.get(i)).setVisible(false);
      }

    }

    private L6Panel m_first_page;
    private Vector m_all_overlays;
  }

}
