/*
 * Builds a Swing form for one filter's shape, center, bandwidth, attenuation, port and spectral
 * range, backed by a BasicFilterViewModel. User edits fire listeners that call updateModel, which
 * reads every control, turns the port selection into a single port number and passes it all to the
 * view model's updateFilter in one call. Events from the view model arrive through onEvent and run
 * updateView, which writes the model's values back into the controls. While it does so, the
 * isUpdatingView flag stops the listeners those writes trigger from echoing values back. Ports
 * appear as one combo box, or as a group box plus a number box for 64, 96 or 100 ports.
 */
package device.mibevex.ui;

import device.mibevex.filter.FilterType;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.IEvent;
import wavemanager.IEventListener;

/**
 * Listens for view-model events so that any change made elsewhere is shown again in these
 * controls.
 */
public class BasicFilterView implements IEventListener {
	protected JPanel fBackPanel;
	protected JLabel fTypeLabel;
	protected JLabel fCenterLabel;
	protected JLabel fBandwidthLabel;
	protected JLabel fAttnLabel;
	protected JLabel fPortLabel;
	protected JComboBox fTypeField;
	protected JSpinner fCenterField;
	protected JSpinner fBandwidthField;
	/**
	 * No code here assigns this field; the window spinner the code uses is windowField below.
	 */
	protected JSpinner fWindowField;
	protected JSpinner fAttnField;
	protected JComboBox fPortField;
	protected JComboBox fPortField2;
	protected JLabel fCenterUnit;
	protected JLabel fBandwidthUnit;
	protected JLabel fAttnUnit;
	protected JPanel applyToPanel;
	protected JRadioButton fullSpectrumButton;
	protected JRadioButton windowButton;
	protected JLabel windowCenter;
	protected JSpinner windowField;
	/**
	 * Set only for the duration of updateView, so that listener callbacks fired by programmatic
	 * control changes skip updateModel.
	 */
	protected boolean isUpdatingView = false;
	protected BasicFilterViewModel fViewModel;
	/**
	 * Unit mode seen at the last refresh; updateView compares it with the model to decide whether
	 * the spinner ranges must be rebuilt.
	 */
	protected boolean fisNM;

	public BasicFilterView(BasicFilterViewModel viewModel) {
		fViewModel = viewModel;
		// initialize ends with updateView, so the controls hold the model's values before the
		// panel is returned.
		initialize();
	}

	/**
	 * Returns false when the os.name property is absent rather than failing.
	 */
	private boolean isWindows() {
		String os = System.getProperty("os.name");
		if (os != null) {
			return os.toLowerCase().startsWith("windows");
		} else {
			return false;
		}
	}

	/**
	 * Lays out every control with SpringLayout offsets from the panel's west edge, fills the port
	 * lists, then attaches listeners and runs updateView once at the end.
	 */
	private void initialize() {
		// For the graphic ui display on any platform(Mac or PC)
		int X = isWindows() ? 10 : 30;
		int Y = 20;
		fBackPanel = new JPanel();
		SpringLayout layout = new SpringLayout();
		fBackPanel.setLayout(layout);
		// Captured now so the first updateView sees no unit change and keeps the spinner models
		// made here.
		fisNM = fViewModel.isNM();
		fTypeLabel = new JLabel("Filter Shape:");
		layout.putConstraint(SpringLayout.NORTH, fTypeLabel, Y + 0,
				SpringLayout.NORTH, fBackPanel);
		// Labels are right-aligned at X + 90 and fields start at X + 100, leaving a 10-pixel gap
		// between the two columns.
		layout.putConstraint(SpringLayout.EAST, fTypeLabel, X + 90,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fTypeLabel);

		fTypeField = new JComboBox();
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, fTypeField, 0,
				SpringLayout.VERTICAL_CENTER, fTypeLabel);
		layout.putConstraint(SpringLayout.WEST, fTypeField, X + 100,
				SpringLayout.WEST, fBackPanel);
		layout.putConstraint(SpringLayout.EAST, fTypeField, X + 360,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fTypeField);

