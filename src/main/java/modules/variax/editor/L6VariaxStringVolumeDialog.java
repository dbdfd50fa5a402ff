/*
 * A dialog that lets the user balance the volume of the six guitar strings on a Variax device, one
 * vertical slider per string. Show checks that the device is not busy, reads the current volumes
 * into m_orig_volumes and places the sliders from them. It then shows the dialog. Any slider
 * change sends all six positions to the device at once, so the user hears each change live. After
 * show() returns, m_result (set by the OK or Cancel button) decides the outcome: Cancel sends the
 * saved originals back, and OK asks the device to write the current levels.
 */
package modules.variax.editor;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modules.variax.device.L6VariaxDevice;

public class L6VariaxStringVolumeDialog extends L6Dialog{

	private static final boolean ALLOW_BYPASS = false;
	
	private L6VariaxDevice m_device = null;
	private Frame m_parent = null;
	private JCheckBox m_piezo_check = null;
	/**
	 * Six volumes in slider order, low E to high E. Show fills them from the device, and they are
	 * sent back unchanged when the dialog is cancelled.
	 */
	private float[] m_orig_volumes = new float[6];
	private StringVolSlider m_slider1 = new StringVolSlider();
	private StringVolSlider m_slider2 = new StringVolSlider();
	private StringVolSlider m_slider3 = new StringVolSlider();
	private StringVolSlider m_slider4 = new StringVolSlider();
	private StringVolSlider m_slider5 = new StringVolSlider();
	private StringVolSlider m_slider6 = new StringVolSlider();
	private JLabel m_valdisp1 = new JLabel("");
	private JLabel m_valdisp2 = new JLabel("");
	private JLabel m_valdisp3 = new JLabel("");
	private JLabel m_valdisp4 = new JLabel("");
	private JLabel m_valdisp5 = new JLabel("");
	private JLabel m_valdisp6 = new JLabel("");
	
	private static final String kOK = "ok";
	private static final String kCANCEL = "cancel";
	private static final String kPIEZO = "piezo";
	
	/**
	 * Set only by OnAction just before Close, and read by Show once the dialog has closed. It is
	 * true only when OK was pressed.
	 */
	private boolean m_result = false;
	
	public L6VariaxStringVolumeDialog(Frame parent,L6VariaxDevice device){
		super(parent,"String Volume",true);
		SetWidgetClosable(false);
		m_parent = parent;
		m_device = device;
		L6Panel panel = GetPanel();
		panel.SetBorderLayout(10,10);
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		L6Panel center = L6Panel.CreateGridBagPanel(false);
		L6Panel south = L6Panel.CreateFlowPanel(1,5,5,false);
		
		// NORTH
		JLabel info = new JLabel("<html>" +	
				"<center>" +
				"The sliders adjust string-to-string levels to even them out." +
				"<br>Your tweaks change levels per string across ALL Models." +
				"<br>Clicking \"OK\" saves the current levels to flash memory." + 
				"<br>Clicking \"Cancel\" restores the levels you had before opening this dialog.");
		
		// CENTER	
		int row=0;
		L6GridBagConstraints cnst = new L6GridBagConstraints();
		cnst.Anchor(0,0);
		
		center.setPreferredSize(new Dimension(150,200));
		
		cnst.Weight(1,0);
		cnst.Fill(false,false);
		cnst.Pos(0,row);
		center.Add(m_valdisp1,cnst);
		cnst.Pos(1,row);
		center.Add(m_valdisp2,cnst);
		cnst.Pos(2,row);
		center.Add(m_valdisp3,cnst);
		cnst.Pos(3,row);
		center.Add(m_valdisp4,cnst);
		cnst.Pos(4,row);
		center.Add(m_valdisp5,cnst);
		cnst.Pos(5,row);
		center.Add(m_valdisp6,cnst);
		row++;

		// Only the slider row gets vertical weight and fill, so the sliders take any extra height
		// while the value and string-name rows keep their natural size.
		cnst.Weight(1,1);
		cnst.Fill(true,true);
		cnst.Pos(0,row);
		center.Add(m_slider1,cnst);
		cnst.Pos(1,row);
		center.Add(m_slider2,cnst);
		cnst.Pos(2,row);
		center.Add(m_slider3,cnst);
		cnst.Pos(3,row);
		center.Add(m_slider4,cnst);
		cnst.Pos(4,row);
		center.Add(m_slider5,cnst);
		cnst.Pos(5,row);
		center.Add(m_slider6,cnst);
		row++;

		cnst.Weight(1,0);
		cnst.Fill(false,false);
		cnst.Pos(0,row);
		center.Add(new JLabel("E"),cnst);
		cnst.Pos(1,row);
		center.Add(new JLabel("A"),cnst);
		cnst.Pos(2,row);
		center.Add(new JLabel("D"),cnst);
		cnst.Pos(3,row);
		center.Add(new JLabel("G"),cnst);
		cnst.Pos(4,row);
		center.Add(new JLabel("B"),cnst);
		cnst.Pos(5,row);
		center.Add(new JLabel("E"),cnst);
		row++;		
		
		//--------------
		
		// SOUTH
		// bypass piezo checkbox (created but not shown)
		m_piezo_check = new JCheckBox("Listen to piezo signal",false);
		m_piezo_check.addActionListener(this);
		m_piezo_check.setActionCommand(kPIEZO);		
		
		south.Add(new L6ActionButton("Cancel",this,kCANCEL));
		south.Add(new L6ActionButton("OK",this,kOK));
		
		//-------
		panel.Add(info,"North");
		panel.Add(center,"Center");
		panel.Add(south,"South");
		
		pack();
		setResizable(false);
	}
	
