/*
 * Shows the main window, then checks for updates as the stored update setting allows. With "yes"
 * or force, a background thread asks VersionChecker for the latest version and shows the update
 * dialog on the event thread only if that version is newer. With no setting yet, the user is asked
 * once; the answer is saved and "Yes" starts a forced check.
 */
package wavemanager;

import device.mibevex.MibeVexConfiguration;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Hauptklasse des WaveManager.
 */
public class WaveManagerApp
{
	public void start()
	{
		// Hauptfenster anzeigen.
		AppContext.getInstance().getMainWinow().setVisible(true);
		checkupdate(false);
	}
	
	/**
	 * Checks for available updates.
	 * @param force Set to {@code true} if the result should always be tested.
	 */
	public static void checkupdate(boolean force)
	{
		if ("yes".equals(MibeVexConfiguration.getInstance().getAllowUpdateCheck()) || force) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String ourver = MibeVexConfiguration.getInstance().getVersion();
					String information[] = new String[1];
					String link[] = new String[1];
					String newver[] = new String[1];
					// Negative means the published version is newer; zero also covers failures or
					// no matching entry, so no dialog appears then.
					if (VersionChecker.testVersion(ourver, information, link, newver) < 0){
						try {
							SwingUtilities.invokeAndWait(new Runnable() {
							    @Override
							    public void run() {
							        new WaveManagerUpdateDialog(newver[0], link[0], information[0]).show();
							    }
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			}).start();
		
		}
		else {
			if (MibeVexConfiguration.getInstance().getAllowUpdateCheck() == null
					|| MibeVexConfiguration.getInstance().getAllowUpdateCheck().isEmpty()) {
				
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
					    @Override
					    public void run() {
					        // Ask whether update checks are allowed.
							Object options[] = {"Yes", "No"};
							Integer yesOrNo = JOptionPane.showOptionDialog(null, "Would you like WaveManager to\n automatically check for software updates?", "Software Update Check", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
							        null, options, options[1]);
							// showOptionDialog returns the chosen index, so "Yes" maps to
							// YES_OPTION (0); closing the dialog returns -1 and counts as No.
							if (yesOrNo.equals(JOptionPane.YES_OPTION)) {
								MibeVexConfiguration.getInstance().setAllowUpdateCheck("yes");
								checkupdate(true);
							}
							else {
								MibeVexConfiguration.getInstance().setAllowUpdateCheck("no");
							}
						
							// Saving after either answer keeps the prompt from appearing again.
							MibeVexConfiguration.saveConfiguration(MibeVexConfiguration.getInstance());
					    }
					});
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			
		}
		
	}
	
	/**
	 * Einsprungspunkt in den WaveManager.
	 * 
	 * @param args Kommandozeilenargumente.
	 */
	public static void main(String[] args)
	{
		WaveManagerApp app = new WaveManagerApp();
		app.start();
	}
}
