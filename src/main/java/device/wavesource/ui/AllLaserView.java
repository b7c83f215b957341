/*
 * Builds a Swing panel of eight laser control groups, two per row, plus a free-text NAT command
 * box, all backed by one WaveSourceViewModel. Spinner edits and clicks on Apply or the
 * Init/Enable/Disable button go straight to the view model for that port index. Data flows back
 * through updateView, which the owner calls to copy each port's presence, settings and status into
 * the widgets. While it runs, the listeners see fUpdateViewFlag set and ignore the ChangeEvents
 * raised by its setValue calls.
 */
package device.wavesource.ui;

import device.wavesource.LaserStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllLaserView
{
	static private Logger logger = LoggerFactory.getLogger("allLV");

	private JScrollPane fScrollPane;
	private JPanel fBackPanel;

	private WaveSourceViewModel fViewModel;
	
	private JTextField fNatField;
	private JButton fNatButton;
	private JTextArea fNatOutput;
	
	// set while the view is refreshed from the model so listeners don't echo changes back
	private boolean fUpdateViewFlag = false;
	
	/**
	 * One entry per laser in port order; list index i is the port index passed to the view model,
	 * and layout constraints look up earlier entries by index.
	 */
	private ArrayList<SubPanel> fSubPanels = new ArrayList<SubPanel>();
	
	public AllLaserView(WaveSourceView sourceView)
	{
		// The model is taken before initialize because building the spinners reads each port's
		// frequency and power limits from it.
		fViewModel = sourceView.getViewModel();
		initialize();
	}
	
	public JComponent getComponent()
	{
		return fScrollPane;
	}
	
	private void initialize()
	{
		int count = 8;
		
		fBackPanel = new JPanel();
		SpringLayout sl = new SpringLayout();
		fBackPanel.setLayout(sl);
		// Four rows of 135 px panels with 10 px gaps give 580 px of height, and two 280 px columns
		// with 10 px gaps give 580 px of width.
		fBackPanel.setPreferredSize(new Dimension(580, 580));

		fScrollPane = new JScrollPane(fBackPanel);
		
		for( int i = 0; i < count; i++)
		{
			final SpringLayout sl1;
			
			SubPanel subPanel = new SubPanel();
			subPanel.panel = new JPanel();
			subPanel.panel.setPreferredSize(new Dimension(280, 135));
			sl1 = new SpringLayout();
			subPanel.panel.setLayout(sl1);
			
			fSubPanels.add( subPanel );
			
			subPanel.panel.setBorder(BorderFactory.createTitledBorder("Laser " + Integer.toString(i+1)));
			fBackPanel.add( subPanel.panel );
			// The first two panels start at the top; any later panel hangs 10 px below the one two
			// places earlier, e.g. i=4 (Laser 5) under i=2 (Laser 3), which is under i=0 (Laser
			// 1).
			if(i == 0 || i == 1)
			{
				sl.putConstraint("North", subPanel.panel, 10, "North", fBackPanel);				
			}
			else
			{
				sl.putConstraint("North", subPanel.panel, 10, "South", fSubPanels.get(i-2).panel);
			}
			
			// Even indexes start the left column and odd ones sit 10 px right of the previous
			// panel, so Laser 1 and Laser 2 share the first row.
			if(i%2 == 0)
			{
				sl.putConstraint("West", subPanel.panel, 10, "West", fBackPanel);
			}
			else
			{
				sl.putConstraint("West", subPanel.panel, 10, "East", fSubPanels.get(i-1).panel);
			}
			
			subPanel.currentSettingLabel = new JLabel("Current Setting");
			subPanel.currentSettingLabel.setForeground(Color.BLUE);
			subPanel.panel.add(subPanel.currentSettingLabel);
			sl1.putConstraint("North", subPanel.currentSettingLabel, 0, "North", subPanel.panel);
			sl1.putConstraint("West", subPanel.currentSettingLabel, 10, "West", subPanel.panel);
			
			subPanel.freqLabel = new JLabel("Frequency");
			subPanel.panel.add(subPanel.freqLabel);
			sl1.putConstraint("North", subPanel.freqLabel, 7, "South", subPanel.currentSettingLabel);
			sl1.putConstraint("West", subPanel.freqLabel, 10, "West", subPanel.panel);
			
			// SpinnerNumberModel throws IllegalArgumentException unless min ≤ value ≤ max, so a
			// port's minimum frequency must not exceed its maximum. The spinner starts at the
			// maximum, its upper bound sits 0.0001 above it (less than one 0.001 step), and the
			// editor shows at least three decimals, e.g. 193.100.
			subPanel.freqField = new JSpinner(new SpinnerNumberModel(
					fViewModel.getMaxFrequency(i),
					fViewModel.getMinFrequency(i),
					fViewModel.getMaxFrequency(i) + 0.0001,
					0.001) );
			((JSpinner.NumberEditor)subPanel.freqField.getEditor()).getFormat().setMinimumFractionDigits(3);
			((JSpinner.DefaultEditor)subPanel.freqField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
			subPanel.panel.add(subPanel.freqField);
			sl1.putConstraint("VerticalCenter", subPanel.freqField, 0, "VerticalCenter", subPanel.freqLabel);
			sl1.putConstraint("West", subPanel.freqField, 80, "West", subPanel.panel);
			sl1.putConstraint("East", subPanel.freqField, 155, "West", subPanel.panel);
			
			subPanel.freqUnit = new JLabel("THz");
			subPanel.panel.add(subPanel.freqUnit);
			sl1.putConstraint("North", subPanel.freqUnit, 0, "North", subPanel.freqLabel);
			sl1.putConstraint("West", subPanel.freqUnit, 10, "East", subPanel.freqField);
			
			subPanel.powerLabel = new JLabel("Power");
			subPanel.panel.add(subPanel.powerLabel);
			sl1.putConstraint("North", subPanel.powerLabel, 5, "South", subPanel.freqLabel);
			sl1.putConstraint("West", subPanel.powerLabel, 10, "West", subPanel.panel);
			
			// Same pattern for power, but with no margin above the maximum, a 0.1 step and at
			// least one decimal shown; min ≤ max is required here too.
			subPanel.powerField = new JSpinner( new SpinnerNumberModel(
					fViewModel.getMaxPower(i),
					fViewModel.getMinPower(i),
					fViewModel.getMaxPower(i),
					0.1) );
			((JSpinner.NumberEditor)subPanel.powerField.getEditor()).getFormat().setMinimumFractionDigits(1);
			((JSpinner.DefaultEditor)subPanel.powerField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
			subPanel.panel.add(subPanel.powerField);
			sl1.putConstraint("VerticalCenter", subPanel.powerField, 0, "VerticalCenter", subPanel.powerLabel);
			sl1.putConstraint("West", subPanel.powerField, 80, "West", subPanel.panel);
			sl1.putConstraint("East", subPanel.powerField, 155, "West", subPanel.panel);
			
			subPanel.powerUnit = new JLabel("dBm");
			subPanel.panel.add(subPanel.powerUnit);
			sl1.putConstraint("North", subPanel.powerUnit, 5, "South", subPanel.freqLabel);
			sl1.putConstraint("West", subPanel.powerUnit, 10, "East", subPanel.powerField);
			
			subPanel.applyButton = new JButton("Apply");
			subPanel.panel.add(subPanel.applyButton);
			// Centred on the top edge of the power spinner, between the frequency and power rows,
			// and stretched to 2 px from the panel's right edge.
			sl1.putConstraint("VerticalCenter", subPanel.applyButton, 0, "North", subPanel.powerField);
			sl1.putConstraint("West", subPanel.applyButton, 10, "East", subPanel.powerUnit);
			sl1.putConstraint("East", subPanel.applyButton, -2, "East", subPanel.panel);
			
			subPanel.ditherLabel = new JLabel("Dither");
			subPanel.ditherLabel.setEnabled(false);
			subPanel.panel.add(subPanel.ditherLabel);
			sl1.putConstraint("North", subPanel.ditherLabel, 5, "South", subPanel.powerLabel);
			sl1.putConstraint("West", subPanel.ditherLabel, 10, "West", subPanel.panel);
			
			
			// enableSubPanel and updateView never touch this label, so it keeps its disabled
			// placeholder text.
			subPanel.ditherField = new JLabel("N.A.");
			subPanel.ditherField.setEnabled(false);
			subPanel.panel.add(subPanel.ditherField);
			sl1.putConstraint("North", subPanel.ditherField, 5, "South", subPanel.powerLabel);
			sl1.putConstraint("West", subPanel.ditherField, 80, "West", subPanel.panel);
			
			JLabel prevLabel = subPanel.ditherLabel;
			subPanel.statusLabel = new JLabel("Status");
			subPanel.panel.add(subPanel.statusLabel);
			sl1.putConstraint("North", subPanel.statusLabel, 5, "South", prevLabel);
			sl1.putConstraint("West", subPanel.statusLabel, 10, "West", subPanel.panel);
			
			subPanel.statusField = new JLabel(fViewModel.getStatus(i).toString());
			subPanel.panel.add(subPanel.statusField);
			sl1.putConstraint("North", subPanel.statusField, 5, "South", prevLabel);
			sl1.putConstraint("West", subPanel.statusField, 80, "West", subPanel.panel);
			
			subPanel.enableButton = new JButton("Init");
			subPanel.panel.add(subPanel.enableButton);
			sl1.putConstraint("VerticalCenter", subPanel.enableButton, 0, "VerticalCenter", subPanel.statusField);
			sl1.putConstraint("West", subPanel.enableButton, 0, "West", subPanel.applyButton);
			sl1.putConstraint("East", subPanel.enableButton, 0, "East", subPanel.applyButton);
			
			// Final copy of the loop index for the anonymous listeners below, which cannot capture
			// i because i changes each iteration.
			final int portIndex = i;
			subPanel.freqField.addChangeListener( new ChangeListener(){

				private int port = portIndex;

				@Override
				public void stateChanged(ChangeEvent e)
				{
					if(fUpdateViewFlag)
					{
						return;
					}
					fViewModel.setFrequency(port, getFrequency(port));					
				}
				
				
			});
			
			subPanel.powerField.addChangeListener( new ChangeListener(){

				private int port = portIndex;

				@Override
				public void stateChanged(ChangeEvent e)
				{
					if(fUpdateViewFlag)
					{
						return;
					}
					fViewModel.setPower(port, getPower(port));
				}
				
			});
			
			subPanel.enableButton.addActionListener(new ActionListener() {
				
				private int port = portIndex;
				public void actionPerformed(ActionEvent arg0)
				{
					if(fUpdateViewFlag)
					{
						return;
					}

					// The action follows the button's current label, which setStatus derives from
					// the laser status; a label other than Init, Enable or Disable does nothing.
					JButton btn = (JButton)(arg0.getSource());

					if( btn.getText().equals("Init") )
					{
						fViewModel.initLaser(port);
					}
					else if(btn.getText().equals("Enable"))
					{
						fViewModel.enableLaser(portIndex, true);
					}
					else if(btn.getText().equals("Disable"))
					{
						fViewModel.enableLaser(portIndex, false);
					}
				}
			} );
			
			subPanel.applyButton.addActionListener(new ActionListener(){

				private int port = portIndex;
				public void actionPerformed(ActionEvent arg0)
				{
					if(fUpdateViewFlag)
					{
						return;
					}
					// Sends both spinner values in one call, separately from the per-spinner
					// listeners that already pushed each edit.
					fViewModel.apply(port, getFrequency(port), getPower(port));
				}
			});
		}
		
		fNatField = new JTextField(30);
		fBackPanel.add(fNatField);
		// The NAT field, button and output form a third column to the right of Laser 2, the top
		// right panel; the output sits 5 px below the field.
		sl.putConstraint("North", fNatField, 0, "North", fSubPanels.get(1).panel);
		sl.putConstraint("West", fNatField, 10, "East", fSubPanels.get(1).panel);
		
		fNatButton = new JButton("Execute NAT");
		fBackPanel.add(fNatButton);
		sl.putConstraint("North", fNatButton, 0, "North", fNatField);
		sl.putConstraint("West", fNatButton, 10, "East", fNatField);
		
		fNatOutput = new JTextArea(10, 30);
		fBackPanel.add(fNatOutput);
		sl.putConstraint("North", fNatOutput, 5, "South", fNatField);
		sl.putConstraint("West", fNatOutput, 10, "East", fSubPanels.get(1).panel);
		
		fNatButton.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The field text is sent as typed; unlike the laser listeners this one does not
				// check fUpdateViewFlag.
				String result = fViewModel.sendNatCommand(fNatField.getText());
				fNatOutput.setText(result);
			}
			
		} );
		
		
		updateView();
	}
	
	private void enableSubPanel(int index, boolean enabled)
	{
		SubPanel subPanel = fSubPanels.get(index);
		// No-op when the panel already has the requested state. Since isEnabled starts true, a
		// call with true also leaves build-time states, such as the disabled dither label,
		// unchanged.
		if(subPanel.isEnabled == enabled)
		{
			return;
		}
		
		subPanel.panel.setEnabled(enabled);
		((TitledBorder)subPanel.panel.getBorder()).setTitleColor(enabled ? Color.BLUE : Color.GRAY);
		subPanel.currentSettingLabel.setForeground(enabled ? Color.BLUE : Color.GRAY);
		subPanel.freqLabel.setEnabled(enabled);
		subPanel.freqField.setEnabled(enabled);
		subPanel.freqUnit.setEnabled(enabled);
		
		subPanel.powerLabel.setEnabled(enabled);
		subPanel.powerField.setEnabled(enabled);
		subPanel.powerUnit.setEnabled(enabled);

		subPanel.ditherLabel.setEnabled(enabled);
		subPanel.statusLabel.setEnabled(enabled);
		subPanel.statusField.setEnabled(enabled);
		
		subPanel.applyButton.setEnabled(enabled);
		
		subPanel.enableButton.setEnabled(enabled);
		
		subPanel.isEnabled = enabled;
	}
	
	private void setCurrentSetting(int index, double frequency, double power)
	{
		SubPanel panel = fSubPanels.get(index);
		
		StringBuilder sb = new StringBuilder();
		sb.append("Current Setting: ");
		// For example, 193.1 and 5.0 give "Current Setting: 193.100THz, 5.0dBm".
		sb.append(String.format("%1$.3fTHz, %2$.1fdBm", frequency, power));
		
		panel.currentSettingLabel.setText(sb.toString());
	}

	private double getFrequency(int index)
	{
		SubPanel panel = fSubPanels.get(index);
		return ((Number)(panel.freqField.getValue())).doubleValue();
	}
	
	private void setFrequency(int index, double frequency, double sizeStep)
	{
		SubPanel panel = fSubPanels.get(index);
		SpinnerNumberModel model = (SpinnerNumberModel)panel.freqField.getModel();
		// The step size is replaced only when it differs, and the value only when it is more than
		// 0.0001 away, so a model value that differs by rounding alone leaves the spinner as it is
		// and raises no ChangeEvent.
		if(model.getStepSize().doubleValue() != sizeStep)
		{
			model.setStepSize(new Double(sizeStep));
		}
		if(Math.abs(((Number)(panel.freqField.getValue())).doubleValue() - frequency) > 0.0001)
		{
			panel.freqField.setValue(frequency);
		}
	}
	
	private double getPower(int index)
	{
		SubPanel panel = fSubPanels.get(index);
		return ((Number)(panel.powerField.getValue())).doubleValue();
	}
	
	private void setPower(int index, double power)
	{
		SubPanel panel = fSubPanels.get(index);
		if(Math.abs(((Number)(panel.powerField.getValue())).doubleValue() - power) > 0.0001)
		{
			panel.powerField.setValue(power);
		}
	}

	private void setStatus(int index, LaserStatus status)
	{
		SubPanel panel = fSubPanels.get(index);
		String statusStr = status.toString();
		panel.statusField.setText(statusStr);
		// Maps status to the button label and Apply state. Because updateView calls this after
		// enableSubPanel, the Apply state set here overrides the one chosen from port presence.
		if(status == LaserStatus.ENABLED)
		{
			panel.enableButton.setText("Disable");
			panel.enableButton.setSelected(false);
			panel.applyButton.setEnabled(true);
		}
		else if(status == LaserStatus.DISABLED)
		{
			panel.enableButton.setText("Enable");
			panel.enableButton.setSelected(false);
			panel.applyButton.setEnabled(true);
		}
		else if(status == LaserStatus.ERROR)
		{
			panel.enableButton.setText("Init");
			panel.enableButton.setSelected(false);
			panel.applyButton.setEnabled(false);
		}
		else if(status == LaserStatus.OFFLINE)
		{
			panel.enableButton.setText("Init");
			panel.enableButton.setSelected(false);
			panel.applyButton.setEnabled(false);
		}
		else
		{
			// Any other status keeps the previous button label, disables Apply and marks the
			// button selected.
			panel.applyButton.setEnabled(false);
			panel.enableButton.setSelected(true);
		}
	}

	/**
	 * Package-private entry used by WaveSourceView on model events; for each of the eight ports,
	 * matching the eight sub-panels, it applies presence, caption, spinner targets with step size,
	 * and status, in that order.
	 */
	void updateView()
	{
		logger.debug("+updateView");
		fUpdateViewFlag = true;
		for(int i = 0; i < 8; i++)
		{
			enableSubPanel(i, fViewModel.isPortPresent(i));
			setCurrentSetting(
					i,
					fViewModel.getCurrentFrequency(i),
					fViewModel.getCurrentPower(i) );
			setFrequency(i, fViewModel.getFrequency(i), fViewModel.getFrequencyStepSize(i));
			setPower(i, fViewModel.getPower(i));			
			setStatus(i, fViewModel.getStatus(i));
		}
		fUpdateViewFlag = false;
		logger.debug("-updateView");
	}
	
	private static class SubPanel
	{
		public JPanel panel;
		
		public JLabel currentSettingLabel;
		public JLabel freqLabel;
		public JLabel powerLabel;
		public JLabel ditherLabel;
		public JLabel statusLabel;

		public JSpinner freqField;
		public JSpinner powerField;
		public JLabel ditherField;
		public JLabel statusField;
		
		public JLabel freqUnit;
		public JLabel powerUnit;
		
		public JButton applyButton;
		public JButton enableButton;
		
		/**
		 * Last state applied by enableSubPanel; starts true to match freshly created, enabled
		 * widgets.
		 */
		public boolean isEnabled = true;
	}
}
