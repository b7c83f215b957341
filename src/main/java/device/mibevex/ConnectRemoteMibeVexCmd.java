/*
 * Connects a remote MibeVex device: it starts a RemoteMibeVexDriver for the connect string,
 * downloads the device configuration on a SwingWorker while a dialog is shown, stores it under the
 * wsconfig directory and posts a ConnectRemoteMibeVexEvent under "wsp". Any exception along the
 * way, including one raised inside the worker, ends in a single error dialog showing its message.
 */
package device.mibevex;

import device.mibevex.ui.DownloadConfigurationDlg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.ICommand;

public class ConnectRemoteMibeVexCmd implements ICommand {
	private static Logger logger = LoggerFactory.getLogger("remotecmd");
	protected RemoteMibeVexDriver		fRemoteDriver;
	protected String fConnectStr;
	
	public ConnectRemoteMibeVexCmd(String connect) {
		fConnectStr = connect;
	}
	
	@Override
	public void execute() {
		fRemoteDriver = new RemoteMibeVexDriver(fConnectStr, AppContext.getInstance().getMainWinow().getMainFrame() );
		try {
			if (fRemoteDriver != null) 
			{
				fRemoteDriver.start();
				// A null serial number ends execute quietly, with no dialog and no event.
				String devid = fRemoteDriver.getSNO();
				if (devid != null) {
					String configfile = null;
					if (configfile == null) {// Download remote wsconfig
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						int src = -1;
						logger.info("Downloading remote wsconfig for "+devid);
						final DownloadConfigurationDlg dlg = new DownloadConfigurationDlg();
						// The download writes into os off the event thread; done() closes the
						// dialog once doInBackground ends, whether it returned or threw.
						SwingWorker<Integer,Object> worker = new SwingWorker<Integer,Object>() {

							@Override
							protected Integer doInBackground() throws Exception {
								int res = -1;
								try {
									logger.info("Start Downloading");
									res = fRemoteDriver.getConfiguration(os);
									logger.info("End Downloading");
								}
								catch (Throwable t) {
									throw t;
								}
								return res;
							}

							@Override
							protected void done() {
								dlg.waitVisibleThenClose();
							}
							
							
						};
						worker.execute();
						dlg.show();
						// Check failure here
						src = worker.get();
						// worker.get() waits for the download and rethrows a worker exception
						// wrapped in ExecutionException; any nonzero code, e.g. -1, becomes a
						// MibeVexException whose message includes it.
						if (src == 0) // success
						{
							try {
								// Use remote configuration file
								String cfgfile = MibeVexConfiguration.getInstance().getWsconfigDir() + File.separator + "SN"+devid+".wsconfig";
								// For serial 123 the file is SN123.wsconfig, so reconnecting the
								// same device overwrites its earlier copy.
								final File file = new File(cfgfile);
								FileUtils.writeByteArrayToFile(file,os.toByteArray());
								configfile = cfgfile;
							}
							catch(IOException t) {
								throw new MibeVexException("Failed to write MibeVex config file");
							}
						}
						else
							throw new MibeVexException("Failed to download MibeVex config file (" + src + ")");
					}
					if (configfile != null) { // Add remote device
						ConnectRemoteMibeVexEvent evt = new ConnectRemoteMibeVexEvent(fRemoteDriver);
						AppContext.getInstance().postEvent("wsp", evt);
					}
				}

			}
		}
		catch (Throwable t) {
			JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "Load Remote Interface failed:"+t.getMessage(), "WaveManager", JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE, null, new String[]{"OK"}, "OK");
		}
	}

}
