/*
 * Tracks MibeVex devices found on the bus, plus simulated and remote entries, and adds each one to
 * the application context with a view once its configuration loads. A timer event calls
 * doEnumerate on every fifth tick, or sooner when a flag is set. doEnumerate fills
 * fDetectedWaveShapers and hands pollDevices to a task, and fPollingStatus lets only one poll run
 * at a time. pollDevices calls addMibeVexDevice for ids not yet present and lacking a wpconfig
 * file; that method loads the configuration, downloads an embedded one or prompts the user once.
 * The lock on fDetectedWaveShapers guards the detected and simulated lists and the polling status.
 */
package device.mibevex;

import device.mibevex.ui.AddMibeVexConfigDlg;
import device.mibevex.ui.DownloadConfigurationDlg;
import device.mibevex.ui.MibeVexMenu;
import device.mibevex.ui.MibeVexView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import module.system.ExplorerActionEvent;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IModule;
import wavemanager.ITask;
import wavemanager.msg.TimerTickEvent;

public class MibeVexModule implements IModule, IEventListener {

	/**
	 * POLLING_BUSY is set by doEnumerate when it starts a poll, and pollDevices resets it to
	 * POLLING_IDLE when it ends.
	 */
	public static final int POLLING_IDLE = 0;
	public static final int POLLING_BUSY = 1;

	protected AppContext fAppContext;

	protected MibeVexBus fMibeVexBus;

	protected MibeVexMenu fMenuProvider;

	/**
	 * Set when a simulated or remote id is added, so the next timer tick enumerates without
	 * waiting for a multiple of five.
	 */
	protected boolean fBusEnumTrigger = false;

	/**
	 * Holds ids ending in "sim" or " remote", which are merged into the detected list on every
	 * enumeration.
	 */
	protected ArrayList<String> fSimulatedDevices = new ArrayList<String>();

	protected ArrayList<String> fDetectedWaveShapers = new ArrayList<String>();

	/**
	 * Only addremote events put drivers here, so any other id maps to null.
	 */
	protected Map<String, IMibeVexDriver> fMibeVexDrivers = new HashMap<String, IMibeVexDriver>();

	protected int fPollingStatus = POLLING_IDLE;

	private static Logger logger = LoggerFactory.getLogger("wspmod");

	/**
	 * Set by the constructor to the latest instance, and null until one is built.
	 */
	protected static MibeVexModule g_instance;

	public static MibeVexModule getInstance() {
		return g_instance;
	}

	public MibeVexModule() {
		fAppContext = AppContext.getInstance();
		fMibeVexBus = MibeVexBus.getInstance();
		fAppContext.registerEvent("1sec", this);
		fAppContext.registerEvent("exp", this);
		fAppContext.registerEvent("wsp", this);

		fMenuProvider = new MibeVexMenu(this);

		g_instance = this;
	}

