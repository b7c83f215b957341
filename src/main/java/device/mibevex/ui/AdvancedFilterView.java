/*
 * Builds and drives a Swing form for editing one filter: its shape, center, bandwidth,
 * attenuation, output port and a phase, delay or dispersion value. The form also sets whether the
 * filter applies over the full spectrum or over a window that can repeat. The view model supplies
 * ranges, choice lists and current values, and updateView copies them into the widgets. Every
 * widget listener calls updateModel, which reads all widgets back and passes them to the view
 * model in one updateFilter call. isUpdatingView is held true while updateView writes widgets, so
 * the events those writes fire do not echo partial state back into the model. onEvent redraws the
 * form from the model, and getComponent returns the root panel.
 */
package device.mibevex.ui;

import device.mibevex.filter.FilterType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.IEvent;
import wavemanager.IEventListener;

/**
 * Registered as an event listener so that any notification rebuilds the widgets from the view
 * model; apart from the cached unit flag, the filter values live in the view model.
 */
public class AdvancedFilterView implements IEventListener {

    /**
     * Root panel laid out with SpringLayout; each row's label is pinned by its east edge and each
     * field by its west edge, both measured from this panel's west edge.
     */
    protected JPanel fBackPanel;
    protected JLabel fTypeLabel;
    protected JLabel fCenterLabel;
    protected JLabel fBandwidthLabel;
    protected JLabel fAttnLabel;
    protected JLabel fPortLabel;
    /**
     * Starts empty; updateView clears and refills it from the view model's shape list on every
     * refresh.
     */
    protected JComboBox fTypeField;
    protected JSpinner fCenterField;
    protected JSpinner fBandwidthField;
    protected JSpinner fWindowField;
    protected JSpinner fAttnField;
    /**
     * Holds BLOCK at index 0, then either one entry per port or the first half of a two-box port
     * choice, depending on the port count.
     */
    protected JComboBox fPortField;
    /**
     * Stays null unless the port count is 64, 96 or 100; code that reads the port checks this to
     * pick the single-box or the two-box encoding.
     */
    protected JComboBox fPortField2;
    protected JLabel fCenterUnit;
    protected JLabel fBandwidthUnit;
    protected JLabel fAttnUnit;
    /**
     * Its selected item picks which of the three stacked value spinners below is visible; it also
     * serves as the row label.
     */
    protected JComboBox fPhaseTypeField;
    protected JSpinner fPhaseValueField;
    protected JSpinner fDelayValueField;
    protected JSpinner fDispersionValueField;
    protected JLabel fPhaseValueUnit;
    protected JLabel fDelayValueUnit;
    protected JLabel fDispersionValueUnit;
    /**
     * The repeat row lives inside applyToPanel and is enabled only when the window option is in
     * effect.
     */
    protected JCheckBox fRepeatCheck;
    protected JLabel fRepeatLabelPart1;
    protected JSpinner fRepeatBandwidthField;
    protected JLabel fRepeatLabelPart2;
    protected JSpinner fRepeatTimesField;
    protected JLabel fRepeatLabelPart3;
    
    /**
     * Titled sub-panel with its own SpringLayout holding the full-spectrum or window choice, the
     * window width and the repeat row.
     */
    protected JPanel applyToPanel;
    protected JRadioButton fullSpectrumButton;
    protected JRadioButton windowButton;
    protected JLabel windowCenter;
    protected JSpinner windowField;

    /**
     * True only while updateView is writing widgets; updateModel does nothing while it is set, so
     * programmatic changes are not sent back to the model.
     */
    protected boolean isUpdatingView = false;
    protected AdvancedFilterViewModel fViewModel;
    /**
     * Last unit mode seen; updateView compares it with the model to detect a switch between nm and
     * THz and rebuild the frequency spinners.
     */
    protected boolean fisNM;

    /**
     * Keeps the view model before initialize runs, because initialize reads ranges, port count and
     * unit mode from it.
     */
    public AdvancedFilterView(AdvancedFilterViewModel vm) {
        fViewModel = vm;
        initialize();
    }
    
    /**
     * Returns false when the os.name property is absent, so layouts then use the non-Windows
     * offsets.
     */
    private boolean isWindows() {
    	String os = System.getProperty("os.name");
        if (os != null) {
            return os.toLowerCase().startsWith("windows");
        }
        else
        	return false;
    }

    /**
     * Creates every widget, positions it, attaches listeners and finally calls updateView to load
     * the model's current values. Listeners are attached before that call, and the isUpdatingView
     * guard keeps the initial load from writing back.
     */
    private void initialize() {
    	// Horizontal offset added to every x position: 10 pixels on Windows and 30 elsewhere,
    	// which shifts the whole form right on other platforms.
    	int dx = 0;
    	if (isWindows())
    		dx = 10;
    	else
    		dx = 30;
    	
    	// Top margin of the first row; every later row hangs 10 pixels below the label of the row
    	// above.
    	int y0 = 20;
    	
        fBackPanel = new JPanel();
        SpringLayout s2 = new SpringLayout();
        fBackPanel.setLayout(s2);
        // Seeds the cached unit flag so the first updateView sees no unit change and keeps the
        // spinner models built here.
        fisNM = fViewModel.isNM();

        // Labels end at x = 90+dx and fields start at 100+dx, which leaves a 10 pixel gap and
        // right-aligns the label column.
        fTypeLabel = new JLabel("Filter Shape:");
        s2.putConstraint(SpringLayout.NORTH, fTypeLabel, 0+y0,
                SpringLayout.NORTH, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fTypeLabel, 90+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fTypeLabel);
        
        fTypeField = new JComboBox();
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fTypeField, 0,
                SpringLayout.VERTICAL_CENTER, fTypeLabel);
        s2.putConstraint(SpringLayout.WEST, fTypeField, 100+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fTypeField, 360+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fTypeField);

