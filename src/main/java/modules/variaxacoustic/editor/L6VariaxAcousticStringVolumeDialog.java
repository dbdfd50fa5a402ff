/*
 * Provides a modal dialog for balancing the level of each of the six guitar strings on a connected
 * acoustic-model device. Show checks that the device is free, reads the current levels into
 * m_orig_volumes, sets the sliders from them and then blocks while the dialog is open. While it is
 * open, every slider change sends all six positions to the device at once, so the levels are heard
 * live. When the dialog closes, OK writes the levels to flash, and any other close puts the saved
 * originals back. The piezo checkbox switches device DSP off or on independently of the levels.
 */
package modules.variaxacoustic.editor;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modules.variaxacoustic.device.L6VariaxAcousticDevice;

public class L6VariaxAcousticStringVolumeDialog extends L6Dialog {
    private L6VariaxAcousticDevice m_device = null;
    private Frame m_parent = null;
    private JCheckBox m_piezo_check = null;

    /**
     * One entry per string, in the same order as slider1 to slider6 (low E to high E), filled by
     * GetStringVolumes in Show and reused by the Cancel restore.
     */
    private float[] m_orig_volumes = new float[6];

    private StringVolSlider m_slider1 = new StringVolSlider();
    private StringVolSlider m_slider2 = new StringVolSlider();
    private StringVolSlider m_slider3 = new StringVolSlider();
    private StringVolSlider m_slider4 = new StringVolSlider();
    private StringVolSlider m_slider5 = new StringVolSlider();
    private StringVolSlider m_slider6 = new StringVolSlider();

    private static final boolean ALLOW_BYPASS = false;

    private static final String kOK = "ok";
    private static final String kCANCEL = "cancel";
    private static final String kPIEZO = "piezo";


    /**
     * Stays false unless OK is pressed, so every other way of closing counts as cancel.
     */
    private boolean m_result = false;


    public L6VariaxAcousticStringVolumeDialog(Frame parent, L6VariaxAcousticDevice a_device) {
        super(parent, "String Volume", true);
        SetWidgetClosable(false);

        m_parent = parent;
        m_device = a_device;

        L6Panel main_panel = GetPanel();
        main_panel.SetBorderLayout(10, 10);
        main_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        L6Panel slider_panel = L6Panel.CreateGridBagPanel(false);
        L6Panel left_panel = L6Panel.CreateFlowPanel(1, 5, 5, false);

        JLabel title_label = new JLabel("<html><center>The sliders adjust string-to-string levels to even them out.<br>" +
                                        "Your tweaks change levels per string across ALL Models.<br>" +
                                        "Clicking \"OK\" saves the current levels to flash memory.<br>" +
                                        "Clicking \"Cancel\" restores the levels you had before opening this dialog.");

        L6GridBagConstraints gbc = new L6GridBagConstraints();
        gbc.Anchor(0, 0);

        slider_panel.setPreferredSize(new Dimension(150, 200));

        gbc.Weight(1.0, 1.0);
        gbc.Fill(true, true);
        gbc.Pos(0, 0);
        slider_panel.Add(m_slider1, gbc);
        gbc.Pos(1, 0);
        slider_panel.Add(m_slider2, gbc);
        gbc.Pos(2, 0);
        slider_panel.Add(m_slider3, gbc);
        gbc.Pos(3, 0);
        slider_panel.Add(m_slider4, gbc);
        gbc.Pos(4, 0);
        slider_panel.Add(m_slider5, gbc);
        gbc.Pos(5, 0);
        slider_panel.Add(m_slider6, gbc);

        // The note-label row gets no vertical weight, so the sliders take up the extra height of
        // the 150x200 panel.
        gbc.Weight(1.0, 0.0);
        gbc.Fill(false, false);

        gbc.Pos(0, 1);
        // Column order matches the sliders, from the low E string through to the high E string.
        slider_panel.Add(new JLabel("E"), gbc);
        gbc.Pos(1, 1);
        slider_panel.Add(new JLabel("A"), gbc);
        gbc.Pos(2, 1);
        slider_panel.Add(new JLabel("D"), gbc);
        gbc.Pos(3, 1);
        slider_panel.Add(new JLabel("G"), gbc);
        gbc.Pos(4, 1);
        slider_panel.Add(new JLabel("B"), gbc);
        gbc.Pos(5, 1);
        slider_panel.Add(new JLabel("E"), gbc);

        m_piezo_check = new JCheckBox("Listen to piezo signal", false);
        m_piezo_check.addActionListener(this);
        m_piezo_check.setActionCommand(kPIEZO);

        left_panel.Add(new L6ActionButton("Cancel", this, kCANCEL));
        left_panel.Add(new L6ActionButton("OK", this, kOK));

        main_panel.Add(title_label, "North");
        main_panel.Add(slider_panel, "Center");
        main_panel.Add(left_panel, "South");

        pack();
        setResizable(false);
    }

