/*
 * Manages one MibeVex device. loadConfiguration finds the .wsconfig file that matches the device's
 * serial number and creates up to two named instances on the shared MibeVexBus, one with the
 * MibeVex load flag and one with the flex-grid flag. It then reads the port count, frequency range
 * and part number, and builds the basic, advanced, preset, grid, block/transmit and per-port
 * modeling filters. asyncLoadFilter0 sets APPLYING, runs loadFilter on an AppContext task, and
 * finishes on the Swing thread by setting READY or ERROR and the applied flag. asyncLoadFilter
 * first stores a snapshot in a bounded undo chain, which undo and redo replay. Listeners receive
 * status and filter change events, and timer events trigger a connection poll.
 */
package device.mibevex;

import device.mibevex.filter.BlendFilter;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.ModelingFilter;
import device.mibevex.filter.WSPFilter;
import device.mibevex.filter.MibeVexFilter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import mibevex.device.MibeVexAPI;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;
import wavemanager.ITask;
import wavemanager.ui.MainWindow;

/**
 * JAXB writes the XmlElement fields under this root element and skips the XmlTransient ones. The
 * private no-argument constructor below exists for JAXB, which needs one to create instances.
 */
@XmlRootElement(name = "MibeVexDevice")
public class MibeVexDevice implements IDevice, IEventSource, IEventListener
{
	private static Logger				logger = LoggerFactory.getLogger("wsdev");

	/**
	 * Model codes returned by getMibeVexModel. Callers compare them after masking with 0xFFFFF, so
	 * MIBEVEX_120M (0x00100120) masks to 0x00000120 and matches MIBEVEX_120S; both variants of a
	 * model take the same branch.
	 */
	public static final int				MIBEVEX_UNKNOWN = 0x00000000;
	public static final int				MIBEVEX_1000E = 0x00201000;

	public static final int				MIBEVEX_4000E = 0x00204000;

	public static final int				MIBEVEX_100S = 0x00000100;
	public static final int				MIBEVEX_100M = 0x00100100;
	public static final int				MIBEVEX_120S = 0x00000120;
	public static final int				MIBEVEX_120M = 0x00100120;
	public static final int				MIBEVEX_500S = 0x00000500;
	public static final int				MIBEVEX_1000S = 0x00001000;
	public static final int				MIBEVEX_1000M = 0x00101000;
	public static final int				MIBEVEX_4000S = 0x00004000;
	public static final int				MIBEVEX_4000M = 0x00104000;
	public static final int				MIBEVEX_8000S = 0x00008000;
	public static final int				MIBEVEX_8000M = 0x00108000;
	public static final int				MIBEVEX_8008S = 0x00008008;
	public static final int				MIBEVEX_8008M = 0x00108008;
	public static final int				MIBEVEX_8001M = 0x00108001;
	public static final int				MIBEVEX_16000S = 0x00016000;

	/**
	 * Values of fSelectedFilter. getSelectedFilter maps each one to a filter object and returns
	 * null for any other value.
	 */
	public static final int				BASIC_FILTER = 1;
	public static final int				ADVANCED_FILTER = 2;
	public static final int				GRID_FILTER = 3;
	public static final int				PRESET_FILTER = 4;

	/**
	 * Bus singleton for all local instance calls; each call is addressed by the instance name
	 * fname or fname_s.
	 */
	private MibeVexBus				fMibeVexBus;

	/**
	 * fStatus is the application state changed by setStatus, and fOldStatus holds its previous
	 * value. fConnectionStatus is changed only by pollStatus, which sets it to READY or OFFLINE.
	 */
	@XmlElement(name = "Status")		private MibeVexStatus			fStatus = MibeVexStatus.UNKNOWN;
	@XmlElement(name = "OldStatus")		private MibeVexStatus			fOldStatus = MibeVexStatus.UNKNOWN;
	@XmlElement(name = "ConnectionStatus")		private MibeVexStatus			fConnectionStatus = MibeVexStatus.UNKNOWN;
	@XmlElement(name = "IsFilterApplied")		private boolean						fIsFilterApplied = false;
	/**
	 * Besides identifying the device, the id supplies the serial number (getSerialNumber) and,
	 * through its suffix, the simulation check.
	 */
	@XmlElement(name = "DeviceId")		private String						fDeviceId;

	/**
	 * Bus instance names, ws<id> and wsx<id>. Either stays null if its creation failed, and a
	 * non-null fname is what isConfigLoaded reports as a loaded configuration.
	 */
	@XmlElement(name = "Name")		protected String					fname;
	@XmlElement(name = "NameS")		protected String					fname_s;
	@XmlElement(name = "ConfigFile")		protected String					fConfigFile;
	/**
	 * Placeholder values until loadConfiguration replaces them with what the bus reports.
	 */
	@XmlElement(name = "PortCount")		protected int						fPortCount = 1;
	@XmlElement(name = "PartNumber")		protected String					fPartNumber = "";

	@XmlElement(name = "StartFrequency")		protected float						fStartFrequency = 191.25f;
	@XmlElement(name = "StopFrequency")		protected float						fStopFrequency = 196.25f;

	@XmlElement(name = "SelectedFilter")		protected int						fSelectedFilter = BASIC_FILTER;
	/**
	 * Filter reflecting the device's current contents. It is refreshed after every load, used as
	 * the base when blending windowed repeating filters, and written out by saveState.
	 */
	@XmlElement(name = "MibeVexFilter")		protected MibeVexFilter			fMibeVexFilter;