		fCenterLabel = new JLabel("Center:");
		layout.putConstraint(SpringLayout.NORTH, fCenterLabel, 10,
				SpringLayout.SOUTH, fTypeLabel);
		layout.putConstraint(SpringLayout.EAST, fCenterLabel, X + 90,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fCenterLabel);

		// Center range runs from the model's start to stop frequency in 0.001 steps and starts at
		// the lower bound; updateView then sets the real value.
		fCenterField = new JSpinner(new SpinnerNumberModel(fViewModel
				.getStartFrequency(), fViewModel.getStartFrequency(), fViewModel
				.getStopFrequency(), 0.001));
		((JSpinner.NumberEditor) fCenterField.getEditor()).getFormat()
				.setMinimumFractionDigits(3);
		((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField()
				.setHorizontalAlignment(SwingConstants.LEFT);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterField, 0,
				SpringLayout.VERTICAL_CENTER, fCenterLabel);
		layout.putConstraint(SpringLayout.WEST, fCenterField, X + 100,
				SpringLayout.WEST, fBackPanel);
		layout.putConstraint(SpringLayout.EAST, fCenterField, X + 200,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fCenterField);

		fCenterUnit = new JLabel(getWavelengthUnitString());
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterUnit, 0,
				SpringLayout.VERTICAL_CENTER, fCenterLabel);
		layout.putConstraint(SpringLayout.WEST, fCenterUnit, 10,
				SpringLayout.EAST, fCenterField);
		fBackPanel.add(fCenterUnit);

		fBandwidthLabel = new JLabel("Bandwidth:");
		layout.putConstraint(SpringLayout.NORTH, fBandwidthLabel, 10,
				SpringLayout.SOUTH, fCenterLabel);
		layout.putConstraint(SpringLayout.EAST, fBandwidthLabel, X + 90,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fBandwidthLabel);