	@Override
	public void onEvent(IEvent event) {
		if (event.getId().equals("1s")) {
			// do poll periodically
			if (((TimerTickEvent) event).getTicks() % 5 == 0 || fBusEnumTrigger) {
				doEnumerate();
				// The flag is cleared even when doEnumerate skipped a busy poll, but the id stays
				// in fSimulatedDevices, so a later enumeration still picks it up.
				fBusEnumTrigger = false;
			}
		} else if (event.getId().equals("runsim")) {
			ExplorerActionEvent pEvent = (ExplorerActionEvent) event;
			String filename = pEvent.getFile().getName();
			StringBuilder builder = new StringBuilder();
			// Keeps the first run of digits in the name, so "sim_1234_a.txt" gives "1234", and a
			// name with no digits adds nothing.
			for (char ch : filename.toCharArray()) {
				if (Character.isDigit(ch))
					builder.append(ch);
				else if (builder.length() > 0)
					break;
			}

			if (builder.length() > 0) {
				String devid = builder.toString() + "sim";
				synchronized (fDetectedWaveShapers) {
					if (fSimulatedDevices.contains(devid) == false) {
						fSimulatedDevices.add(devid);
						fBusEnumTrigger = true;
					}
				}
			}

			// The event is marked handled even when no id could be taken from the name.
			pEvent.setHandled(true);
		} else if (event.getId().equals("addremote")) {
			ConnectRemoteMibeVexEvent pEvent = (ConnectRemoteMibeVexEvent) event;

			String devid = null;
			// If getSNO throws, an error dialog is shown and devid stays null, so nothing is
			// added.
			try {
				devid = pEvent.getSNO();
			} catch (MibeVexException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(fAppContext.getMainWinow().getMainFrame(), "Load Remote Interface failed:" + e.getMessage(),
						"WaveManager", JOptionPane.ERROR_MESSAGE);
			}

			if (devid != null && devid.length() > 0) {
				String remoteID = devid + " remote";
				synchronized (fDetectedWaveShapers) {
					if (fSimulatedDevices.contains(remoteID) == false) {
						fSimulatedDevices.add(remoteID);
						// The driver is stored only on the first add, so a second event with the
						// same id keeps the earlier driver.
						this.fMibeVexDrivers.put(remoteID, pEvent.getRemoteDriver());
						fBusEnumTrigger = true;
					}
				}
			}
		}
	}

	/**
	 * Get the MibeVex driver with specified id
	 */
	protected IMibeVexDriver getMibeVexDriver(String devid) {
		return fMibeVexDrivers.get(devid);
	}