	/**
	 * One modeling filter per port, numbered from 1, refreshed after every load.
	 */
	@XmlElement(name = "ModelingFilters")		protected ModelingFilter[]			fModelingFilters;

	@XmlElement(name = "BasicFilter")		protected FunctionFilter			fBasicFilter;
	@XmlElement(name = "AdvancedFilter")		protected FunctionFilter			fAdvancedFilter;
	@XmlElement(name = "PresetFilter")		protected WSPFilter					fPresetFilter;
	@XmlElement(name = "GridFilter")		protected GridFilter				fGridFilter;
	/**
	 * Undo chain. After saveForUndo, fUndoRedoPos equals the chain size, so the live state is not
	 * stored yet. After undo or redo, index fUndoRedoPos holds the state now shown, and later
	 * entries are redo targets.
	 */
	@XmlTransient		protected ArrayList<MibeVexDetailedStatus>	fUndoRedoChain = new ArrayList<MibeVexDetailedStatus>();
	@XmlTransient		protected int										fUndoRedoPos = 0;

	/**
	 * A single filter reused by blockAll and transmitAll; it is reconfigured before each load.
	 */
	@XmlTransient		protected FunctionFilter			fBlockTransmitFilter;

	/**
	 * Optional driver. When it is set, each successful bus load is repeated on it, its current
	 * filter is pulled in during loadConfiguration, and pollStatus asks it for status instead of
	 * the bus.
	 */
	@XmlTransient		protected IMibeVexDriver			fMibeVexDriver;

	protected EventListenerRegistry		fListenerRegistry = new EventListenerRegistry();

	/**
	 * Counts timer events between polls. It is set to -99999 while a poll task is pending so that
	 * no second poll starts, and pollStatus resets it to 0. The lock object is made with new
	 * String, so it is a distinct object and not the interned literal.
	 */
	private int							fStatuspollingTick = 0;
	private String						fStatuspollingTickLock = new String("StatuspollingTickLock");

	@SuppressWarnings("unused")
	private MibeVexDevice()
	{
	}

	/**
	 * Only stores the id and driver. The filters stay null until loadConfiguration succeeds, so it
	 * must run before any filter, load or undo method.
	 */
	public MibeVexDevice(String deviceId, IMibeVexDriver driver) throws Exception
	{
		fDeviceId = deviceId;
		fMibeVexDriver = driver;

		fMibeVexBus = MibeVexBus.getInstance();
	}

	@Override
	public String getId()
	{
		return fDeviceId;
	}

	@Override
	public void addEventListener(IEventListener listener)
    {
    	fListenerRegistry.addListener(listener);
    }

	@Override
	public void removeEventListener(IEventListener listener)
    {
    	fListenerRegistry.removeListener(listener);
    }

	private void fireEvent(IEvent event)
    {
		fListenerRegistry.fireEvent(event);
    }

	public boolean loadConfiguration()
	{
		boolean bRet = true;

		// Once fname is set, the call returns at once and nothing is created again.
		if (fname != null)
			return bRet;	// configuration loaded

		bRet = false;

		// For device id 123 the names are ws123 and wsx123.
		String f = "ws" + fDeviceId;
		String f2 = "wsx" + fDeviceId;

		// Null when no matching file exists or the user cancels the selection dialog; then nothing
		// is created and the method returns false.
		fConfigFile = getMibeVexConfigFile();

		if (fConfigFile != null)
		{
			// Simulated devices (id ending in sim or remote) pass simport as the port argument and
			// others pass an empty string. The two creations differ only in their load flag.
			int rc = fMibeVexBus.createMibeVex(f, fConfigFile, isSimulation() ? "simport" : "", "", MibeVexAPI.LOADFLAG_MIBEVEX);
			if (rc == 0)
			{
				fname = f;
				logger.info("MibeVex created name=" + fname);
			}

			rc = fMibeVexBus.createMibeVex(f2, fConfigFile, isSimulation() ? "simport" : "", "", MibeVexAPI.LOADFLAG_FLEXGRID);
			if (rc == 0)
			{
				fname_s = f2;
				logger.info("WaveShaperx created name=" + fname_s);
			}

			// One created instance is enough. Properties are read from fname when it exists,
			// otherwise from fname_s.
			if (fname != null || fname_s != null)
			{
				String activeN = fname != null ? fname : fname_s;

				fPortCount = fMibeVexBus.getPortCount(activeN);
				fStartFrequency = fMibeVexBus.getStartFrequency(activeN);
				fStopFrequency = fMibeVexBus.getStopFrequency(activeN);
				fPartNumber = fMibeVexBus.getPartNumber(activeN);

				fMibeVexFilter = new MibeVexFilter(this, 0);
				fMibeVexFilter.update();

				// With the default range, (191.25 + 196.25 + 0.5) / 2 = 194.0, which the cast
				// turns into 194. In general the cast truncates the midpoint plus 0.25.
				int nCenterFrequency = (int)((getStartFrequency() + getStopFrequency() + 0.5f) / 2);

				fBasicFilter = new FunctionFilter(getStartFrequency(), getStopFrequency());

				// The basic and advanced filters start as identical bandpass filters at that
				// center, using the wavelength unit currently configured.
				fBasicFilter.setupFilter(FilterType.BANDPASS, nCenterFrequency, 0.1f, 0.0f, 0.0f, 1, 0.1f, isNM());
				fBasicFilter.update();

				fAdvancedFilter = new FunctionFilter(getStartFrequency(), getStopFrequency());

				fAdvancedFilter.setupFilter(FilterType.BANDPASS, nCenterFrequency, 0.1f, 0.0f, 0.0f, 1, 0.1f, isNM());
				fAdvancedFilter.update();

				fPresetFilter = new WSPFilter(getStartFrequency(), getStopFrequency());
				fGridFilter = new GridFilter(getStartFrequency(), getStopFrequency());
				fGridFilter.update();

				fBlockTransmitFilter = new FunctionFilter(getStartFrequency(), getStopFrequency());
				fBlockTransmitFilter.setupFilter(FilterType.BLOCKALL, nCenterFrequency, 0.1f, 0.0f, 0.0f, 1, 0.1f, isNM());

				// Modeling filters are indexed from 0 in the array but constructed with port
				// numbers starting at 1.
				fModelingFilters = new ModelingFilter[fPortCount];

				for (int i = 0; i < fPortCount; i++)
				{
					fModelingFilters[i] = new ModelingFilter(this, i + 1);
					fModelingFilters[i].update();
				}

				fSelectedFilter = BASIC_FILTER;

				// Both 120 variants, S and M, start on the preset filter because of the mask.
				if ((getMibeVexModel() & 0xFFFFF) == MIBEVEX_120S)
					fSelectedFilter = PRESET_FILTER;

				// Assigned directly rather than through setStatus, so no StatusChangedEvent is
				// fired at this point.
				fStatus = MibeVexStatus.READY;

				// Pulls the driver's current filter into both bus instances, so the local view
				// starts from what the remote side holds.
				syncMibeVexFilter();

				bRet = true;
			}
		}

		return bRet;
	}