		fBandwidthField = new JSpinner(new SpinnerNumberModel(fViewModel
				.getMinBandwidth(), fViewModel.getMinBandwidth(), fViewModel
				.getMaxBandwidth(), 0.001));
		((JSpinner.NumberEditor) fBandwidthField.getEditor()).getFormat()
				.setMinimumFractionDigits(3);
		((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField()
				.setHorizontalAlignment(SwingConstants.LEFT);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthField, 0,
				SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
		layout.putConstraint(SpringLayout.WEST, fBandwidthField, X + 100,
				SpringLayout.WEST, fBackPanel);
		layout.putConstraint(SpringLayout.EAST, fBandwidthField, X + 200,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fBandwidthField);

		fBandwidthUnit = new JLabel(getWavelengthUnitString());
		layout
				.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthUnit, 0,
						SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
		layout.putConstraint(SpringLayout.WEST, fBandwidthUnit, 10,
				SpringLayout.EAST, fBandwidthField);
		fBackPanel.add(fBandwidthUnit);

		fAttnLabel = new JLabel("Attenuation:");
		layout.putConstraint(SpringLayout.NORTH, fAttnLabel, 10,
				SpringLayout.SOUTH, fBandwidthLabel);
		layout.putConstraint(SpringLayout.EAST, fAttnLabel, X + 90,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fAttnLabel);

		// Attenuation uses a fixed range of 0 to 50 dB in 0.1 steps, independent of the unit mode.
		fAttnField = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 50.0, 0.1));
		((JSpinner.NumberEditor) fAttnField.getEditor()).getFormat()
				.setMinimumFractionDigits(2);
		((JSpinner.DefaultEditor) fAttnField.getEditor()).getTextField()
				.setHorizontalAlignment(SwingConstants.LEFT);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnField, 0,
				SpringLayout.VERTICAL_CENTER, fAttnLabel);
		layout.putConstraint(SpringLayout.WEST, fAttnField, X + 100,
				SpringLayout.WEST, fBackPanel);
		layout.putConstraint(SpringLayout.EAST, fAttnField, X + 200,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fAttnField);

		fAttnUnit = new JLabel("dB");
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnUnit, 0,
				SpringLayout.VERTICAL_CENTER, fAttnLabel);
		layout.putConstraint(SpringLayout.WEST, fAttnUnit, 10,
				SpringLayout.EAST, fAttnField);
		fBackPanel.add(fAttnUnit);

		fPortLabel = new JLabel("Port:");
		layout.putConstraint(SpringLayout.NORTH, fPortLabel, 10,
				SpringLayout.SOUTH, fAttnLabel);
		layout.putConstraint(SpringLayout.EAST, fPortLabel, X + 90,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(fPortLabel);

		/*
		 * Port is chosen with two combo boxes: a group and a number within it
		 */
		if (fViewModel.getPortCount() == 64 || fViewModel.getPortCount() == 96
				|| fViewModel.getPortCount() == 100) {
			ArrayList<String> list = new ArrayList<String>();
			// For 64 ports the group box shows BLOCK, A, B, C, D.
			if (fViewModel.getPortCount() == 64)
				for (int i = 0; i <= 4; i++)
					list.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1));
			else if (fViewModel.getPortCount() == 96) {
				// For 96 ports indices 1 to 4 give A to D; for i = 5 the char sum 'A' + 4 - 'D' +
				// '0' equals '1', so 5 to 8 give "1" to "4", making nine entries.
				for (int i = 0; i <= 8; i++) {
					if (i <= 4)
						list.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1));
					else
						list
								.add(i == 0 ? "BLOCK"
										: "" + (char) ('A' + i - 1 - 'D' + '0'));
				}
			} else if (fViewModel.getPortCount() == 100) {

				// Same pattern for 100 ports with eleven entries: BLOCK, A to D, then "1" to "6".
				for (int i = 0; i <= 10; i++) {
					if (i <= 4)
						list.add(i == 0 ? "BLOCK" : "" + (char) ('A' + i - 1));
					else
						list
								.add(i == 0 ? "BLOCK"
										: "" + (char) ('A' + i - 1 - 'D' + '0'));
				}
			}

			fPortField = new JComboBox(list.toArray(new String[0]));
			layout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
					SpringLayout.VERTICAL_CENTER, fPortLabel);
			layout.putConstraint(SpringLayout.WEST, fPortField, X + 100,
					SpringLayout.WEST, fBackPanel);
			layout.putConstraint(SpringLayout.EAST, fPortField, X + 150,
					SpringLayout.WEST, fBackPanel);
			fBackPanel.add(fPortField);

			// The number list size sets how many ports each group holds: 16 × 4 = 64, 12 × 8 = 96,
			// 10 × 10 = 100. Only the labels are offset (5 to 16, 7 to 16); the stored port uses
			// the index.
			ArrayList<String> list2 = new ArrayList<String>();
			if (fViewModel.getPortCount() == 64)
				for (int i = 1; i <= 16; i++)
					list2.add("" + i);
			else if (fViewModel.getPortCount() == 96)
				for (int i = 1; i <= 12; i++)
					list2.add("" + (i + 4));
			else if (fViewModel.getPortCount() == 100)
				for (int i = 1; i <= 10; i++)
					list2.add("" + (i + 6));

			fPortField2 = new JComboBox(list2.toArray(new String[0]));
			layout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField2, 0,
					SpringLayout.VERTICAL_CENTER, fPortField);
			layout.putConstraint(SpringLayout.WEST, fPortField2, X + 160,
					SpringLayout.WEST, fBackPanel);
			layout.putConstraint(SpringLayout.EAST, fPortField2, X + 210,
					SpringLayout.WEST, fBackPanel);
			fBackPanel.add(fPortField2);
		} else {

			ArrayList<String> list = new ArrayList<String>();
			// Builds portCount + 1 entries, so the selected index equals the port number, with
			// BLOCK at index 0.
			for (int i = 0; i <= fViewModel.getPortCount(); i++) {
				if (fViewModel.getPortCount() == 19) {
					// For 19 ports indices 1 to 3 become "B", "C", "D" as chars.
					if (i <= 3)
						list.add(i == 0 ? "BLOCK" : ""
								+ (char) (('B' + i - 1)));
					else
						list.add(i == 0 ? "BLOCK" : "" + ('B' + i - 1 - 'D'));
				} else {
					list.add(i == 0 ? "BLOCK" : "" + (i));
				}
			}

			fPortField = new JComboBox(list.toArray(new String[0]));
			layout.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
					SpringLayout.VERTICAL_CENTER, fPortLabel);
			layout.putConstraint(SpringLayout.WEST, fPortField, X + 100,
					SpringLayout.WEST, fBackPanel);
			layout.putConstraint(SpringLayout.EAST, fPortField, X + 200,
					SpringLayout.WEST, fBackPanel);
			fBackPanel.add(fPortField);
		}

		applyToPanel = new JPanel();
		// The range panel is laid out and filled with controls but starts hidden.
		applyToPanel.setVisible(false);
		applyToPanel.setBorder(BorderFactory.createTitledBorder(" Apply Over  "));
		applyToPanel.setLayout(new GridBagLayout());
		layout.putConstraint(SpringLayout.NORTH, applyToPanel, 10,
				SpringLayout.SOUTH, fPortLabel);
		layout.putConstraint(SpringLayout.WEST, applyToPanel, 30 + X,
				SpringLayout.WEST, fBackPanel);
		layout.putConstraint(SpringLayout.EAST, applyToPanel, X + 360,
				SpringLayout.WEST, fBackPanel);
		fBackPanel.add(applyToPanel);

		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.BOTH;
		fullSpectrumButton = new JRadioButton("Full Spectrum");
		applyToPanel.add(fullSpectrumButton, cons);

		cons.gridx = 0;
		cons.gridy = 1;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.gridwidth = 1;
		cons.fill = GridBagConstraints.BOTH;
		windowButton = new JRadioButton("Window");
		applyToPanel.add(windowButton, cons);

		// Window width spinner; its value reaches the model only through updateModel, together
		// with the radio-button state.
		windowField = new JSpinner(
				new SpinnerNumberModel(0.1, 0.00999, 5.0, 0.001));
		((JSpinner.NumberEditor) windowField.getEditor()).getFormat()
				.setMinimumFractionDigits(3);
		((JSpinner.DefaultEditor) windowField.getEditor()).getTextField()
				.setHorizontalAlignment(SwingConstants.LEFT);
		cons.gridx = 1;
		cons.gridy = 1;
		cons.weightx = 0.1;
		cons.weighty = 0;
		cons.fill = GridBagConstraints.BOTH;
		applyToPanel.add(windowField, cons);

		cons.gridx = 2;
		cons.gridy = 1;
		cons.weightx = 0.9;
		cons.weighty = 0;
		cons.fill = GridBagConstraints.BOTH;
		// Placeholder text; updateView replaces it with the current unit and center.
		windowCenter = new JLabel("THz, Centred at ... "
				+ getWavelengthUnitString());
		windowCenter.setHorizontalAlignment(SwingConstants.LEADING);
		applyToPanel.add(windowCenter, cons);

		// The group makes the two range buttons mutually exclusive, so the window button alone
		// tells updateModel which range is chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(fullSpectrumButton);
		group.add(windowButton);

		fTypeField.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events push changes, so a selection change updates the model once,
				// not once for the deselect as well.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateModel();

				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				}
			}
		});
		fPortField.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateModel();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
				}
			}
		});
		// The second port box exists only in the two-box layout.
		if (fPortField2 != null)
			fPortField2.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateModel();
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					}
				}
			});
		fAttnField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateModel();

			}
		});
		fCenterField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateModel();

			}
		});
		fBandwidthField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		windowField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateModel();
			}
		});
		fullSpectrumButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Skips the update when the model already reports full spectrum, so clicking the
				// already-chosen button does nothing.
				if (!fViewModel.isFullSpectrum()) {
					
		            updateModel();
				}
			}
		});
		windowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (fViewModel.isFullSpectrum()) {
					updateModel();
				}
			}
		});

		// Clicking empty panel space moves focus to the panel, away from any spinner text field
		// being edited.
		fBackPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent arg0) {
				fBackPanel.grabFocus();
			}
		});
		updateView();
	}

	/**
	 * Reads every control at once, so any single edit resends the whole filter state; does nothing
	 * while updateView is writing controls.
	 */
	public void updateModel() {
		if (!isUpdatingView) {
			float fc = ((Number) fCenterField.getValue()).floatValue();
			float bw = ((Number) fBandwidthField.getValue()).floatValue();
			float attn = ((Number) fAttnField.getValue()).floatValue();
			float window = ((Number) windowField.getValue()).floatValue();

			int portNo = 0;
			if (fPortField2 == null)
				portNo = ((String) fPortField.getSelectedItem())
						.equals("BLOCK") ? 0 : fPortField.getSelectedIndex();
			else
				portNo = (((String) fPortField.getSelectedItem()))
						.equals("BLOCK") ? 0 : ((fPortField.getSelectedIndex() - 1)
						* (fPortField2.getItemCount()) + fPortField2
						.getSelectedIndex())+1;

			String type = (String) fTypeField.getSelectedItem();
			// Full spectrum is derived from the window button, not read from the full-spectrum
			// button.
			boolean isFullSpectrum = !windowButton.isSelected();

			fViewModel.updateFilter(type, fc, bw, attn, portNo,
					isFullSpectrum, window);

		}
	}

	/**
	 * Returns the panel that holds every control, for the caller to place in its own container.
	 */
	public Component getComponent() {
		return fBackPanel;
	}

	/**
	 * Enables or disables the bandwidth label, spinner and unit together.
	 */
	private void enableBandwithInput(boolean state) {
		fBandwidthLabel.setEnabled(state);
		fBandwidthField.setEnabled(state);
		fBandwidthUnit.setEnabled(state);
	}

	/**
	 * Enables or disables the attenuation label, spinner and unit together.
	 */
	private void enableAttnInput(boolean state) {
		fAttnLabel.setEnabled(state);
		fAttnField.setEnabled(state);
		fAttnUnit.setEnabled(state);
	}

	/**
	 * Enables or disables the port label and both port boxes when the second one exists.
	 */
	private void enablePortInput(boolean state) {
		fPortLabel.setEnabled(state);
		fPortField.setEnabled(state);
		if (fPortField2 != null)
			fPortField2.setEnabled(state);
	}

	/**
	 * Label text shared by the center, bandwidth and window-center controls.
	 */
	private String getWavelengthUnitString() {
		return fViewModel.isNM() ? "nm" : "THz";
	}

	/**
	 * Copies the model into the controls; listeners fire during these writes, so the
	 * isUpdatingView guard must stay set until the end.
	 */
	private void updateView() {
		isUpdatingView = true;
		ArrayList<String> list = fViewModel.getFilterShapeList();
		// The shape list is rebuilt on every refresh and the selection restored below.
		fTypeField.removeAllItems();
		for (String each : list)
			fTypeField.addItem(each);
		// Spinner ranges depend on the unit, so both models are replaced only when the unit mode
		// has changed since the last refresh.
		if (fisNM != fViewModel.isNM()) {
			fisNM = fViewModel.isNM();
			fCenterUnit.setText(getWavelengthUnitString());
			fBandwidthUnit.setText(getWavelengthUnitString());
			fCenterField.setModel(new SpinnerNumberModel(fViewModel
					.getStartFrequency(), fViewModel.getStartFrequency(),
					fViewModel.getStopFrequency(), 0.001));
			((JSpinner.NumberEditor) fCenterField.getEditor()).getFormat()
					.setMinimumFractionDigits(3);
			((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField()
					.setHorizontalAlignment(SwingConstants.LEFT);

			fBandwidthField.setModel(new SpinnerNumberModel(fViewModel
					.getMinBandwidth(), fViewModel.getMinBandwidth(),
					fViewModel.getMaxBandwidth(), 0.001));
			((JSpinner.NumberEditor) fBandwidthField.getEditor()).getFormat()
					.setMinimumFractionDigits(3);
			((JSpinner.DefaultEditor) fBandwidthField.getEditor())
					.getTextField().setHorizontalAlignment(SwingConstants.LEFT);
		}

		fTypeField.setSelectedItem(fViewModel.getSelectedFilterShape());
		fCenterField.getModel().setValue(fViewModel.getCenterFrequency());
		fBandwidthField.getModel().setValue(fViewModel.getBandwidth());
		windowField.getModel().setValue(fViewModel.getWindowSize());
		fAttnField.getModel().setValue(fViewModel.getAttn());
		if (fPortField2 == null)
			fPortField.setSelectedIndex(fViewModel.getPort());
		else {
			// Inverse of the mapping in updateModel: group = ceil(port / groupSize). Port 19 with
			// 16 per group gives (19 + 15) / 16 = 2.
			fPortField.setSelectedIndex(fViewModel.getPort() == 0 ? 0 : 
				((fViewModel.getPort()+fPortField2.getItemCount()-1) / fPortField2.getItemCount()));
			// Number index = (port - 1) % groupSize, so port 19 gives 18 % 16 = 2; for BLOCK (port
			// 0) the number box keeps its previous selection.
			if (fViewModel.getPort() > 0)
				fPortField2.setSelectedIndex((fViewModel.getPort() - 1) % fPortField2.getItemCount());
		}
		// In this mode full spectrum is forced and the range, attenuation and port controls are
		// disabled; the bandwidth enable state is left unchanged.
		if (fViewModel.is100S()) {
			enableAttnInput(false);
			enablePortInput(false);
			fullSpectrumButton.setForeground(Color.BLACK);
			fullSpectrumButton.setSelected(true);
			fullSpectrumButton.setEnabled(false);
			windowButton.setEnabled(false);
			windowCenter.setForeground(Color.GRAY);
			windowField.setEnabled(false);
			windowCenter.setText("  " + getWavelengthUnitString()
					+ ", Centred at ... " + getWavelengthUnitString() + "     ");
		} else {
			fullSpectrumButton.setSelected(fViewModel.isFullSpectrum());
			windowButton.setSelected(!fViewModel.isFullSpectrum());
			// When a window is chosen, the label shows the model's center frequency to three
			// decimals, with the padding trimmed.
			if (!fViewModel.isFullSpectrum()) {
				windowCenter.setForeground(Color.BLACK);
				windowField.setEnabled(true);
				double center = fViewModel.getCenterFrequency();
				windowCenter.setText("  " + getWavelengthUnitString()
						+ ", Centred at "
						+ String.format("%10.3f", center).trim() + " "
						+ getWavelengthUnitString());
			} else {
				windowCenter.setForeground(Color.GRAY);
				windowField.setEnabled(false);
				windowCenter.setText("  " + getWavelengthUnitString()
						+ ", Centred at ... " + getWavelengthUnitString()
						+ "     ");
			}
			// Bandwidth can only be edited when the filter type is not UCF.
			enableBandwithInput(fViewModel.getFilterType() != FilterType.UCF);
			// Attenuation is disabled when the port is BLOCK or the filter type is BANDSTOP; a
			// null selection counts as not BLOCK.
			enableAttnInput((fPortField.getSelectedItem() != null &&
					fPortField.getSelectedItem().equals("BLOCK") ? false
							: true)
					&& fViewModel.getFilterType() != FilterType.BANDSTOP);
		}
		// Cleared last so that user edits made after this refresh reach the model again.
		isUpdatingView = false;
	}

	/**
	 * Every event triggers a full refresh, whatever its kind.
	 */
	public void onEvent(IEvent event) {
		updateView();
	}

}
