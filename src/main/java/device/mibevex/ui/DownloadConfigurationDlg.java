/*
 * Shows a small non-modal "New MibeVex Found" window with an indeterminate progress bar while a
 * MibeVex is configured. show() resets the bar and opens the window with a wait cursor, and
 * close() hides and disposes it. waitVisibleThenClose() first waits for the window to appear, then
 * closes it.
 */
package device.mibevex.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class DownloadConfigurationDlg {
	/**
	 * Non-modal and owned by the main frame, so show() returns at once.
	 */
	protected JDialog	dlg			= new JDialog(AppContext.getInstance().getMainWinow().getMainFrame(), false);
	protected JPanel	contentpane	= new JPanel();
	protected JLabel	textlabel;
	private JProgressBar progressbar;
	
	
	public DownloadConfigurationDlg()
	{
		dlg.setContentPane(contentpane);
		dlg.setResizable(false);
		dlg.setTitle("New MibeVex Found");
		Image applicationIcon = IconManager.getImage("WaveManager.png");
		dlg.setIconImage(applicationIcon);
		
		SpringLayout l = new SpringLayout();
		contentpane.setLayout(l);
	
		textlabel = new JLabel("Configuring MibeVex...");
		l.putConstraint("North", textlabel, 5, "North", contentpane);		
		l.putConstraint("West", textlabel, 5, "West", contentpane);
		contentpane.add(textlabel);
		
		progressbar = new JProgressBar(0, 100){
			private static final long serialVersionUID = 1L;

			@Override
            public Dimension getPreferredSize() {
                // Fixes the bar's preferred width at 200 while keeping the look-and-feel height.
                return new Dimension(200, super.getPreferredSize().height);
            }
		};
		l.putConstraint("North", progressbar, 15, "South", textlabel);		
		l.putConstraint("West", progressbar, 20, "West", textlabel);
		contentpane.add(progressbar);
		
		// pack() sizes the dialog from this 240 by 80 preferred size, and the centring below
		// depends on the packed size.
		contentpane.setPreferredSize(new Dimension(240, 80));
		dlg.pack();
		
		Point p = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension s = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		dlg.setLocation(new Point(p.x+s.width/2-dlg.getSize().width/2, p.y+s.height/2-dlg.getSize().height/2));
	}
	
	public void show() {
		progressbar.setValue(0);
		progressbar.setIndeterminate(true);
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dlg.setVisible(true);
	}
	
	public void close() {
		progressbar.setValue(100);
		dlg.setVisible(false);
		dlg.dispose();
	}
	
	public void waitVisibleThenClose(){
		// Polls every 100 ms, so a close requested before the window has become visible is not
		// lost. If the window never appears, this blocks until the thread is interrupted.
		while(!dlg.isVisible()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that sleep cleared. The loop then exits and the
				// dialog is closed anyway.
				Thread.currentThread().interrupt();
				break;
			}
		}
		this.close();
	}
}