	public boolean isNM()
	{
		return getWavelengthUnit() == MibeVexConfiguration.NM;
	}

	/**
	 * Creates a temporary instance named tempws<serial>, with the serial as port argument and flag
	 * 4, reads the size of the configuration stored on the device, and deletes the instance again.
	 * Returns 0 when the instance cannot be created.
	 */
	public int getEmbeddedConfigSize()
	{
		int nsize = 0;

		String sno = getSerialNumber();

		String tempname = "tempws" + sno;

		int rc = fMibeVexBus.createMibeVex(tempname, "", sno, "", 4);
		if (rc == 0)
		{
			nsize = fMibeVexBus.getConfigurationSize(tempname);
			logger.info("configuration size=" + nsize);

			fMibeVexBus.deleteMibeVex(tempname);
		}
		else
			logger.warn("Failed to create temp MibeVex rc=" + rc);

		return nsize;
	}

	/**
	 * Passing 0 makes the method query the size first. Only sizes above 10000 bytes are read;
	 * smaller ones return false without creating an instance. Here the temporary instance uses the
	 * six-digit canonical serial, not the raw one.
	 */
	public boolean downloadConfiguration(int nsize)
	{
		boolean bRet = false;

		if (nsize == 0)
			nsize = getEmbeddedConfigSize();

		if (nsize > 10000)
		{
			String strsno = formatCanonicalSNO(getSerialNumber());

			String tempname = "tempws" + strsno;

			int rc = fMibeVexBus.createMibeVex(tempname, "", strsno, "", 4);
			if (rc == 0)
			{
				byte [] buffer = new byte[nsize];

				int rsize = fMibeVexBus.readConfiguration(tempname, buffer, nsize);
				if (rsize == nsize)
				{
					// check if wsconfig or wpconfig
					boolean bWPConfig = true;
					int i;

					// Bytes 0–15 pass only if they hold a zero-terminated run followed solely by
					// zero bytes; bytes 16–31 are then checked the same way. The .wpconfig
					// extension is chosen only when both blocks pass. For example, three nonzero
					// bytes then thirteen zeros pass, but any nonzero byte after the first zero
					// fails. The size check above guarantees all 32 bytes exist.
					for (i = 0; i < 16 && buffer[i] != 0; i++)
						;

					for (; i < 16; i++)
						if (buffer[i] != 0)
							bWPConfig = false;

					if (bWPConfig)	// no SNO in proper position, try another
					{
						for (i = 16; i < 32 && buffer[i] != 0; i++)
							;

						for (; i < 32; i++)
							if (buffer[i] != 0)
								bWPConfig = false;
					}

					logger.info("read config successful");

					MibeVexConfiguration wssettings = MibeVexConfiguration.getInstance();

					String wsconfigDir = wssettings.getWsconfigDir();

					// For serial 123 and a passing buffer the file is SN000123.wpconfig inside the
					// configured wsconfig directory.
					String filepathname = wsconfigDir + File.separator + "SN" + strsno + (bWPConfig ? ".wpconfig" : ".wsconfig");

					try
					{
						FileUtils.writeByteArrayToFile(new File(filepathname), buffer);
						bRet = true;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
					logger.warn("failed to read config");

				// The temporary instance is deleted whether or not the read succeeded.
				fMibeVexBus.deleteMibeVex(tempname);
			}
			else
				logger.warn("Failed to create temp MibeVex rc=" + rc);
		}

		return bRet;
	}

	/**
	 * Fires an event on every call, even when the status does not change; setConnectionStatus
	 * below fires only on a change.
	 */
	private void setStatus(MibeVexStatus status)
	{
		fOldStatus = fStatus;
		fStatus = status;

		logger.info("status change:" + fOldStatus + "->" + fStatus);

		fireEvent(new StatusChangedEvent(fStatus, fOldStatus, fConnectionStatus));
	}

	private void setConnectionStatus(MibeVexStatus status)
	{
		if (fConnectionStatus != status)
		{
			fConnectionStatus = status;

			logger.info("connection status change:" + fConnectionStatus);
			fireEvent(new StatusChangedEvent(fStatus, fOldStatus, fConnectionStatus));
		}
	}

	/**
	 * Reads from fname, falling back to fname_s. The results are written into the caller's arrays,
	 * and the bus return code is passed through.
	 */
	public int getFrequencyPointSetting(float startfreq, float[] freq_setting,
										float[] total_loss_setting,
										int[] nFiltersResponding,
										int port)
	{
		String name = fname != null ? fname : fname_s;

		return fMibeVexBus.getFreqencyPointSetting(name, startfreq, freq_setting, total_loss_setting, nFiltersResponding, port);
	}

	// getters
	public boolean isConfigLoaded()
	{
		return fname != null;
	}

	public int getPortCount()
	{
		return fPortCount;
	}

	public String getPartNumber()
	{
		return fPartNumber == null ? "" : fPartNumber;
	}

	/**
	 * Skips leading non-digits and zeros, then takes the first run of digits and stops at the next
	 * non-digit. For example, ws00123ab4 gives 123, while zeros inside the run are kept, so 1020
	 * stays 1020.
	 */
	public String getSerialNumber()
	{
		int i;

		StringBuilder sb = new StringBuilder();
		for (i = 0; i < fDeviceId.length(); i++)
		{
			char readChar = fDeviceId.charAt(i);
			if (sb.length() == 0)
			{
				if (Character.isDigit(readChar) && readChar != '0')
				{
					sb.append(readChar);
				}
			}
			else
			{
				if (Character.isDigit(readChar))
					sb.append(readChar);
				else
					break;
			}
		}

		return sb.toString();
	}

	/**
	 * Extracts the same digit run as getSerialNumber, then left-pads it with zeros to at least six
	 * characters: 123 becomes 000123, and longer runs are left unchanged.
	 */
	public static String formatCanonicalSNO(String sno)
	{
		int i;

		StringBuilder sb = new StringBuilder();
		for (i = 0; i < sno.length(); i++)
		{
			char readChar = sno.charAt(i);
			if (sb.length() == 0)
			{
				if (Character.isDigit(readChar) && readChar != '0')
				{
					sb.append(readChar);
				}
			}
			else
			{
				if (Character.isDigit(readChar))
					sb.append(readChar);
				else
					break;
			}
		}

		while (sb.length() < 6)
			sb.insert(0, "0");

		return sb.toString();
	}

	public float getStopFrequency()
	{
		return fStopFrequency;
	}

	public float getStartFrequency()
	{
		return fStartFrequency;
	}

	/**
	 * Clears the applied flag after announcing the change, so an edited filter shows as not yet
	 * applied.
	 */
	public void notifyFilterUpdate()
	{
		fireEvent(new FilterChangedEvent());
		setFilterApplied(false);
	}

	/**
	 * The port count gives a fallback code (1, 4, 8, or 64/96/100 ports), and a part number known
	 * to MibeVexModelList overrides it. For example, 4 ports with an unknown part number gives
	 * MIBEVEX_4000S. The result is UNKNOWN whenever fname is null, even if fname_s exists.
	 */
	public int getMibeVexModel()
	{
		int nresult = MIBEVEX_UNKNOWN;

		if (isConfigLoaded())
		{
			if (fPortCount == 1)
				nresult = MIBEVEX_1000S;
			else if (fPortCount == 4)
				nresult = MIBEVEX_4000S;
			else if (getPortCount() == 8)
				nresult = MIBEVEX_8000S;
			else if (fPortCount == 64 || fPortCount == 96 || fPortCount == 100)
				nresult = MIBEVEX_16000S;

			int model = MibeVexModelList.getInstance().getModel(getPartNumber());

			nresult = model != MIBEVEX_UNKNOWN ? model : nresult;
		}

		return nresult;
	}

	/**
	 * Checks run in this order: a start above 200 gives 1u, a span above 7 gives X, a start above
	 * 190 gives C, and anything else gives L. The default range, 191.25 to 196.25 with a span of
	 * 5, gives C.
	 */
	public String getBandMode()
	{
		float startFreq = getStartFrequency();
		float stopFreq = getStopFrequency();

		String strBand = "C";

		if (startFreq > 200.0f)
			strBand = "1u";
		else if (Math.abs(startFreq - stopFreq) > 7)
			strBand = "X";
		else if (startFreq > 190)
			strBand = "C";
		else
			strBand = "L";

		return strBand;
	}

	/**
	 * Reflects only the first port's modeling filter; the array is null until the configuration is
	 * loaded.
	 */
	public boolean isModelingEabled()
	{
		return fModelingFilters[0].isModelingEnabled();
	}

	@XmlTransient
	public int getWavelengthUnit()
	{
		// Read from the shared configuration on every call, so a change there affects isNM and new
		// filter setups at once.
		return MibeVexConfiguration.getInstance().getWavelengthUnit();
	}

	@XmlTransient
	public FunctionFilter getBasicFilter()
	{
		return fBasicFilter;
	}

	@XmlTransient
	public FunctionFilter getAdvancedFilter()
	{
		return fAdvancedFilter;
	}

	@XmlTransient
	public WSPFilter getPresetFilter()
	{
		return fPresetFilter;
	}

	@XmlTransient
	public GridFilter getGridFilter()
	{
		return fGridFilter;
	}

	@XmlTransient
	public ModelingFilter[] getModelingFilters()
	{
		return fModelingFilters;
	}

	public void setSelectedFilter(int nselect)
	{
		// Event and applied-flag reset happen only on an actual change.
		if (fSelectedFilter != nselect)
		{
			fSelectedFilter = nselect;

			fireEvent(new FilterChangedEvent());
			setFilterApplied(false);
		}
	}

	public IFilter getSelectedFilter()
	{
		IFilter filter = null;

		if (fSelectedFilter == BASIC_FILTER)
			filter = getBasicFilter();
		else if (fSelectedFilter == ADVANCED_FILTER)
			filter = getAdvancedFilter();
		else if (fSelectedFilter == PRESET_FILTER)
			filter = getPresetFilter();
		else if (fSelectedFilter == GRID_FILTER)
			filter = getGridFilter();

		return filter;
	}

	public int getSelectFilterID()
	{
		return fSelectedFilter;
	}

	public MibeVexFilter getMibeVexFilter()
	{
		return fMibeVexFilter;
	}

	public void setFilterApplied(boolean isApplied)
	{
		// Fires only on a change, so repeated calls with the same value send no event.
		if (fIsFilterApplied != isApplied)
		{
			fIsFilterApplied = isApplied;
			fireEvent(new StatusChangedEvent(fStatus, fOldStatus, fConnectionStatus));
		}
	}

	public boolean isFilterApplied()
	{
		return fIsFilterApplied;
	}

	/**
	 * Subscribes to the AppContext 1sec and wspmodule events; stop removes both subscriptions.
	 */
	public void start()
	{
		AppContext.getInstance().registerEvent("1sec", this);
		AppContext.getInstance().registerEvent("wspmodule", this);
	}

	public void stop()
	{
		AppContext.getInstance().deregisterEvent("1sec", this);
		AppContext.getInstance().deregisterEvent("wspmodule", this);
	}

	public boolean isUndoAllowed()
	{
		// Undo and redo are unavailable on both 100 and 120 variants, whatever the chain holds.
		int wsmodel = getMibeVexModel();

		if ((wsmodel & 0xFFFFF) == MIBEVEX_100S || (wsmodel & 0xFFFFF) == MIBEVEX_120S)
			return false;

		return (fUndoRedoPos > 0);
	}

	public boolean isRedoAllowed()
	{
		int wsmodel = getMibeVexModel();

		if ((wsmodel & 0xFFFFF) == MIBEVEX_100S || (wsmodel & 0xFFFFF) == MIBEVEX_120S)
			return false;

		return (fUndoRedoChain.size() - 1 > fUndoRedoPos);
	}

	private void saveForUndo()
	{
		// remove bigger position history
		int last = 0;

		// Drops every entry at or past the current position, so a new action discards any redo
		// states.
		for (last = fUndoRedoChain.size() - 1; last >= fUndoRedoPos; last--)
			fUndoRedoChain.remove(last);

		// After truncation the size equals the position. When more than 10 entries remain, the
		// oldest is removed and the position shifted to match, so the chain holds at most 11
		// snapshots after the add.
		if (fUndoRedoChain.size() > 10)
		{
			fUndoRedoChain.remove(0);
			fUndoRedoPos--;
		}

		MibeVexDetailedStatus status = new MibeVexDetailedStatus(this);
		fUndoRedoChain.add(status);
		fUndoRedoPos++;

		AppContext.getInstance().postEvent("wspmodule", new UndoRedoStatusEvent());
	}

	/**
	 * Moves to the next snapshot and reloads it through the path that skips saveForUndo, so the
	 * redo entries survive. The caller must first check isRedoAllowed, because get throws past the
	 * end of the chain.
	 */
	public void redo()
	{
		fUndoRedoPos++;

		MibeVexDetailedStatus status = fUndoRedoChain.get(fUndoRedoPos);
		if (status != null)
		{
			loadMibeVexStatus(status);

			AppContext.getInstance().postEvent("wspmodule", new UndoRedoStatusEvent());
			fireEvent(new FilterChangedEvent());

			asyncLoadFilterWithoutSaveForUndo(status.getLoadedFilter());
		}
	}

	/**
	 * Example: chain [A,B] with position 2 and live state C. The position equals the size, so C is
	 * saved, giving [A,B,C] with position 3, then 2. Snapshot index 1 (B) is loaded and the
	 * position becomes 1. A redo then moves to 2 and reloads C. The caller must check
	 * isUndoAllowed first.
	 */
	public void undo()
	{
		if ((fUndoRedoChain.size() - 1 == fUndoRedoPos) || (fUndoRedoChain.size() == fUndoRedoPos))
		{
			saveForUndo();
			fUndoRedoPos--;
		}

		MibeVexDetailedStatus status = fUndoRedoChain.get(fUndoRedoPos - 1);

		fUndoRedoPos--;

		if (status != null)
		{
			loadMibeVexStatus(status);

			AppContext.getInstance().postEvent("wspmodule", new UndoRedoStatusEvent());
			fireEvent(new FilterChangedEvent());

			asyncLoadFilterWithoutSaveForUndo(status.getLoadedFilter());
		}
	}

	/**
	 * Replaces the four selectable filters with cloneFilter results and restores the selection.
	 * The device filter and modeling filters are not restored here; they refresh after the reload.
	 */
	private void loadMibeVexStatus(MibeVexDetailedStatus status)
	{
		fBasicFilter = status.getBasicFilter().cloneFilter();
		fBasicFilter.update();

		fAdvancedFilter = status.getAdvancedFilter().cloneFilter();
		fAdvancedFilter.update();

		fGridFilter = status.getGridFilter().cloneFilter();
		fGridFilter.update();

		fPresetFilter = status.getPresetFilter().cloneFilter();
		fPresetFilter.update();

		fSelectedFilter = status.getFilterSelection();
	}

	/**
	 * Called from the task in asyncLoadFilter0. The main window is locked for the whole call and
	 * unlocked in finally, even when an exception is thrown. Returns 0 on success, -1 for a null
	 * filter, -1000 when the driver throws, and otherwise the bus or driver code.
	 */
	public int loadFilter(IFilter filter)
	{
		int rc = -1;

		try
		{
			AppContext.getInstance().getMainWinow().lockMainWindow();

			logger.debug("+loadFilter filtertype:" + (filter == null ? "null" : filter.getClass().getSimpleName()));
			if (filter != null)
			{
				String name = fname != null ? fname : fname_s;

				// Grid filters go to the flex-grid instance when it exists; all other filters go
				// to fname first.
				if (filter instanceof GridFilter)
					name = fname_s != null ? fname_s : fname;

				String strFilter = filter.getUCFXString();
				// windowed repeating filters are blended with the current MibeVex filter
				if (filter instanceof FunctionFilter)
				{
					FunctionFilter ffilter = (FunctionFilter)filter;
					if (ffilter.isWindowed() && ffilter.isRepeat())
					{
						BlendFilter blendFilter = new BlendFilter(getMibeVexFilter(), filter);
						strFilter = blendFilter.getUCFXString();
					}
				}

				// 100/120 models load plain function filters as predefined filters
				boolean bSpecialPredefined = false;
				int commandnum = 0;

				// Example: a non-windowed BANDSTOP on a 100M (0x00100100 masks to 0x100) is sent
				// as predefined command 4 with its center, bandwidth, attenuation and port. UCF
				// filters, windowed filters and other types fall through to the string path below.
				int nmodel = getMibeVexModel();
				if ((nmodel & 0xFFFFF) == MIBEVEX_120S || (nmodel & 0xFFFFF) == MIBEVEX_100S)
				{
					if (filter instanceof FunctionFilter)
					{
						FunctionFilter bstFltr = (FunctionFilter) filter;
						if (bstFltr.getType() != FilterType.UCF && !bstFltr.isWindowed())
						{
							bSpecialPredefined = true;
							switch (bstFltr.getType())
							{
								case BLOCKALL:
									commandnum = 1;
									break;
								case TRANSMITALL:
									commandnum = 2;
									break;
								case BANDPASS:
									commandnum = 3;
									break;
								case GAUSSIAN:
									commandnum = 5;
									break;
								case BANDSTOP:
									commandnum = 4;
									break;
								default:
									bSpecialPredefined = false;
									break;
							}

							if (bSpecialPredefined)
							{
								rc = fMibeVexBus.loadPredefinedFilter(name, commandnum,
										bstFltr.getCenterFrequency(),
										bstFltr.getBandwidth(),
										bstFltr.getAttn(),
										bstFltr.getPort());

								// The driver is contacted only after the bus load returned 0. A
								// driver exception records last error -1000, which the error
								// dialog can describe.
								if (fMibeVexDriver != null && rc == 0)
								{
									try {
										rc = fMibeVexDriver.loadPredefinedFilter(name, commandnum,
												bstFltr.getCenterFrequency(),
												bstFltr.getBandwidth(),
												bstFltr.getAttn(),
												bstFltr.getPort());
									}
									catch (MibeVexException ex) {
										logger.error("Failed to load predefined filter", ex);
										MibeVexBus.setLastError(-1000, "Failed to load predefined filter: " + ex.getMessage());
										rc = -1000; // error code for remote connection error
									}
								}
							}
						}
					}
				}

				if (!bSpecialPredefined)
				{
					rc = fMibeVexBus.loadFilter(name, strFilter);


					if (fMibeVexDriver != null && rc == 0) {
						try {
							rc = fMibeVexDriver.loadFilter(name, strFilter);
						}
						catch (MibeVexException ex) {
							logger.error("Failed to load filter", ex);
							MibeVexBus.setLastError(-1000, "Failed to load filter: " + ex.getMessage());
							rc = -1000; // error code for remote connection error
						}
					}
				}
				logger.info("Profile loaded, name=" + name + " rc=" + rc);

				if (rc == 0)
				{
					// The spectrum is refreshed on the instance that was loaded. On multi-port
					// devices with both instances, the same string is also prepared on the other
					// instance so the two stay in step. In that case rc holds the second update's
					// result.
					rc = fMibeVexBus.updateCurrentSpectrum(name, 1);

					if (fname != null && fname_s != null && getPortCount() > 1)
					{
						String n = name.equals(fname) ? fname_s : fname;

						fMibeVexBus.prepareFilter(n, strFilter);
						rc = fMibeVexBus.updateCurrentSpectrum(n, 1);

						logger.info("Sync MibeVex status, name=" + n + " rc=" + rc);
					}
				}
			}
			else
				logger.warn("filter == null");
		}
		finally
		{
			logger.debug("-loadFilter");
			AppContext.getInstance().getMainWinow().unlockMainWindow();
		}

		return rc;
	}

	/**
	 * Does nothing without a driver. If reading the driver's filter fails, the failure is only
	 * logged and fltrData stays null, yet the device filter is still refreshed and the event still
	 * fires. The return value is the last update's code, from fname_s when both instances exist.
	 */
	protected int syncMibeVexFilter()
	{
		int nRet = 0;

		if (fMibeVexDriver != null)	// need sync the local filter
		{
			String fltrData = null;
			try {
				fltrData = fMibeVexDriver.getCurrentFilter();
			}
			catch (Throwable ex) {
				logger.error("Failed to get current filter", ex);
			}

			if (fltrData != null)
			{
				if (fname != null)
				{
					fMibeVexBus.prepareFilter(fname, fltrData);
					nRet = fMibeVexBus.updateCurrentSpectrum(fname, 1);
				}

				if (fname_s != null)
				{
					fMibeVexBus.prepareFilter(fname_s, fltrData);
					nRet = fMibeVexBus.updateCurrentSpectrum(fname_s, 1);
				}
			}

			fMibeVexFilter.update();
			fireEvent(new FilterChangedEvent());
		}

		return nRet;
	}

	public void asyncLoadFilter0(final IFilter _filter, final boolean _isSetApplied)
	{
		// Requests are dropped unless the state is READY or ERROR, so a load while APPLYING, or
		// before configuration (UNKNOWN), has no effect.
		if (fStatus == MibeVexStatus.READY || fStatus == MibeVexStatus.ERROR)
		{
			setStatus(MibeVexStatus.APPLYING);

			AppContext.getInstance().runTask(new ITask(){
				@Override
				public void run()
				{
					int rc = -1;

					try
					{
						// Any throwable is caught and logged, leaving rc at -1, so the Swing step
						// reports ERROR.
						rc = loadFilter(_filter);

						fMibeVexFilter.update();

						for (ModelingFilter mFilter : fModelingFilters)
							mFilter.update();
					}
					catch (Throwable e)
					{
						logger.warn("Failed to load filter", e);
					}

					final int _rc = rc;

					// Status changes, the applied flag and the error dialog are handled on the
					// Swing event thread.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run()
						{
							boolean applied = true;

							if (_rc == 0)
							{
								setStatus(MibeVexStatus.READY);
								// Transmit-all, block-all and preset (WSP) loads succeed without
								// marking the filter as applied.
								if (_filter instanceof FunctionFilter)
								{
									FilterType t = ((FunctionFilter)_filter).getType();
									if (t == FilterType.TRANSMITALL || t == FilterType.BLOCKALL)
										applied = false;
								}
								else if (_filter instanceof WSPFilter)
									applied = false;
							}
							else
							{
								setStatus(MibeVexStatus.ERROR);
								applied = false;

								JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(),
								        MibeVexBus.getErrorCodeDescription(_rc), "WaveManager", JOptionPane.YES_NO_OPTION,
								        JOptionPane.WARNING_MESSAGE, null, new String [] {"OK"}, "OK");
							}

							// The flag is set only when both hold. Loads from undo or redo pass
							// false, so afterwards the filter always shows as not applied.
							setFilterApplied(applied & _isSetApplied);
						}
					});
				}
			});
		}
	}

	/**
	 * Same load without recording a snapshot; undo and redo use it so that replaying history does
	 * not change the chain.
	 */
	public void asyncLoadFilterWithoutSaveForUndo(IFilter filter)
	{
		asyncLoadFilter0(filter, false);
	}

	public void asyncLoadFilter(IFilter filter)
	{
		saveForUndo();

		asyncLoadFilter0(filter, true);
	}

	/**
	 * Zeroed parameters on port 1; the load is recorded for undo like any user load.
	 */
	public void blockAll()
	{
		fBlockTransmitFilter.setupFilter(FilterType.BLOCKALL, 0.000f, 0.000f, 0.000f, 0.000f, 1, 0.000f, isNM());
		fBlockTransmitFilter.update();

		asyncLoadFilter(fBlockTransmitFilter);
	}

	public void transmitAll()
	{
		// Follows the basic filter's port, and a port of 0 becomes 1.
		int port = fBasicFilter.getPort();

		fBlockTransmitFilter.setupFilter(FilterType.TRANSMITALL, 0.000f, 0.000f, 0.000f, 0.000f, port == 0 ? 1 : port, 0.000f, isNM());
		fBlockTransmitFilter.update();

		asyncLoadFilter(fBlockTransmitFilter);
	}

	/**
	 * Any existing file is deleted first. Only names ending in .wsp (any case) are written, with
	 * the device filter's UCFX string. Failures are logged, not thrown.
	 */
	public void saveState(String strFileName)
	{
		File file = new File(strFileName);

		if (file.exists())
			file.delete();

		try
		{
			if (strFileName.toLowerCase().endsWith(".wsp"))
			{
				if (file.createNewFile())
				{
					try (FileWriter fw = new FileWriter(file)) {
						fw.write(getMibeVexFilter().getUCFXString());
					}
				}
				else
					logger.error("failed to create file, can't create file");
			}
			else
				logger.error("failed to create file, wrong file ext");
		}
		catch (Throwable e)
		{
			logger.error("Failed to saveState", e);
		}
	}

	/**
	 * Writes one file per port by replacing the four-character .wsp suffix. For example, x.wsp on
	 * a 2-port device gives x_1.wsp and x_2.wsp. A failure on one port is logged, and the
	 * remaining ports are still written.
	 */
	public void saveModels(String strFileName)
	{
		if (strFileName.toLowerCase().endsWith(".wsp"))
		{
			for (int i = 0; i < getPortCount(); i++)
			{
				String f = strFileName.substring(0, strFileName.length() - 4) + "_" + (i+1) + ".wsp";
				File file = new File(f);

				if (file.exists())
					file.delete();

				try
				{
					if (file.createNewFile())
					{
						try (FileWriter fw = new FileWriter(file)) {
							fw.write(getModelingFilters()[i].getUCFXString());
						}
					}
					else
						logger.error("failed to create file, can't create file");
				}
				catch (Throwable e)
				{
					logger.error("Failed to saveState", e);
				}
			}
		}
		else
			logger.error("failed to create file, wrong file ext");
	}

	/**
	 * Names without the .wsp suffix are ignored. The load goes through asyncLoadFilter, so it can
	 * be undone.
	 */
	public void loadState(String strFileName)
	{
		if (strFileName.toLowerCase().endsWith(".wsp"))
		{
			WSPFilter wspFilter = new WSPFilter(getStartFrequency(), getStopFrequency());

			wspFilter.loadWSPFile(strFileName);

			asyncLoadFilter(wspFilter);
		}
	}

	/**
	 * Runs on a task thread. With a driver, READY or APPLYING counts as success, and an exception
	 * leaves rc at -1. Without one, a successful serial read on the bus counts.
	 */
	private void pollStatus()
	{
		StringBuffer str = new StringBuffer();
		int rc = -1;

		if (fMibeVexDriver != null)
		{
			try {
				rc = fMibeVexDriver.getStatus() == MibeVexStatus.READY || fMibeVexDriver.getStatus() == MibeVexStatus.APPLYING ? 0 : -1;
			}
			catch (Throwable e) {
				logger.error("Failed to get remote status", e);
			}
		}
		else
			rc = fMibeVexBus.readSNO(fname != null ? fname : fname_s, str);

		// Changes only across the offline boundary. READY with a failure becomes OFFLINE, and
		// OFFLINE with success becomes READY. UNKNOWN with success changes nothing, because the
		// second clause requires OFFLINE.
		if ((fConnectionStatus != MibeVexStatus.OFFLINE && rc != 0) || (fConnectionStatus == MibeVexStatus.OFFLINE && rc == 0))
		{
			final MibeVexStatus newstatus = rc == 0 ? MibeVexStatus.READY : MibeVexStatus.OFFLINE;

			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run()
				{
					setFilterApplied(false);
					setConnectionStatus(newstatus);
				}
			});
		}

		synchronized (fStatuspollingTickLock)
		{
			// Resetting the tick lets the timer count toward the next poll only after this one has
			// finished.
			fStatuspollingTick = 0;
		}
	}

	@Override
	public void onEvent(IEvent event)
	{
		// With the tick starting at 0, five events raise it to 5 and the sixth schedules a poll.
		// -99999 then blocks further polls until pollStatus resets the counter.
		if (event.getId().equals("1s"))
		{
			synchronized (fStatuspollingTickLock)
			{
				if (fStatuspollingTick >= 5)
				{
					fStatuspollingTick = -99999;

					AppContext.getInstance().runTask(new ITask(){
						@Override
						public void run()
						{
							pollStatus();
						}
					});
				}
				else
					fStatuspollingTick++;
			}
		}
		else if (event.getId().equals("cfgchg"))
			fireEvent(new FilterChangedEvent());
	}

	private boolean isSimulation()
	{
		// Simulated ids get the simport port argument when the instances are created.
		return fDeviceId.endsWith("sim") || fDeviceId.endsWith("remote");
	}

	/**
	 * Scans the config directory, without recursion, for .wsconfig files whose name contains the
	 * serial as a whole digit run. The match is rejected if preceded by a nonzero digit or
	 * followed by any digit. For serial 123, SN000123 matches, while SN1123 and SN1234 do not.
	 * Only the first occurrence is checked. One match returns its canonical path, several open a
	 * selection dialog, and none returns null.
	 */
	String getMibeVexConfigFile()
	{
		MibeVexConfiguration wssettings = MibeVexConfiguration.getInstance();

		String wsconfigDir = wssettings.getWsconfigDir();

		Collection<File> files = FileUtils.listFiles(new File(wsconfigDir), new String[]{"wsconfig"}, false);

		List<File> result = new ArrayList<File>();

		for (Iterator<File> iterator = files.iterator(); iterator.hasNext();) {
			File file = iterator.next();

			String filename = file.getName();
			String sno = getSerialNumber();

			if (filename.indexOf(sno) >= 0)
			{
				int index = filename.indexOf(sno);
				if (index > 0 && Character.isDigit(filename.charAt(index - 1)) && (filename.charAt(index - 1) != '0'))
					continue;

				index += sno.length();
				if (index < filename.length() && Character.isDigit(filename.charAt(index)))
						continue;

				result.add(file);
			}
		}

		if (result.size() == 0)
			return null;
		else if (result.size() == 1)
		{
			try {
				return result.get(0).getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		else if (result.size() > 1)
		{
			List<String>sList = new ArrayList<String>();

			for (File file : result)
				sList.add(file.getName());

			Object[] objs = sList.toArray();

			int selected = JOptionPane.showOptionDialog(MainWindow.getInstance().getMainFrame(),
														   "Multiple configuration file detected.  Please select one.",
														   "Configuration selection",
														   JOptionPane.OK_CANCEL_OPTION,
														   JOptionPane.QUESTION_MESSAGE,
														   null,
														   objs,
														   objs[0]
														   );
			// dialog closed without a selection
			if (selected < 0)
				return null;

			try {
				return result.get(selected).getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	public IMibeVexDriver getMibeVexDriver()
	{
		return fMibeVexDriver;
	}
}