        fCenterLabel = new JLabel("Center:");
        s2.putConstraint(SpringLayout.NORTH, fCenterLabel, 10,
                SpringLayout.SOUTH, fTypeLabel);
        s2.putConstraint(SpringLayout.EAST, fCenterLabel, 90+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fCenterLabel);

        // Range comes from the model's start and stop frequency, and the initial value is the
        // lower bound until updateView sets the real center; 0.001 steps match the three decimal
        // places shown.
        fCenterField = new JSpinner(new SpinnerNumberModel(fViewModel
                .getStartFrequency(), fViewModel.getStartFrequency(),
                fViewModel.getStopFrequency(), 0.001));
        ((JSpinner.NumberEditor)fCenterField.getEditor()).getFormat().setMinimumFractionDigits(3);
        ((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField().setHorizontalAlignment(
                JTextField.LEFT);
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterField, 0,
                SpringLayout.VERTICAL_CENTER, fCenterLabel);
        s2.putConstraint(SpringLayout.WEST, fCenterField, 100+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fCenterField, 200+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fCenterField);

        // Unit text follows the model's nm/THz mode and is replaced in updateView if that mode
        // changes.
        fCenterUnit = new JLabel(getWavelengthUnitString());
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fCenterUnit, 0,
                SpringLayout.VERTICAL_CENTER, fCenterLabel);
        s2.putConstraint(SpringLayout.WEST, fCenterUnit, 10,
                SpringLayout.EAST, fCenterField);
        fBackPanel.add(fCenterUnit);

        fBandwidthLabel = new JLabel("Bandwidth:");
        s2.putConstraint(SpringLayout.NORTH, fBandwidthLabel, 10,
                SpringLayout.SOUTH, fCenterLabel);
        s2.putConstraint(SpringLayout.EAST, fBandwidthLabel, 90+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fBandwidthLabel);

        // Bounds come from the model; updateView later writes the actual bandwidth into this
        // spinner.
        fBandwidthField = new JSpinner(new SpinnerNumberModel(fViewModel
                .getMinBandwidth(), fViewModel.getMinBandwidth(), fViewModel
                .getMaxBandwidth(), 0.001));
        ((JSpinner.NumberEditor)fBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(3);
        ((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField().setHorizontalAlignment(
                JTextField.LEFT);
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthField, 0,
                SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
        s2.putConstraint(SpringLayout.WEST, fBandwidthField, 100+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fBandwidthField, 200+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fBandwidthField);

        fBandwidthUnit = new JLabel(getWavelengthUnitString());
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fBandwidthUnit, 0,
                SpringLayout.VERTICAL_CENTER, fBandwidthLabel);
        s2.putConstraint(SpringLayout.WEST, fBandwidthUnit, 10,
                SpringLayout.EAST, fBandwidthField);
        fBackPanel.add(fBandwidthUnit);

        fAttnLabel = new JLabel("Attenuation:");
        s2.putConstraint(SpringLayout.NORTH, fAttnLabel, 10,
                SpringLayout.SOUTH, fBandwidthLabel);
        s2.putConstraint(SpringLayout.EAST, fAttnLabel, 90+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fAttnLabel);

        // Integer arguments widen to the double constructor because of the 0.1 step, giving an
        // attenuation range of 0 to 50 dB starting at 1.
        fAttnField = new JSpinner(new SpinnerNumberModel(1, 0, 50, 0.1));
        ((JSpinner.NumberEditor)fAttnField.getEditor()).getFormat().setMinimumFractionDigits(2);
        ((JSpinner.DefaultEditor) fAttnField.getEditor()).getTextField()
                .setHorizontalAlignment(JTextField.LEFT);
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnField, 0,
                SpringLayout.VERTICAL_CENTER, fAttnLabel);
        s2.putConstraint(SpringLayout.WEST, fAttnField, 100+dx, SpringLayout.WEST,
                fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fAttnField, 200+dx, SpringLayout.WEST,
                fBackPanel);
        fBackPanel.add(fAttnField);

        fAttnUnit = new JLabel("dB");
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fAttnUnit, 0,
                SpringLayout.VERTICAL_CENTER, fAttnLabel);
        s2.putConstraint(SpringLayout.WEST, fAttnUnit, 10, SpringLayout.EAST,
                fAttnField);
        fBackPanel.add(fAttnUnit);

        fPortLabel = new JLabel("Port:");
        s2.putConstraint(SpringLayout.NORTH, fPortLabel, 10,
                SpringLayout.SOUTH, fAttnLabel);
        s2.putConstraint(SpringLayout.EAST, fPortLabel, 90+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fPortLabel);
        
