/*
 * Builds the tab descriptor for the WaveSource view: a transparent panel with a "WaveSource" label
 * serves as the tab component, and the view is placed in the main window's center. A close button
 * that hides the view through a SetViewVisibilityCmd is added only when fAllowClose is set.
 */
package device.wavesource.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wavemanager.AppContext;
import wavemanager.msg.SetViewVisibilityCmd;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;
import wavemanager.ui.ViewSetting;

public class WaveSourceViewSetting extends ViewSetting {
	private WaveSourceView fView;
	/**
	 * Field initializers run before the constructor body, so this default is the value the
	 * constructor checks.
	 */
	private boolean fAllowClose = false;
	
	public WaveSourceViewSetting(WaveSourceView view) {
		fView = view;

		JPanel pnl = new JPanel();
		pnl.setLayout(new FlowLayout());

		JLabel label = new JLabel("WaveSource");
		label.setOpaque(false);
		pnl.add(label);
		pnl.setOpaque(false);
		
		if (fAllowClose) {
			Icon icon = IconManager.getIcon("close.bmp");
			JButton btn = new JButton(icon);
			btn.setFocusable(false);
			// The button's preferred size equals the icon, so it adds no padding around the glyph.
			btn.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			pnl.add(btn);
			
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The view is hidden through the application's command handler rather than
					// removed.
					AppContext.getInstance().handleCommand(new SetViewVisibilityCmd(fView, false));
				}
				});
		}
				
		this.setTabText("WaveSource");
		this.setTabComponent(pnl);
		this.setVisible(true);
		this.setPreferedLocation(MainWindow.CENTER);
	}
}