	/**
	 * Add single MibeVex to the system, find the driver software to drive
	 */
	private void addMibeVexDevice(final String _devid) {
		if (fAppContext.getDevice(_devid) == null) {
			MibeVexDevice _newdev = null;
			boolean loaded = false;
			try {
				// Any failure in building or loading is logged and leaves loaded false; a device
				// that was built but not loaded goes to the prompt branch.
				_newdev = new MibeVexDevice(_devid, getMibeVexDriver(_devid));
				loaded = _newdev.loadConfiguration();
			} catch (Throwable e) {
				logger.error("create MibeVex failed", e);
			}

			if (loaded) {
				try {

					final MibeVexDevice _newdev1 = _newdev;

					// Registers the device and its view and starts the driver on the event thread,
					// blocking the poll task until that is done.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							// only add to application context when it has configuration
							fAppContext.addDevice(_devid, _newdev1);
							MibeVexView view = new MibeVexView(_devid);
							fAppContext.addView(_devid, view);
							// run the driver:
							_newdev1.start();
						}
					});
				} catch (Throwable e2) {
					logger.error("add MibeVex failed", e2);
				}
			} else if (_newdev != null) {

				// fPromptedWaveShapers limits the download and prompt to once per id.
				if (fPromptedWaveShapers.contains(_devid) == false) {

					final MibeVexDevice device = _newdev;

					boolean downloaded = false;

					final int configsize = _newdev.getEmbeddedConfigSize();
					// A download is tried only when the embedded configuration is at least 10000
					// in size.
					if (configsize >= 10000) {
						logger.info("Downloading wsconfig for " + _devid);

						SwingWorker<Boolean, Object> worker = new SwingWorker<Boolean, Object>() {

							DownloadConfigurationDlg downloadDlg = null;

							@Override
							public Boolean doInBackground() throws Exception {

								// The progress dialog is created on the event thread before the
								// download begins.
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										downloadDlg = new DownloadConfigurationDlg();
										downloadDlg.show();
									}
								});

								logger.info("Start Downloading");
								boolean s = device.downloadConfiguration(configsize);
								logger.info("End Downloading");
								return s;
							}

							@Override
							public void done() {

								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										// Waits on the event thread, sleeping 100 ms at a time,
										// until doInBackground has assigned the dialog.
										while (downloadDlg == null) {
											try {
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										downloadDlg.close();
									}
								});

							}
						};

						worker.execute();

						try {
							// Blocks the poll task until the download result arrives; a failure is
							// logged and leaves downloaded false.
							downloaded = worker.get();
						} catch (Throwable e2) {
							logger.error("Failed to download wsconfig", e2);
						}
					}

					if (!downloaded) {

						// prompt load configuration, prompt only once.
						Object[] options = { "Load Configuration", "Later" };
						int n = JOptionPane.showOptionDialog(null, "MibeVex detected SNO=" + _devid + "\n"
								+ "Please load MibeVex configuration", "MibeVex detected",
								JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
						// The first option, "Load Configuration", returns index 0, which equals
						// YES_OPTION.
						if (n == JOptionPane.YES_OPTION) {
							new AddMibeVexConfigDlg(AppContext.getInstance().getMainWinow().getMainFrame()).show();
						}

					}

					// The id is marked whether or not the user loaded a configuration, so later
					// polls skip the prompt.
					fPromptedWaveShapers.add(_devid);
				}
			} else {
				// The device could not be built, so the prompt mark is cleared and any simulated
				// entry is dropped, which stops it being enumerated again.
				if (fPromptedWaveShapers.contains(_devid)) {
					fPromptedWaveShapers.remove(_devid);
				}
				synchronized (fDetectedWaveShapers) {
					if (fSimulatedDevices.contains(_devid)) {
						fSimulatedDevices.remove(_devid);
					}
				}
			}
		}
	}

	protected ArrayList<String> fPromptedWaveShapers = new ArrayList<String>();

	/**
	 * Try to add each detected MibeVex that is not yet in the application context and has no matching wpconfig
	 * file.
	 */
	public void pollDevices() {
		try {
			// Copies the ids under the lock so that slow device adds don't hold the lock.
			ArrayList<String> snolist = new ArrayList<String>();
			synchronized (fDetectedWaveShapers) {
				snolist.addAll(fDetectedWaveShapers);
			}
			for (String _devid : snolist) {
				if (fAppContext.getDevice(_devid) == null) {
					try {
						boolean wsconfigAvailible = false;
						String wsconfigDir = MibeVexConfiguration.getInstance().getWsconfigDir();
						for (File file : FileUtils.listFiles(new File(wsconfigDir), new String[] { "wpconfig" },
								false)) {

							// Matches by substring, so "1234sim" matches "x_1234sim.wpconfig", and
							// any match skips adding that id.
							if (file.getName().indexOf(_devid) >= 0) {
								wsconfigAvailible = true;
							}

						}
						if (wsconfigAvailible == false) {
							addMibeVexDevice(_devid);
						}
					} catch (Throwable e) {
						logger.error("add MibeVex failed", e);
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Always reset, even after an error, so the next doEnumerate can start a new poll.
		synchronized (fDetectedWaveShapers) {
			fPollingStatus = POLLING_IDLE;
		}
	}

	public void doEnumerate() {
		// The bus is listed before the lock is taken.
		ArrayList<String> list = this.fMibeVexBus.listWaveShapers();

		synchronized (fDetectedWaveShapers) {
			// While a poll is running, the whole enumeration is skipped.
			if (fPollingStatus == POLLING_IDLE) {
				fDetectedWaveShapers.clear();
				fDetectedWaveShapers.addAll(list);
				fDetectedWaveShapers.addAll(fSimulatedDevices);
				fPollingStatus = POLLING_BUSY;

				AppContext.getInstance().runTask(new ITask() {
					@Override
					public void run() {
						pollDevices();
					}
				});
			}
		}
	}

	/*
	 * Get the wsconfig file full address
	 */
	String getMibeVexConfigFile(String devid) {
		String wsconfigDir = MibeVexConfiguration.getInstance().getWsconfigDir();
		// Returns the canonical path of the first .wsconfig file in the directory listing whose
		// name contains devid, or null if none does; an IOException is logged and the search moves
		// on.
		for (File file : FileUtils.listFiles(new File(wsconfigDir), new String[] { "wsconfig" }, false)) {

			if (file.getName().indexOf(devid) >= 0) {
				try {
					return file.getCanonicalPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return null;
	}

}
