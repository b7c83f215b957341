/*
 * Builds and runs a modal "Options" dialog that edits the directory paths and the update-check
 * flag held by the MibeVexConfiguration singleton. Labels, read-only text fields and Browse
 * buttons are kept in three parallel lists, so index i in each list refers to the same directory
 * row. A Browse click finds its own index, then opens a directory chooser that writes into the
 * matching field. The constructor fills the fields from the configuration once, and Apply writes
 * them back and saves before hiding the dialog. Cancel hides the dialog without touching the
 * configuration.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexConfiguration;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class MibeVexOptionDialog {

	protected JPanel fDirConfigPanel;
	/**
	 * Row labels, kept in the same order as fInputFields and fButtons; applySpringLayout and the
	 * Browse handler both depend on that shared index.
	 */
	protected ArrayList<JComponent> fLables = new ArrayList<JComponent>();
	protected ArrayList<JComponent> fInputFields = new ArrayList<JComponent>();
	protected ArrayList<JComponent> fButtons = new ArrayList<JComponent>();
	protected JTextField fConfigText;
	protected JTextField fUCFText;
	protected JTextField fWSPText;
	protected JTextField fGridText;
	protected JCheckBox fCheckupdate;
	protected JButton fApplyButton;
	protected JButton fCancelButton;
	/**
	 * Modal and owned by the main frame, so show() blocks the caller until Apply or Cancel hides
	 * the dialog.
	 */
	protected JDialog dlg = new JDialog(AppContext.getInstance().getMainWinow().getMainFrame(), true);
	protected JPanel contentpane = new JPanel();

	public MibeVexOptionDialog() {
		dlg.setContentPane(contentpane);
		dlg.setResizable(false);
		dlg.setTitle("Options");
		dlg.setIconImage(IconManager.getImage("WaveManager.png"));

		fDirConfigPanel = new JPanel();
		fDirConfigPanel.setBorder(BorderFactory.createTitledBorder("Directory Configurations"));
		contentpane.add(fDirConfigPanel);
		
		fLables.add(new JLabel("Config"));
		fLables.add(new JLabel("UCF"));
		fLables.add(new JLabel("WSP"));
		fLables.add(new JLabel("Flexgrid"));
		for(JComponent com : fLables) {
			fDirConfigPanel.add(com);
		}
		
		fCheckupdate = new JCheckBox("Enable Update Check",true);
		fCheckupdate.setHorizontalTextPosition(SwingConstants.LEFT);
		contentpane.add(fCheckupdate);

		fConfigText = new JTextField();
		fUCFText = new JTextField();
		fWSPText = new JTextField();
		fGridText = new JTextField();
		fInputFields.add(fConfigText);
		fInputFields.add(fUCFText);
		fInputFields.add(fWSPText);
		fInputFields.add(fGridText);
		// Fields are read-only, so a path can only change through the Browse chooser, which writes
		// only existing directories.
		for(JComponent com : fInputFields) {
			JTextField t = (JTextField)com;
			t.setEditable(false);
			fDirConfigPanel.add(com);
		}

		fButtons.add(new JButton("Browse"));
		fButtons.add(new JButton("Browse"));
		fButtons.add(new JButton("Browse"));
		fButtons.add(new JButton("Browse"));
		// All four buttons share one listener body, which finds the source button's index to pick
		// the text field of the same row.
		for(JComponent b : fButtons) {
			fDirConfigPanel.add(b);
			JButton bt = (JButton)b;
			bt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					for(int i=0;i<fButtons.size();i++) {
						if(fButtons.get(i)==e.getSource()) {
							JTextField textfield = (JTextField)fInputFields.get(i);
							boolean doNewFileSelection = true;
							// Loops so that, after an invalid pick, choosing OK in the warning
							// reopens the chooser; Cancel, or closing the chooser without
							// approving, ends the loop and leaves the field unchanged.
							while(doNewFileSelection) {
								doNewFileSelection = false;
								JFileChooser fc = new JFileChooser();
								fc.setDialogType(JFileChooser.OPEN_DIALOG);
								fc.setDialogTitle("Choose Directory");
								fc.setApproveButtonText("Select");
								fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
								// The chooser starts at the field's current path, so browsing
								// begins from the directory already configured.
								fc.setCurrentDirectory(new File(textfield.getText()));
								int returnVal = fc.showOpenDialog(AppContext.getInstance().getMainWinow().getMainFrame());
								if (returnVal == JFileChooser.APPROVE_OPTION) {
									if (fc.getSelectedFile() != null) {
										boolean valid = false;
										File file = fc.getSelectedFile();
										// Files are allowed in the chooser, so a plain file or a
										// missing path is rejected here; a canonical-path failure
										// is also treated as invalid and triggers the warning.
										if (file.exists() && file.isDirectory()) {
											try {
												textfield.setText(file.getCanonicalPath());
												valid = true;
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
										if (!valid) {
											String[] options = { "OK", "Cancel" };
											int option = JOptionPane.showOptionDialog(null, "Please select a directory (not file).",
													"Directory Selection",  
													JOptionPane.YES_NO_OPTION,     
													JOptionPane.INFORMATION_MESSAGE,    
													null,                           
							                           options,                        
													options[0]);                    

											// OK is the first option, index 0, which equals
											// YES_OPTION; Cancel, or closing the message box,
											// gives another value and stops the retry loop.
											if (option == JOptionPane.YES_OPTION) // pressing OK button 
												doNewFileSelection = true;
										}
									}
								}
							}
							// Only one button can match the event source, so the search stops
							// after the first hit.
							break;
						}
					}
				}
			});
		}
		
		fApplyButton = new JButton("Apply");
		fCancelButton = new JButton("Cancel");
		contentpane.add(fApplyButton);
		contentpane.add(fCancelButton);
		fApplyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The configuration is saved before the dialog hides, so a later show() still
				// displays the applied values.
				updateConfig();
				dlg.setVisible(false);
			}
		});
		fCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
			}
		});
		
		// The layout and preferred size must be set before pack(), because the centering below
		// reads the packed dialog size.
		applySpringLayout();
		contentpane.setPreferredSize(new Dimension(480,240));
		dlg.pack();
		Point p = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension d = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		// Centers the dialog over the main frame; e.g. a frame at (100,100) sized 800x600 and a
		// dialog sized 500x280 give x = 100+400-250 = 250 and y = 100+300-140 = 260.
		dlg.setLocation(new Point(p.x+d.width/2-dlg.getSize().width/2,p.y+d.height/2-dlg.getSize().height/2));
		// Loads the fields once at construction; show() does not reload them, so the dialog
		// displays whatever it last held.
		updateUI();
	}
	
	public void show() {
		dlg.setVisible(true);
	}

	protected void updateUI() {
		MibeVexConfiguration config = MibeVexConfiguration.getInstance();
		fConfigText.setText(config.getWsconfigDir());
		fUCFText.setText(config.getUCFDir());
		fWSPText.setText(config.getWSPDir());
		fGridText.setText(config.getGridDir());
		// Only the exact string "yes" checks the box; any other value, including null, leaves it
		// unchecked.
		fCheckupdate.setSelected("yes".equals(config.getAllowUpdateCheck()));
	}

	protected void updateConfig() {
		MibeVexConfiguration config = MibeVexConfiguration.getInstance();
		config.setGridDir(fGridText.getText());
		config.setUCFDir(fUCFText.getText());
		config.setWSPDir(fWSPText.getText());
		config.setWsconfigDir(fConfigText.getText());
		// Stored as the strings "yes" or "no", the same form updateUI reads back.
		config.setAllowUpdateCheck(fCheckupdate.isSelected()?"yes":"no");
		MibeVexConfiguration.saveConfiguration(config);
	}

	protected void applySpringLayout() {

		SpringLayout layout = new SpringLayout();
		contentpane.setLayout(layout);

		layout.putConstraint(SpringLayout.NORTH, fDirConfigPanel, 10, SpringLayout.NORTH, contentpane);
		// The south edge is pinned 150 pixels below the content top, giving the directory panel a
		// fixed height of 140 pixels under its 10-pixel top margin.
		layout.putConstraint(SpringLayout.SOUTH, fDirConfigPanel, 150, SpringLayout.NORTH, contentpane);
		layout.putConstraint(SpringLayout.WEST, fDirConfigPanel, 10, SpringLayout.WEST, contentpane);
		layout.putConstraint(SpringLayout.EAST, fDirConfigPanel, -10, SpringLayout.EAST, contentpane);
		
		// layout for fDirConfigPanel
		layout = new SpringLayout();
		fDirConfigPanel.setLayout(layout);
		// Each row stacks 10 pixels below the previous label, and the field and button share that
		// label's top edge. The field spans from 60 pixels inside the panel to 10 pixels left of
		// its button.
		for (int i = 0; i < fLables.size(); i++) {
			JComponent lab = fLables.get(i);
			JComponent inp = fInputFields.get(i);
			JComponent bu = fButtons.get(i);
			layout.putConstraint(SpringLayout.WEST, lab, 10, SpringLayout.WEST, contentpane);
			if (i == 0)
				layout.putConstraint(SpringLayout.NORTH, lab, 10, SpringLayout.NORTH, fDirConfigPanel);
			else
				layout.putConstraint(SpringLayout.NORTH, lab, 10, SpringLayout.SOUTH, fLables.get(i - 1));
			layout.putConstraint(SpringLayout.WEST, inp, 60, SpringLayout.WEST, fDirConfigPanel);
			layout.putConstraint(SpringLayout.EAST, bu, -10, SpringLayout.EAST, fDirConfigPanel);
			layout.putConstraint(SpringLayout.EAST, inp, -10, SpringLayout.WEST, bu);
			layout.putConstraint(SpringLayout.NORTH, inp, 0, SpringLayout.NORTH, lab);
			layout.putConstraint(SpringLayout.NORTH, bu, 0, SpringLayout.NORTH, lab);
		}
		
		// The variable was reassigned to the panel's own layout, so the content pane's layout is
		// fetched again for the remaining constraints.
		layout = (SpringLayout) contentpane.getLayout();
		layout.putConstraint(SpringLayout.WEST, fCheckupdate, 0, SpringLayout.WEST, fDirConfigPanel);
		layout.putConstraint(SpringLayout.NORTH, fCheckupdate, 10, SpringLayout.SOUTH, fDirConfigPanel);
		layout.putConstraint(SpringLayout.EAST, fCancelButton, -10, SpringLayout.EAST, contentpane);
		layout.putConstraint(SpringLayout.SOUTH, fCancelButton, -10, SpringLayout.SOUTH, contentpane);
		layout.putConstraint(SpringLayout.EAST, fApplyButton, -10, SpringLayout.WEST, fCancelButton);
		layout.putConstraint(SpringLayout.SOUTH, fApplyButton, -10, SpringLayout.SOUTH, contentpane);
	}
}