        // Port counts 64, 96 and 100 get a two-box picker whose two indices combine into one port
        // number; every other count gets a single list in which index 0 is BLOCK and index N is
        // port N.
        if (fViewModel.getPortCount() != 64 && fViewModel.getPortCount() != 96 && fViewModel.getPortCount() != 100){
        	ArrayList<String> l1 = new ArrayList<String>();
        	// The loop bound is inclusive, so a count of N yields N+1 entries: BLOCK plus one per
        	// port.
        	for (int i = 0; i <= fViewModel.getPortCount(); i++) {
        		if (fViewModel.getPortCount() == 19){
        			// For 19 ports the entries read BLOCK, B, C, D, then 1 to 16. Up to i=3 the
        			// char 'B'+i-1 gives B, C and D; past that the int expression 'B'+i-1-'D'
        			// equals i-3, so i=4 shows "1" and i=19 shows "16". The index still equals the
        			// port number.
        			if (i <= 3)
        				l1.add(i==0 ? "BLOCK" : "" + (char)('B'+i-1));
        			else
        				l1.add(i==0 ? "BLOCK" : "" + ('B'+i-1-'D'));
        		}
        		else
        			l1.add(i == 0 ? "BLOCK" : "" + i);
        	}
        	// The single-box list spans 100+dx to 200+dx, like the spinners above it.
        	fPortField = new JComboBox(l1.toArray(new String[0]));
            s2.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
                    SpringLayout.VERTICAL_CENTER, fPortLabel);
            s2.putConstraint(SpringLayout.WEST, fPortField, 100+dx, SpringLayout.WEST,
                    fBackPanel);
            s2.putConstraint(SpringLayout.EAST, fPortField, 200+dx, SpringLayout.WEST,
                    fBackPanel);
            fBackPanel.add(fPortField);
        }
        else{
        	ArrayList<String> l1 = new ArrayList<String>();
        	// With 64 ports the first box holds BLOCK and A to D, four choices that each cover 16
        	// ports.
        	if (fViewModel.getPortCount() == 64){
        		for (int i = 0; i <= 4; i++) {	
        			l1.add(i==0 ? "BLOCK" : "" + (char)('A'+i-1));
        		}
        	}
        	else if (fViewModel.getPortCount() == 96){
        		for (int i = 0; i <= 8; i++) {	
        			// 'A'+i-1-'D'+'0' reduces to '0'+(i-4), so i=5 gives '1' and i=8 gives '4';
        			// the 96-port first box reads BLOCK, A to D, 1 to 4, which is eight choices.
        			if (i <= 4 )       			
        				l1.add(i==0 ? "BLOCK" : "" + (char)('A'+i-1));
        			else
        				l1.add(i==0 ? "BLOCK" : "" + (char)('A'+i-1-'D'+'0'));  			
        		}
        	}
        	else if (fViewModel.getPortCount() == 100){
        		for (int i = 0; i <= 10; i++) {	
        			// Same expression as the 96-port case, run up to i=10, so the first box reads
        			// BLOCK, A to D, 1 to 6: ten choices.
        			if (i <= 4 )       			
        				l1.add(i==0 ? "BLOCK" : "" + (char)('A'+i-1));
        			else
        				l1.add(i==0 ? "BLOCK" : "" + (char)('A'+i-1-'D'+'0'));  			
        		}
        	}
        	// Narrower than the single-box list (ending at 150+dx) to leave room for the second
        	// box at 160+dx.
        	fPortField = new JComboBox(l1.toArray(new String[0]));
            s2.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField, 0,
                    SpringLayout.VERTICAL_CENTER, fPortLabel);
            s2.putConstraint(SpringLayout.WEST, fPortField, 100+dx, SpringLayout.WEST,
                    fBackPanel);
            s2.putConstraint(SpringLayout.EAST, fPortField, 150+dx, SpringLayout.WEST,
                    fBackPanel);
            fBackPanel.add(fPortField);
            
            // The second box's size times the first box's non-BLOCK choices gives the port count:
            // 4×16=64, 8×12=96, 10×10=100. The labels start at 1, 5 or 7, but only the selected
            // index enters the port number.
            ArrayList<String> l2 = new ArrayList<String>();
            if (fViewModel.getPortCount() == 64){
	            for (int i = 1; i <= 16; i++) {
	        		l2.add("" + i);
	            }
            }
            else if (fViewModel.getPortCount() == 96){
            	for (int i = 1; i <= 12; i++) {
	        		l2.add("" + (i + 4));
	            }
            }
            else if (fViewModel.getPortCount() == 100){
            	for (int i = 1; i <= 10; i++) {
	        		l2.add("" + (i + 6));
	            }
            }
            fPortField2 = new JComboBox(l2.toArray(new String[0]));
            s2.putConstraint(SpringLayout.VERTICAL_CENTER, fPortField2, 0,
                    SpringLayout.VERTICAL_CENTER, fPortField);
            s2.putConstraint(SpringLayout.WEST, fPortField2, 160+dx, SpringLayout.WEST,
                    fBackPanel);
            s2.putConstraint(SpringLayout.EAST, fPortField2, 210+dx, SpringLayout.WEST,
                    fBackPanel);
            fBackPanel.add(fPortField2);
        }

        // Placed where other rows put their label, with its east edge at 90+dx, so the chosen type
        // acts as the caption for the visible value spinner.
        fPhaseTypeField = new JComboBox(new String[] { "Phase", "Delay",
                "Dispersion", });
        s2.putConstraint(SpringLayout.NORTH, fPhaseTypeField, 10,
                SpringLayout.SOUTH, fPortLabel);
        s2.putConstraint(SpringLayout.EAST, fPhaseTypeField, 90+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fPhaseTypeField);
        // Set before the item listener is attached, so this initial choice fires no model update.
        fPhaseTypeField.setSelectedItem(fViewModel.getPhaseType());
        
        // Phase range is -2π to 2π radians. The three value spinners share one position; all start
        // hidden, and updateView shows the one that matches the phase type.
        fPhaseValueField = new JSpinner(new SpinnerNumberModel(1.0, -2*Math.PI, 2*Math.PI, 0.01));
        ((JSpinner.NumberEditor)fPhaseValueField.getEditor()).getFormat().setMinimumFractionDigits(2);
        ((JSpinner.DefaultEditor) fPhaseValueField.getEditor()).getTextField().setHorizontalAlignment(
                JTextField.LEFT);
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fPhaseValueField, 0,
        		SpringLayout.VERTICAL_CENTER, fPhaseTypeField);
        s2.putConstraint(SpringLayout.WEST, fPhaseValueField, 100+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fPhaseValueField, 200+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fPhaseValueField);
        fPhaseValueField.setVisible(false);
        
        fPhaseValueUnit = new JLabel("rad");
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fPhaseValueUnit, 0,
        		SpringLayout.VERTICAL_CENTER, fPhaseValueField);
        s2.putConstraint(SpringLayout.WEST, fPhaseValueUnit, 10,
                SpringLayout.EAST, fPhaseValueField);
        fBackPanel.add(fPhaseValueUnit);
        fPhaseValueUnit.setVisible(false);
        
        
        // Delay spinner, -50 to 50 ps in steps of 0.01, placed on top of the phase spinner.
        fDelayValueField = new JSpinner(new SpinnerNumberModel(1.0, -50, 50, 0.01));
        ((JSpinner.NumberEditor)fDelayValueField.getEditor()).getFormat().setMinimumFractionDigits(2);
        ((JSpinner.DefaultEditor) fDelayValueField.getEditor()).getTextField().setHorizontalAlignment(
                JTextField.LEFT);
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fDelayValueField, 0,
        		SpringLayout.VERTICAL_CENTER, fPhaseTypeField);
        s2.putConstraint(SpringLayout.WEST, fDelayValueField, 100+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fDelayValueField, 200+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fDelayValueField);
        fDelayValueField.setVisible(false);
        
        fDelayValueUnit = new JLabel("ps");
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fDelayValueUnit, 0,
        		SpringLayout.VERTICAL_CENTER, fDelayValueField);
        s2.putConstraint(SpringLayout.WEST, fDelayValueUnit, 10,
                SpringLayout.EAST, fDelayValueField);
        fBackPanel.add(fDelayValueUnit);
        fDelayValueUnit.setVisible(false);
        
        
        // Dispersion spinner, -200.01 to 200.01 ps/nm, placed on the same spot as the other two.
        fDispersionValueField = new JSpinner(new SpinnerNumberModel(1.0, -200.01, 200.01, 0.01));
        ((JSpinner.NumberEditor)fDispersionValueField.getEditor()).getFormat().setMinimumFractionDigits(2);
        ((JSpinner.DefaultEditor) fDispersionValueField.getEditor()).getTextField().setHorizontalAlignment(
                JTextField.LEFT);
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fDispersionValueField, 0,
        		SpringLayout.VERTICAL_CENTER, fPhaseTypeField);
        s2.putConstraint(SpringLayout.WEST, fDispersionValueField, 100+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, fDispersionValueField, 200+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(fDispersionValueField);
        fDispersionValueField.setVisible(false);

        fDispersionValueUnit = new JLabel("ps/nm");
        s2.putConstraint(SpringLayout.VERTICAL_CENTER, fDispersionValueUnit, 0,
        		SpringLayout.VERTICAL_CENTER, fDispersionValueField);
        s2.putConstraint(SpringLayout.WEST, fDispersionValueUnit, 10,
                SpringLayout.EAST, fDispersionValueField);
        fBackPanel.add(fDispersionValueUnit);
        fDispersionValueUnit.setVisible(false);


        // Apply to panel
        applyToPanel = new JPanel();
        // Sits 10 pixels below the phase-type row and spans 30+dx to 380+dx on Windows, or 420+dx
        // elsewhere.
        applyToPanel.setBorder(BorderFactory.createTitledBorder(" Apply Over  "));
        SpringLayout u2 = new SpringLayout();
        applyToPanel.setLayout(u2);
        s2.putConstraint(SpringLayout.NORTH, applyToPanel, 10,
                SpringLayout.SOUTH, fPhaseTypeField);
        s2.putConstraint(SpringLayout.WEST, applyToPanel, 30+dx,
                SpringLayout.WEST, fBackPanel);
        s2.putConstraint(SpringLayout.EAST, applyToPanel, isWindows()?380+dx:420+dx,
                SpringLayout.WEST, fBackPanel);
        fBackPanel.add(applyToPanel);

        fullSpectrumButton = new JRadioButton("Full Spectrum");
        u2.putConstraint(SpringLayout.NORTH, fullSpectrumButton, 0,
                SpringLayout.NORTH, applyToPanel);
        u2.putConstraint(SpringLayout.WEST, fullSpectrumButton, 10,
                SpringLayout.WEST, applyToPanel);
        applyToPanel.add(fullSpectrumButton);

        windowButton = new JRadioButton("Window");
        u2.putConstraint(SpringLayout.NORTH, windowButton, 0,
                SpringLayout.SOUTH, fullSpectrumButton);
        u2.putConstraint(SpringLayout.WEST, windowButton, 0,
                SpringLayout.WEST, fullSpectrumButton);
        applyToPanel.add(windowButton);

        // Window width, bounded by the model's min and max window and stepped in 0.001 units.
        windowField = new JSpinner(new SpinnerNumberModel(fViewModel.getMinWindow(), fViewModel.getMinWindow(), fViewModel.getMaxWindow(), 0.001));
        ((JSpinner.NumberEditor)windowField.getEditor()).getFormat().setMinimumFractionDigits(3);
        ((JSpinner.DefaultEditor) windowField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, windowField, 0, SpringLayout.VERTICAL_CENTER, windowButton);
        u2.putConstraint(SpringLayout.WEST, windowField, 0, SpringLayout.EAST, windowButton);
        applyToPanel.add(windowField);

        // Placeholder text until updateView fills in the actual center frequency or the ellipsis
        // form.
        windowCenter = new JLabel(getWavelengthUnitString() + ", Centred at ... " + getWavelengthUnitString());
        windowCenter.setHorizontalAlignment(JLabel.LEADING);
        applyToPanel.add(windowCenter);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, windowCenter, 0, SpringLayout.VERTICAL_CENTER, windowButton);
        u2.putConstraint(SpringLayout.WEST, windowCenter, 0, SpringLayout.EAST, windowField);

        // Makes the two radio buttons mutually exclusive; updateModel reads only windowButton to
        // derive the full-spectrum flag.
        javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
        group.add(fullSpectrumButton);
        group.add(windowButton);
        
        // Indented 30 pixels under the window option; the row reads "And repeat every <interval>
        // <unit>, for <n> times".
        fRepeatCheck = new JCheckBox();
        applyToPanel.add(fRepeatCheck);
        u2.putConstraint(SpringLayout.NORTH, fRepeatCheck, 5, SpringLayout.SOUTH, windowButton);
        u2.putConstraint(SpringLayout.WEST, fRepeatCheck, 30, SpringLayout.WEST, windowButton);
        
        fRepeatLabelPart1 = new JLabel("And repeat every");
        applyToPanel.add(fRepeatLabelPart1);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatLabelPart1, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
        u2.putConstraint(SpringLayout.WEST, fRepeatLabelPart1, 0, SpringLayout.EAST, fRepeatCheck);
        
        // Repeat interval, bounded by the model's min and max repeat, with two decimal places.
        fRepeatBandwidthField = new JSpinner(new SpinnerNumberModel(fViewModel.getMinRepeat(), fViewModel.getMinRepeat(), fViewModel.getMaxRepeat(), 0.01));
        ((JSpinner.NumberEditor)fRepeatBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(2);
        ((JSpinner.DefaultEditor) fRepeatBandwidthField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
        applyToPanel.add(fRepeatBandwidthField);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatBandwidthField, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
        u2.putConstraint(SpringLayout.WEST, fRepeatBandwidthField, 3, SpringLayout.EAST, fRepeatLabelPart1);
        // The east edge is tied to its own west edge, fixing the spinner at 65 pixels wide
        // whatever its content.
        u2.putConstraint(SpringLayout.EAST, fRepeatBandwidthField, 65, SpringLayout.WEST, fRepeatBandwidthField);
        
        fRepeatLabelPart2 = new JLabel(getWavelengthUnitString() + ", for ");
        applyToPanel.add(fRepeatLabelPart2);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatLabelPart2, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
        u2.putConstraint(SpringLayout.WEST, fRepeatLabelPart2, 3, SpringLayout.EAST, fRepeatBandwidthField);
        
        // Integer repeat count from 1 to 200, fixed at 40 pixels wide by the next constraint.
        fRepeatTimesField = new JSpinner(new SpinnerNumberModel(1, 1, 200, 1));
        ((JSpinner.DefaultEditor) fRepeatTimesField.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
        applyToPanel.add(fRepeatTimesField);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatTimesField, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
        u2.putConstraint(SpringLayout.WEST, fRepeatTimesField, 10, SpringLayout.EAST, fRepeatLabelPart2);
        u2.putConstraint(SpringLayout.EAST, fRepeatTimesField, 40, SpringLayout.WEST, fRepeatTimesField);
        
        fRepeatLabelPart3 = new JLabel("times");
        applyToPanel.add(fRepeatLabelPart3);
        u2.putConstraint(SpringLayout.VERTICAL_CENTER, fRepeatLabelPart3, 0, SpringLayout.VERTICAL_CENTER, fRepeatCheck);
        u2.putConstraint(SpringLayout.WEST, fRepeatLabelPart3, 3, SpringLayout.EAST, fRepeatTimesField);

        // Height is the three rows' preferred heights times 1.5 in integer arithmetic; rows of 23
        // pixels give 69*15/10 = 103. Width 0 is fine because the outer layout sets the panel's
        // width from its west and east constraints.
        applyToPanel.setPreferredSize(new Dimension(0,(fullSpectrumButton.getPreferredSize().height + windowButton.getPreferredSize().height+ fRepeatCheck.getPreferredSize().height)*15/10));

        // Acts only on SELECTED, so switching shapes triggers one update rather than one for the
        // deselected item as well.
        fTypeField.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    updateModel();
                else if (e.getStateChange() == ItemEvent.DESELECTED) {
                } else {
                }
            }
        });

        fPortField.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    updateModel();
                else if (e.getStateChange() == ItemEvent.DESELECTED) {
                } else {
                }
            }
        });
        
        // The second port box exists only in the two-box layout, so its listener is added
        // conditionally.
        if (fPortField2 != null)
        	fPortField2.addItemListener(new ItemListener() {
	            public void itemStateChanged(ItemEvent e) {
	                if (e.getStateChange() == ItemEvent.SELECTED)
	                    updateModel();
	                else if (e.getStateChange() == ItemEvent.DESELECTED) {
	                } else {
	                }
	            }
	        });

        fPhaseTypeField.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            
                if (e.getStateChange() == ItemEvent.SELECTED)
                    updateModel();
                else if (e.getStateChange() == ItemEvent.DESELECTED) {
                } else {
                }
            }
        });
        
        // Each value spinner writes back on every change, including while it is hidden, since
        // updateModel reads all three regardless.
        fPhaseValueField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateModel();
            }
        });
        
        fDelayValueField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateModel();
            }
        });
        
        fDispersionValueField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateModel();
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

        // Writes back only when the model still says window mode, so clicking the already-selected
        // option sends nothing.
        fullSpectrumButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if (!fViewModel.isFullSpectrum())
                    updateModel();
            }
        });

        // Mirror of the full-spectrum check: updates only when the model is still in full-spectrum
        // mode.
        windowButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if (fViewModel.isFullSpectrum())
                    updateModel();
            }
        });

        // give the panel focus on mouse press
        fBackPanel.addMouseListener(new MouseAdapter() {
            // Clicking empty panel space takes focus away from a spinner's text editor; a
            // JFormattedTextField by default commits or reverts pending text when it loses focus.
            public void mousePressed(MouseEvent evt) {
                fBackPanel.grabFocus();
            }
        });
        
        fRepeatCheck.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                    updateModel();
            }
        });
        
        fRepeatBandwidthField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateModel();
            }
        });
        
        fRepeatTimesField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateModel();
            }
        });

        // Loads the model's current values into the widgets now that all listeners are in place.
        updateView();
    }

    /**
     * Collects every widget's value and sends the whole set to the view model, even the fields
     * that are hidden or disabled. It returns early while updateView runs, because at that point
     * widgets may hold a mix of old and new values.
     */
    public void updateModel() {
        if (!isUpdatingView) {
            float center = ((Number) fCenterField.getValue()).floatValue();
            float bandwidth = ((Number) fBandwidthField.getValue()).floatValue();
            float attn = ((Number) fAttnField.getValue()).floatValue();
            String phaseType = (String) fPhaseTypeField.getSelectedItem();
            float phaseValue = ((Number) fPhaseValueField.getValue()).floatValue();
            float delayValue = ((Number) fDelayValueField.getValue()).floatValue();
            float dispersionValue = ((Number) fDispersionValueField.getValue()).floatValue();
            
            boolean isRepeat = fRepeatCheck.isSelected();
            float repeatInterval = ((Number) fRepeatBandwidthField.getValue()).floatValue();
            int repeatTimes = ((Number) fRepeatTimesField.getValue()).intValue();
            
            float window = ((Number) windowField.getValue()).floatValue();

            // BLOCK maps to port 0 in both layouts. With one box the port is the selected index;
            // with two boxes it is (first index − 1) × second-box size + second index + 1. For 96
            // ports, B (index 2) with the fourth second-box entry (index 3) gives 1×12+3+1 = 16.
            int port = 0;
            if (fPortField2 == null)
            	port = (((String) fPortField.getSelectedItem()).equals("BLOCK") ? 0
                    : fPortField.getSelectedIndex());            
            else
            	port = (((String) fPortField.getSelectedItem()).equals("BLOCK") ? 0
            				: ((fPortField.getSelectedIndex()-1) * (fPortField2.getItemCount()) + fPortField2.getSelectedIndex() + 1));

            String shape = (String)fTypeField.getSelectedItem();
            // Derived from the window button, so full spectrum is assumed whenever the window
            // option is not selected.
            boolean fullSpec = !windowButton.isSelected();
            // One call carries the whole filter state; the listeners give no finer-grained update
            // path.
            fViewModel.updateFilter(shape, center, bandwidth, attn, port, fullSpec, window, phaseType, phaseValue, delayValue, dispersionValue, isRepeat, repeatInterval, repeatTimes);
        }
    }

    /**
     * Returns the root panel for the caller to place inside its own container.
     */
    public Component getComponent() {
        return fBackPanel;
    }

    /**
     * Greys out the whole bandwidth row, with its label and unit, as one unit.
     */
    private void enableBandwithInput(boolean value) {
        fBandwidthLabel.setEnabled(value);
        fBandwidthField.setEnabled(value);
        fBandwidthUnit.setEnabled(value);
    }

    private void enableAttnInput(boolean value) {
        fAttnLabel.setEnabled(value);
        fAttnField.setEnabled(value);
        fAttnUnit.setEnabled(value);
    }

    /**
     * Also covers the second port box when the two-box layout is in use.
     */
    private void enablePortInput(boolean value) {
        fPortLabel.setEnabled(value);
        fPortField.setEnabled(value);
        if (fPortField2 != null)
        	fPortField2.setEnabled(value);
    }

    /**
     * Chooses the unit suffix shared by the center, bandwidth, window and repeat labels.
     */
    private String getWavelengthUnitString() {
        return fViewModel.isNM() ? "nm" : "THz";
    }

    /**
     * Copies the view model's state into every widget and sets enabled and visible states to
     * match. isUpdatingView stays true throughout, so the events these writes fire do not reach
     * the model.
     */
    @SuppressWarnings("unchecked")    
    private void updateView() {
        isUpdatingView = true;

        // The shape list is rebuilt on each refresh; the removals and additions fire item events
        // that the update flag swallows.
        ArrayList<String> shapes = fViewModel.getFilterShapeList();
        fTypeField.removeAllItems();
        for (String item : shapes) {
            fTypeField.addItem(item);
        }
        
        // When the unit mode flips, the frequency ranges change, so each range-bound spinner gets
        // a new model. Its formatting is applied again because setModel installs a fresh default
        // editor.
        if (fisNM != fViewModel.isNM()) { // display unit has changed
            fisNM = fViewModel.isNM();
            fCenterUnit.setText(getWavelengthUnitString());
            fBandwidthUnit.setText(getWavelengthUnitString());
            fRepeatLabelPart2.setText(getWavelengthUnitString() + ", for");
                    
            fCenterField.setModel(new SpinnerNumberModel(fViewModel
                    .getStartFrequency(), fViewModel.getStartFrequency(),
                    fViewModel.getStopFrequency(), 0.001));
            ((JSpinner.NumberEditor)fCenterField.getEditor()).getFormat().setMinimumFractionDigits(3);
            ((JSpinner.DefaultEditor) fCenterField.getEditor()).getTextField()
                    .setHorizontalAlignment(JTextField.LEFT);

            fBandwidthField.setModel(new SpinnerNumberModel(
                    fViewModel.getMinBandwidth(), fViewModel.getMinBandwidth(),
                    fViewModel.getMaxBandwidth(), 0.001));
            ((JSpinner.NumberEditor)fBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(3);
            ((JSpinner.DefaultEditor) fBandwidthField.getEditor()).getTextField()
                    .setHorizontalAlignment(JTextField.LEFT);
                    
            windowField.setModel(new SpinnerNumberModel(
                    fViewModel.getMinWindow(), fViewModel.getMinWindow(),
                    fViewModel.getMaxWindow(), 0.001));
            ((JSpinner.NumberEditor)windowField.getEditor()).getFormat().setMinimumFractionDigits(3);
            ((JSpinner.DefaultEditor) windowField.getEditor()).getTextField()
                    .setHorizontalAlignment(JTextField.LEFT);
            
            fRepeatBandwidthField.setModel(new SpinnerNumberModel(
                    fViewModel.getMinRepeat(), fViewModel.getMinRepeat(),
                    fViewModel.getMaxRepeat(), 0.01));
            ((JSpinner.NumberEditor)fRepeatBandwidthField.getEditor()).getFormat().setMinimumFractionDigits(2);
            ((JSpinner.DefaultEditor) fRepeatBandwidthField.getEditor()).getTextField()
                    .setHorizontalAlignment(JTextField.LEFT);
        }
        // Values are written after any model rebuild, so they land inside the new ranges.
        fTypeField.setSelectedItem(fViewModel.getSelectedFilterShape());
        fCenterField.getModel().setValue(fViewModel.getCenterFrequency());
        fBandwidthField.getModel().setValue(fViewModel.getBandwidth());
        windowField.getModel().setValue(fViewModel.getWindowSize());
        fAttnField.getModel().setValue(fViewModel.getAttn());
        // Single-box layout: the model's port number is used directly as the list index.
        if (fPortField2 == null)
        	fPortField.setSelectedIndex(fViewModel.getPort());
        else {
        	// Inverse of the encoding in updateModel. The first index is port divided by box size,
        	// rounded up, and the second is (port − 1) modulo box size; for 96 ports, port 16
        	// gives (16+11)/12 = 2 (B) and 15 % 12 = 3.
        	fPortField.setSelectedIndex(fViewModel.getPort() == 0 ? 0: (fViewModel.getPort() + fPortField2.getItemCount() - 1) / fPortField2.getItemCount());
        	// Port 0 is BLOCK and has no second-box position, so the second box keeps its previous
        	// selection.
        	if (fViewModel.getPort() > 0)
        		fPortField2.setSelectedIndex((fViewModel.getPort() - 1) % fPortField2.getItemCount());
        }
        String phaseType = fViewModel.getPhaseType();
        // With no phase type set, the dropdown and value spinners are left as they are.
        if (phaseType != null) {
            fPhaseTypeField.setSelectedItem(phaseType);
            // Visibility is switched only when the wanted spinner is hidden, which avoids repeated
            // show and hide calls on each refresh.
            if (phaseType.equals("Phase")) {
                if (!fPhaseValueField.isVisible()) {
                    fPhaseValueField.setVisible(true);
                    fDelayValueField.setVisible(false);
                    fDispersionValueField.setVisible(false);
                    fPhaseValueUnit.setVisible(true);
                    fDelayValueUnit.setVisible(false);
                    fDispersionValueUnit.setVisible(false);
                }
            }
            else if (phaseType.equals("Delay")) {
                if (!fDelayValueField.isVisible()) {
                	fPhaseValueField.setVisible(false);
                	fDelayValueField.setVisible(true);
                	fDispersionValueField.setVisible(false);
                	fPhaseValueUnit.setVisible(false);
                    fDelayValueUnit.setVisible(true);
                    fDispersionValueUnit.setVisible(false);
                }
            }
            else if (phaseType.equals("Dispersion")) {
                if (!fDispersionValueField.isVisible()) {
                    fPhaseValueField.setVisible(false);
                    fDelayValueField.setVisible(false);
                    fDispersionValueField.setVisible(true);
                    fPhaseValueUnit.setVisible(false);
                    fDelayValueUnit.setVisible(false);
                    fDispersionValueUnit.setVisible(true);
                }
            }
            
            // All three values are loaded whichever is shown, so switching type later reveals that
            // spinner's stored value.
            fPhaseValueField.getModel().setValue(fViewModel.getPhaseValue());
            fDelayValueField.getModel().setValue(fViewModel.getDelayValue());
            fDispersionValueField.getModel().setValue(fViewModel.getDispersionValue());
        }
        fRepeatCheck.setSelected(fViewModel.isRepeatFilter());
        fRepeatBandwidthField.getModel().setValue(fViewModel.getRepeatInterval());
        fRepeatTimesField.getModel().setValue(fViewModel.getRepeatTimes());
        
        // Repeating applies only to the window option; in full-spectrum mode the repeat controls
        // are disabled.
        final boolean enableRepeatFilter = !fViewModel.isFullSpectrum();
        fRepeatCheck.setEnabled(enableRepeatFilter);
        fRepeatBandwidthField.setEnabled(enableRepeatFilter);
        fRepeatTimesField.setEnabled(enableRepeatFilter);
        // The labels are greyed by text colour rather than setEnabled, to match the disabled look
        // of the spinners beside them.
        fRepeatLabelPart1.setForeground(enableRepeatFilter ? Color.BLACK : Color.GRAY);
        fRepeatLabelPart2.setForeground(enableRepeatFilter ? Color.BLACK : Color.GRAY);
        fRepeatLabelPart3.setForeground(enableRepeatFilter ? Color.BLACK : Color.GRAY);
        
        // In this mode attenuation and port are disabled, both range options are locked with full
        // spectrum shown, and the window field is greyed. The bandwidth enablement is left
        // unchanged.
        if (fViewModel.is100S()) {
            enableAttnInput(false);
            enablePortInput(false);
            fullSpectrumButton.setForeground(Color.BLACK);
            fullSpectrumButton.setSelected(true);
            fullSpectrumButton.setEnabled(false);
            windowButton.setEnabled(false);
            windowCenter.setForeground(Color.GRAY);
            windowField.setEnabled(false);
            windowCenter.setText("  " + getWavelengthUnitString() + ", Centred at ... " + getWavelengthUnitString() + "     ");
        }
        else {
            // Outside that mode the radio buttons mirror the model's full-spectrum flag.
            fullSpectrumButton.setSelected(fViewModel.isFullSpectrum());
            windowButton.setSelected(!fViewModel.isFullSpectrum());
            if (!fViewModel.isFullSpectrum()) {
                windowCenter.setForeground(Color.BLACK);
                windowField.setEnabled(true);
                double center = fViewModel.getCenterFrequency();
                // Formats the center to three decimals and trims the padding, so 193.1 appears as
                // "Centred at 193.100 THz".
                String centerString = String.format("%10.3f", center).trim();
                windowCenter.setText("  " + getWavelengthUnitString() + ", Centred at " + centerString + " " + getWavelengthUnitString());
            }
            else {
                windowCenter.setForeground(Color.GRAY);
                windowField.setEnabled(false);

                windowCenter.setText("  " + getWavelengthUnitString() + ", Centred at ... " + getWavelengthUnitString() + "     ");
            }

            // Bandwidth input is off for the UCF filter type.
            enableBandwithInput(fViewModel.getFilterType() != FilterType.UCF);
            // Attenuation is off when BLOCK is selected as the port, or otherwise when the type is
            // BANDSTOP.
            enableAttnInput((fPortField.getSelectedItem() != null && fPortField.getSelectedItem().equals("BLOCK")) ?false :(fViewModel.getFilterType() != FilterType.BANDSTOP));
        }
        
        // Cleared only at the end, so no listener-triggered update runs before every widget holds
        // the model's values.
        isUpdatingView = false;
    }

    /**
     * Any event, whatever its kind, causes a full refresh from the view model.
     */
    public void onEvent(IEvent e) {
        updateView();
    }
}