	public boolean Show(){
		if(m_device.IsBusy()){
			L6MsgDialog.ShowAlert(m_parent,"Error","Guitar is busy.");
			return false;
		}		
		// A null return counts as a failed read. In that case the dialog is never shown and
		// nothing is sent to the device.
		if(m_device.GetStringVolumes(m_orig_volumes)==null){
			L6MsgDialog.ShowAlert(m_parent,"Error","Failed to read string volumes from the guitar!");
			return false;
		}
		// Each SetPos can fire the slider's change listener. That calls SendVolumes, which pushes
		// all six current positions to the device.
		m_slider1.SetPos(m_orig_volumes[0]);
		m_slider2.SetPos(m_orig_volumes[1]);
		m_slider3.SetPos(m_orig_volumes[2]);
		m_slider4.SetPos(m_orig_volumes[3]);
		m_slider5.SetPos(m_orig_volumes[4]);
		m_slider6.SetPos(m_orig_volumes[5]);
		UpdateLabels();
		
		show();
		
		// Cancel restores the volumes read at open time, undoing the live changes already sent by
		// the sliders. OK keeps the current levels and asks the device to write them.
		if(m_result==false){
			m_device.SetStringVolumes(m_orig_volumes);			
		}
		else{
			m_device.WriteStringVolumes();
		}
		return m_result;
	}
	
	/**
	 * Reads each slider as a 0..1 position and sends all six together. The labels are refreshed
	 * first so they match what is sent.
	 */
	private void SendVolumes(){
		UpdateLabels();
		m_device.SetStringVolumes(
				m_slider1.GetPos(),
				m_slider2.GetPos(),
				m_slider3.GetPos(),
				m_slider4.GetPos(),
				m_slider5.GetPos(),
				m_slider6.GetPos());
	}
	
	private void UpdateLabels(){
		// Always two decimals with at least one leading digit, so 0.5 shows as "0.50" and 1 shows
		// as "1.00".
		DecimalFormat df = new DecimalFormat("#0.00");
		m_valdisp1.setText(df.format(m_slider1.GetPos()));
		m_valdisp2.setText(df.format(m_slider2.GetPos()));
		m_valdisp3.setText(df.format(m_slider3.GetPos()));
		m_valdisp4.setText(df.format(m_slider4.GetPos()));
		m_valdisp5.setText(df.format(m_slider5.GetPos()));
		m_valdisp6.setText(df.format(m_slider6.GetPos()));		
	}
	
	public void OnAction(ActionEvent event){
		String cmd = event.getActionCommand();
		// Commands are compared by reference with the constants passed to the buttons and the
		// checkbox. Any command that is neither OK nor piezo falls through to the cancel branch.
		if(cmd==kOK){
			m_result = true;
			Close();
		}
		else if(cmd==kPIEZO){
			// bypass piezo checkbox
			boolean en = m_piezo_check.isSelected();
			// The flag is inverted: a ticked checkbox turns the DSP off.
			m_device.SetDSPEnabled(!en);
		}
		else{
			m_result = false;
			Close();
		}
	}
	
	//------
	
	private class StringVolSlider extends JSlider implements ChangeListener{
		
		/**
		 * A range of 0..1000 gives each 0..1 position a step of 0.001.
		 */
		public static final int MAX_VAL = (int)1000;
		
		public StringVolSlider(){
			super(JSlider.VERTICAL,0,MAX_VAL,0);
			addChangeListener(this);
		}
		
		/**
		 * Position is represented in 0..1 range 
		 * @param pos value to set
		 */
		public void SetPos(float pos){
			int min = getMinimum();
			int max = getMaximum();
			// For example, 0.5 maps to 500, and 0.9996 maps to 999 because the cast truncates. A
			// value such as 1.2 gives 1200, which the next lines clamp to 1000.
			int val = (int)(min + pos*(max-min));
			if(val<min) val=min;
			else if(val>max) val=max;
			setValue(val);
		}
		
		/**
		 * Position is represented in 0..1 range 
		 * @return current position
		 */
		public float GetPos(){
			int min = getMinimum();
			int max = getMaximum();
			int val = getValue();
			// The inverse of SetPos, so 500 becomes 0.5. The divisor is never zero because the
			// range is fixed at 0..1000.
			return (float)(val-min)/(float)(max-min);
		}

		public void stateChanged(ChangeEvent event) {
			// This fires on every value change, including while the slider is being dragged, so
			// the device gets a stream of updates.
			SendVolumes();
		}
		
	}
}
