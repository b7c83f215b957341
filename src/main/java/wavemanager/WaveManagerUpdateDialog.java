package wavemanager;

import device.mibevex.MibeVexConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import wavemanager.ui.IconManager;

/**
 * Modal dialog that offers the installer link. It builds Swing components, so it must be created
 * on the event dispatch thread.
 */
public class WaveManagerUpdateDialog {
	/** JDialog für das Dialog-Fenster. */
	protected JDialog dlg;

	/** JPanel für den gesamten Inhaltsbereich. */
	protected JPanel contentpane;
	/** JPanel für die Versionsinformation. */
	protected JPanel centerpane;
	/** JPanel im unteren Bereich. */
	protected JPanel bottompane0;
	protected JPanel bottompane;
	/** JButton zum Öffnen des Installer-Links. */
	protected JButton okbutton;
	/** JButton zum Schließen des Dialogs. */
	protected JButton cancelbutton;
	
	protected JCheckBox startupCheck;
	
	/**
	 * Die Information, die angezeigt werden soll.
	 */
	protected String information;
	
	/**
	 * The link to the new installer.
	 */
	protected String thelink;
	
	/**
	 * The latest version.
	 */
	protected String newverion;

	public WaveManagerUpdateDialog(String newver, String link, String info) {
		// Speichern der übergebenen Referenzen.
		newverion = newver;
		thelink = link;
		information = info;

		// Dialog-Fenster erzeugen.
		dlg = new JDialog(AppContext.getInstance().getMainWinow().getMainFrame(), true);

		// JPanel für den Hauptbereich erzeugen.
		contentpane = new JPanel();
		dlg.setContentPane(contentpane);
		
		dlg.setResizable(false);
		// Fenster-Eigenschaften setzen.
		dlg.setTitle("WaveManager Update Check");
		dlg.setIconImage(IconManager.getImage("WaveManager.png"));

		// BorderLayout initialisieren.
		contentpane.setLayout(new BorderLayout());

		// JPanel für die Textausgabe hinzufügen.
		centerpane = new JPanel();
		// With a null layout, children are placed only by setBounds. The scroll pane therefore has
		// no size until it is bounded after pack().
		centerpane.setLayout(null);
		
		JLabel newVerLabel = new JLabel("WaveManager " + newver + " available:");
		newVerLabel.setFont(new Font(newVerLabel.getFont().getFamily(), Font.BOLD, 12));
		centerpane.add(newVerLabel);
		
		// Sets an explicit size, because a null layout ignores preferred sizes.
		newVerLabel.setBounds(10, 10, newVerLabel.getPreferredSize().width, newVerLabel.getPreferredSize().height);
		
		// Textfeld für die Information erzeugen.
		JTextArea infoText = new JTextArea();
		infoText.setText(info);
		infoText.setLineWrap(true);
		infoText.setFont(new Font(newVerLabel.getFont().getFamily(), Font.PLAIN, 12));
		infoText.setWrapStyleWord(true);
		infoText.setEditable(false);
		infoText.setBackground(new Color(228,228,228));
		// Scroll-Panel zum scrollbaren Anzeigen der Text-Ausgabe.
		JScrollPane scrollPane = new JScrollPane(infoText);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		centerpane.add(scrollPane);

		contentpane.add(centerpane, BorderLayout.CENTER);

		// JPanel für die Bearbeitungs-Buttons hinzufügen.
		bottompane0 = new JPanel();
		bottompane0.setLayout(new GridLayout(0, 1, 0, 0));

		// JPanel für den Hinweis (shut down WaveManager)
		JPanel updateInfoPanel = new JPanel();
		
		// The trailing spaces widen the label, and with it the preferred width of this row.
		JLabel closeWminfo = new JLabel("Please shut down WaveManager before running the installer.           ");
		closeWminfo.setHorizontalAlignment(JLabel.LEFT);
		updateInfoPanel.add(closeWminfo);
		
		bottompane = new JPanel();
		
		bottompane.setLayout(new FlowLayout());

		bottompane0.add(updateInfoPanel);
		bottompane0.add(bottompane);

		contentpane.add(bottompane0, BorderLayout.SOUTH);
		
		startupCheck = new JCheckBox("Perform check during startup");
		// Any stored value other than "yes" shows the box unchecked.
		startupCheck.setSelected("yes".equals(MibeVexConfiguration.getInstance().getAllowUpdateCheck()));
		bottompane.add(startupCheck);
		startupCheck.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Every toggle writes the setting and saves the configuration at once.
				if (startupCheck.isSelected()) {
					MibeVexConfiguration.getInstance().setAllowUpdateCheck("yes");
				}
				else {
					MibeVexConfiguration.getInstance().setAllowUpdateCheck("no");
				}
				MibeVexConfiguration.saveConfiguration(MibeVexConfiguration.getInstance());
			}
			
		});

		// Buttons zum Aktualisieren und Abbrechen hinzufügen.
		okbutton = new JButton("Update");
		bottompane.add(okbutton);
		
		cancelbutton = new JButton("Cancel");
		bottompane.add(cancelbutton);
		
		// ActionListener für die Buttons hinzufügen.
		okbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is disposed before the browser opens. A link that fails to parse or
				// open only prints a stack trace.
				close();
				try {
					Desktop.getDesktop().browse(new URI(thelink));
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		cancelbutton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Dialog schließen.
				close();
			}
		});

		// The fixed content size lets pack() give centerpane a real size, which the scroll pane
		// bounds below depend on.
		contentpane.setPreferredSize(new Dimension(360, 240));

		// pack() must come first, because centerpane is 0x0 before it. The scroll pane then fills
		// the space under the label with a 10-pixel margin, e.g. 340 wide when centerpane is 360.
		dlg.pack();

		// Scroll-Pane korrekt positionieren und in der Größe verstellen.
		scrollPane.setBounds(10, 50, centerpane.getWidth() - 20, centerpane.getHeight() - 60);

		// Position des Dlg-Fensters festlegen.
		Point p = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension d = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		// Centers the dialog over the main frame. For a frame at x=100 that is 800 wide, a
		// 360-wide dialog gets x = 100 + 400 - 180 = 320.
		dlg.setLocation(new Point(p.x + d.width / 2 - (dlg.getSize().width / 2), p.y + d.height / 2
				- (dlg.getSize().height / 2)));
	}

	/**
	 * Does not return until the modal dialog is closed.
	 */
	public void show() {
		dlg.setVisible(true);
	}

	public void close() {
		dlg.dispose();
	}
}