    /**
     * Returns true only when the user confirms with OK; it returns false without showing anything
     * if the device is busy or the read fails.
     */
    public boolean Show() {
        if (m_device.IsBusy()) {
            L6MsgDialog.ShowAlert(m_parent, "Error", "Guitar is busy.");
            return false;
        }

        // A null result from the read is treated as failure, and the sliders are left untouched.
        if (m_device.GetStringVolumes(m_orig_volumes) == null) {
            L6MsgDialog.ShowAlert(m_parent, "Error", "Failed to read string volumes from the guitar!");
            return false;
        }

        // SetPos goes through setValue, which notifies the change listener when the value changes,
        // so loading these positions also pushes slider values to the device.
        m_slider1.SetPos(m_orig_volumes[0]);
        m_slider2.SetPos(m_orig_volumes[1]);
        m_slider3.SetPos(m_orig_volumes[2]);
        m_slider4.SetPos(m_orig_volumes[3]);
        m_slider5.SetPos(m_orig_volumes[4]);
        m_slider6.SetPos(m_orig_volumes[5]);

        show(); // this call is modal, it returns when the dialog is closed

        if (m_result == false) {
            // original volumes were already stored in flash, send them back out now
            m_device.SetStringVolumes(m_orig_volumes);
        } else {
            m_device.WriteStringVolumes(); // save in flash
        }
        return m_result;
    }

    private class StringVolSlider extends JSlider implements ChangeListener {
        /**
         * Gives the float level a resolution of 1/1000 across the slider's 0 to 1000 range.
         */
        public static final int MAX_VAL = 1000;

        public StringVolSlider() {
            super(JSlider.VERTICAL, 0, MAX_VAL, 0);

            addChangeListener(this);
        }

        /**
         * Maps a 0..1 level onto the slider range, truncating and then clamping; for example
         * 0.4567 becomes 456, 1.2 becomes 1200 and is clamped to 1000, and -0.1 is clamped to 0.
         */
        public void SetPos(float a_val) {
            int min = getMinimum();
            int max = getMaximum();
            int val = (int)((a_val * (max - min)) + min);
            if (val < min) {
                val = min;
            } else if (val > max) {
                val = max;
            }
            setValue(val);
        }

        /**
         * Inverse of SetPos; value 456 returns 0.456, so a round trip drops any precision finer
         * than 0.001.
         */
        public float GetPos() {
            int min = getMinimum();
            int max = getMaximum();
            int val = getValue();
            float posx = (val - min) / (float)(max - min);
            return posx;
        }

        /**
         * Fires for each value change, including while a thumb is being dragged, which is what
         * makes the adjustment audible live.
         */
        public void stateChanged(javax.swing.event.ChangeEvent e) {
            SendVolumes();
        }
    }

    /**
     * Always sends all six slider levels together, even when only one slider moved.
     */
    private void SendVolumes() {
        m_device.SetStringVolumes(m_slider1.GetPos(), m_slider2.GetPos(), m_slider3.GetPos(), m_slider4.GetPos(), m_slider5.GetPos(), m_slider6.GetPos());
    }

    /**
     * Commands are matched against the constants by reference; OK and the piezo toggle are handled
     * explicitly, and anything else, including cancel, closes with a false result.
     */
    public void OnAction(ActionEvent a_event) {
        String cmd = a_event.getActionCommand();

        if (cmd == kOK) {
            m_result = true;
            Close();

        } else if (cmd == kPIEZO) {
            boolean checked = m_piezo_check.isSelected();
            // The setting is inverted: checking the box disables DSP, and unchecking it enables
            // DSP again.
            m_device.SetDSPEnabled(!checked);

        } else {
            m_result = false;
            Close();
        }

    }
    
}
