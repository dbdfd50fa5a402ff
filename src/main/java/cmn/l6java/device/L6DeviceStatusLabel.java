/*
 * Shows a product icon, an optional status overlay icon and a status text for one device, at a
 * fixed square size. UpdateDeviceStatus derives all display state from the device's MIDI port and
 * connection and stores it in fields. It also pushes the text and tooltip into the JLabel given to
 * SetTextLabel, if any, then repaints. paint draws only from those stored fields.
 * SetMessageOverride replaces the label text until it is cleared with null, and UpdateDeviceStatus
 * honours that override.
 */
package cmn.l6java.device;

import cmn.l6java.core.L6Version;
import cmn.l6java.gui.L6Image;
import cmn.l6java.midi.L6MIDIDeviceInfo;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.resources.L6CommonResources;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** Graphical component to display the device's status.
 */
public class L6DeviceStatusLabel extends JComponent {
	/**
	 * Any icon_size other than SIZE_32x32 or SIZE_48x48, including SIZE_64x64 and unknown values,
	 * gives a 64 by 64 component and the 64x64 icon set in UpdateDeviceStatus.
	 */
	public L6DeviceStatusLabel(int icon_size) {
		m_icon_size = icon_size;

		switch (m_icon_size) {
			case SIZE_32x32: setSize(32, 32); break;
			case SIZE_48x48: setSize(48, 48); break;
			default: setSize(64, 64); break;
		}
	}

	/** Set a JLabel to show text for device.
	 */
	public void SetTextLabel(JLabel text_label) {
		m_textlabel = text_label;
	}

	/** Called to update device status.
	 *  Return false if the MIDI port or the device connection is missing.
	 */
	public boolean UpdateDeviceStatus(L6Device device) {
		// Stays true only when a device is given, its MIDI manager is open and it reports a
		// connection; every other branch below clears it.
		boolean device_exists = true;
		boolean is_connected = (device == null) ? false : device.IsConnected(false);
		boolean is_midi_open = (device == null) ? false : device.GetMIDIManager().IsOpen();

		// A null device passes -1 to the product icon lookup below.
		int dev_id = (device == null) ? -1 : device.GetDeviceID();
		L6Image icon_overlay_usb = null;
		L6Image icon_overlay_offline = null;
		L6Image icon_overlay_midi = null;
		// All three overlays get the same UNKNOWN image of the chosen size, so the failure states
		// below show the same overlay picture and differ only in text.
		switch (m_icon_size) {
			case SIZE_32x32:
				m_product_image = L6CommonResources.ProductIcons32x32.GetIconForDeviceID(dev_id);
				icon_overlay_usb = icon_overlay_offline = icon_overlay_midi =  L6CommonResources.ProductIcons32x32.UNKNOWN;
				break;
			case SIZE_48x48:
				m_product_image = L6CommonResources.ProductIcons48x48.GetIconForDeviceID(dev_id);
				icon_overlay_usb = icon_overlay_offline = icon_overlay_midi =  L6CommonResources.ProductIcons48x48.UNKNOWN;
				break;
			default:
				m_product_image = L6CommonResources.ProductIcons64x64.GetIconForDeviceID(dev_id);
				icon_overlay_usb = icon_overlay_offline = icon_overlay_midi = L6CommonResources.ProductIcons64x64.UNKNOWN;
				break;
		}

		String status = null;

		if (device != null) {
			L6MIDIJava.PortState port_state = device.GetMIDIManager().GetMIDIEngine().GetPortState();
			boolean is_l6hw = port_state.IsL6HW();

			if (!is_midi_open) {
				if (is_l6hw) {
					m_text = NO_USB_TEXT;
					status = m_text;
					m_overlay_image = icon_overlay_usb;
				} else {
					// With no USB hardware, a named MIDI in or out port means the MIDI link is not
					// open; no ports at all means offline mode.
					if (port_state.GetMIDIInPortName() != null || port_state.GetMIDIOutPortName() != null) {
						m_text = NO_MIDI_TEXT;
						status = m_text;
						m_overlay_image = icon_overlay_midi;
					} else {
						m_text = OFFLINE_MODE_TEXT;
						status = m_text;
						m_overlay_image = icon_overlay_offline;
					}
				}
				device_exists = false;
			} else {
				if (!is_connected) {
					m_text = NO_DEVICE_TEXT;
					status = m_text;
					m_overlay_image = icon_overlay_offline;
					device_exists = false;
				} else {
					// The suffix goes only into the tooltip status and never into the label text.
					String media_type = is_l6hw ? " (USB)" : " (MIDI)";

					L6MIDIDeviceInfo midi_dev_info = device.GetMIDIDeviceInfo();
					if (midi_dev_info != null) {
						L6Version vers = midi_dev_info.GetVersion();
						m_text = "" + device.GetName() + " v" + vers.toString() + " connected";
					} else {
						m_text = "" + device.GetName() + " connected";
					}

					status = m_text + media_type;
					m_overlay_image = null;
				}
			}
		} else {
			// With no device, status stays null, so both tooltips are cleared and the label shows
			// this text unless an override is set.
			m_text = "No Device!";
			m_overlay_image = null;
			device_exists = false;
		}

		setToolTipText(status);
		if (m_textlabel != null) {
			String text = m_text;
			// An override wins over the computed text but never changes the tooltip.
			if (m_msg_override != null) {
				text = m_msg_override;
			}

			m_textlabel.setText(text);
			m_textlabel.setToolTipText(status);
		}

		repaint();

		return device_exists;
	}

	/** Set a force-override text message to display instead of the regular one.
	 *  To clear the force-override, call this function with null text param again.
	 */
	public void SetMessageOverride(String override_text) {
		// m_text is kept, so clearing with null restores the text from the last
		// UpdateDeviceStatus, or null before any update.
		m_msg_override = override_text;

		if (m_textlabel != null) {
			if (m_msg_override != null) {
				m_textlabel.setText(m_msg_override);
			} else {
				m_textlabel.setText(m_text);
			}
		}
	}

	/** Override to display stuff.
	 */
	public void paint(Graphics g) {
		if (m_product_image != null) {
			m_product_image.paintIcon(this, g, 0, 0);
		}

		// The overlay is drawn after the product image at the same origin, so it covers it.
		if (m_overlay_image != null) {
			m_overlay_image.paintIcon(this, g, 0, 0);
		}
	}

	/** Image for the product.
	 */
	private L6Image m_product_image = null;

	/** Overlay image on top of product's image.
	 */
	private L6Image m_overlay_image = null;

	/** Label component to set text for.
	 */
	private JLabel m_textlabel = null;

	/** Text to write for the device.
	 */
	private String m_text = null;

	/**
	 * Text shown in the label instead of m_text while non-null.
	 */
	private String m_msg_override = null;

	private static final String NO_USB_TEXT = "No USB Connection";
	private static final String NO_MIDI_TEXT = "No MIDI Connection";
	private static final String NO_DEVICE_TEXT = "No Device Connection";
	private static final String OFFLINE_MODE_TEXT = "(offline mode)";

	private int m_icon_size = SIZE_32x32;

	public static final int SIZE_64x64 = 3;
	public static final int SIZE_48x48 = 2;
	public static final int SIZE_32x32 = 1;
}
