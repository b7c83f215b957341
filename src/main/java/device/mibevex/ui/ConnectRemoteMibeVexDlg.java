/*
 * Modal dialog that asks for the address of a remote MibeVex. An editable combo box, prefilled
 * from RemoteConnectionHistory, lets the user pick a past entry or type a new one. Apply and
 * Cancel both record the choice in isApplySelected, then hide and dispose the dialog. The caller's
 * setVisible(true) then returns, and the caller reads isApplySelected() and getURL(). The dialog
 * is centred over the application's main frame.
 */
package device.mibevex.ui;

import device.mibevex.RemoteConnectionHistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class ConnectRemoteMibeVexDlg extends JDialog {

	private static final long	serialVersionUID	= 1L;

	private final JPanel		contentPanel		= new JPanel();
	private JButton				applyButton;
	private JButton				cancelButton;
	private JComboBox			fURL;
	/**
	 * Stays false when the dialog is closed by any means other than Apply, such as the window
	 * close button.
	 */
	private boolean				isApplySelected		= false;

	/**
	 * Create the dialog.
	 */
	public ConnectRemoteMibeVexDlg() {
		// No pack() follows, so this 418 by 160 size is the one initDialog uses to centre the
		// dialog.
		setBounds(0, 0, 418, 160);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new TitledBorder(null, "Remote MibeVex Location", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] { 57, 79, 189, 0, 0 };
		gbl_contentPanel.rowHeights = new int[] { 18, 0, 0, 0 };
		gbl_contentPanel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblURL = new JLabel("MibeVex URL");
			GridBagConstraints gbc_lblURL = new GridBagConstraints();
			gbc_lblURL.insets = new Insets(0, 0, 5, 5);
			gbc_lblURL.anchor = GridBagConstraints.EAST;
			gbc_lblURL.gridx = 1;
			gbc_lblURL.gridy = 1;
			contentPanel.add(lblURL, gbc_lblURL);
		}
		{
			// The list is filled once, at construction, from the current history.
			fURL = new JComboBox(RemoteConnectionHistory.getHistory().getList().toArray(new String[0]));
			GridBagConstraints gbc_fURL = new GridBagConstraints();
			gbc_fURL.insets = new Insets(0, 0, 5, 5);
			gbc_fURL.fill = GridBagConstraints.HORIZONTAL;
			gbc_fURL.gridx = 2;
			gbc_fURL.gridy = 1;
			contentPanel.add(fURL, gbc_fURL);

		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				applyButton = new JButton("Apply");
				applyButton.setActionCommand("Apply");
				buttonPane.add(applyButton);
				// Pressing Enter in the dialog triggers Apply.
				getRootPane().setDefaultButton(applyButton);
			}
			{
				cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}

		this.initDialog();
	}

	private void initDialog() {
		this.applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				isApplySelected = true;
				setVisible(false);
				dispose();
			}
		});
		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				isApplySelected = false;
				setVisible(false);
				dispose();
			}
		});

		this.fURL.setEditable(true);
		// Because the dialog is modal, the caller's setVisible(true) blocks until a button hides
		// it.
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("Connect Remote MibeVex");
		Image applicationIcon = IconManager.getImage("WaveManager.png");
		this.setIconImage(applicationIcon);
		Point p = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension s = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		// Centres the dialog on the main frame: a frame at (100,100) sized 1000 by 800 puts the
		// dialog at (391,420).
		this.setLocation(new Point(p.x + s.width / 2 - this.getSize().width / 2, p.y + s.height / 2
				- this.getSize().height / 2));
	}

	public boolean isApplySelected() {
		return this.isApplySelected;
	}

	public String getURL() {
		// Reads the editor text rather than the selected item, so text the user typed without
		// choosing a list entry is returned as it stands.
		return this.fURL.getEditor().getItem().toString();
	}
}
