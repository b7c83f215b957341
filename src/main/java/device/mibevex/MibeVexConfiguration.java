/*
 * Loads the user's MibeVex settings with JAXB from an XML file in the configuration folder, or
 * creates and saves defaults when that file is missing or cannot be read. Fields map to XML
 * elements by field access; their initializers supply workspace-based defaults, and values read
 * from the file replace them. Setters change only the object in memory, so saveConfiguration must
 * be called to persist them. On first load, getInstance also creates the four working folders.
 */
package device.mibevex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import wavemanager.WaveManagerConfiguration;

/**
 * The user's MibeVex settings, kept in the configuration folder.
 */
@XmlRootElement(name = "MibeVexConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class MibeVexConfiguration
{
	/**
	 * Values for fWavelengthUnit; new configurations start with THZ.
	 */
	public static final int NM = 0;
	public static final int THZ = 1;

	/**
	 * Read by getConfigFile on every load and save, so changing it switches the file used from
	 * then on.
	 */
	public static String CONFIG_FILE_NAME = "mibevexconfig.xml";

	/** The program's version, compared by the update check. */
	private static final String VERSION = "1.0.0";

	private static MibeVexConfiguration g_instance = null;

	@XmlElement(name = "WsconfigDir")
	private String fWsconfigDir = defaultDir("wsconfig");
	@XmlElement(name = "UCFDir")
	private String fUCFDir = defaultDir("ucf");
	@XmlElement(name = "WSPDir")
	private String fWSPDir = defaultDir("wsp");
	@XmlElement(name = "GridDir")
	private String fGridDir = defaultDir("flexgrid");
	@XmlElement(name = "WavelengthUnit")
	private int fWavelengthUnit = THZ;
	@XmlElement(name = "AllowUpdateCheck")
	private String fAllowUpdateCheck;

	public static MibeVexConfiguration getInstance()
	{
		if (g_instance == null) {
			// The configuration folder is created first so that saving a default can write its
			// file.
			new File(WaveManagerConfiguration.getInstance().getConfigurationDir()).mkdirs();
			g_instance = loadConfiguration();
			// Null means the file was missing or failed to parse; the default is then written over
			// that file.
			if (g_instance == null) {
				g_instance = new MibeVexConfiguration();
				saveConfiguration(g_instance);
			}
			// Creates each folder from the loaded or default value; mkdirs leaves existing folders
			// unchanged.
			for (String dir : new String[] { g_instance.fWsconfigDir, g_instance.fUCFDir, g_instance.fWSPDir, g_instance.fGridDir }) {
				new File(dir).mkdirs();
			}
		}
		return g_instance;
	}

	private static String defaultDir(String name)
	{
		return WaveManagerConfiguration.getInstance().getWorkSpaceDir() + File.separator + name;
	}

	private static File getConfigFile()
	{
		return new File(WaveManagerConfiguration.getInstance().getConfigurationDir() + File.separator + CONFIG_FILE_NAME);
	}

	private static MibeVexConfiguration loadConfiguration()
	{
		MibeVexConfiguration config = null;
		File file = getConfigFile();
		// A missing file returns null without printing anything, unlike a parse failure.
		if (!file.exists()) {
			return null;
		}
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(MibeVexConfiguration.class).createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			try (InputStream in = new FileInputStream(file)) {
				XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
				config = (MibeVexConfiguration) unmarshaller.unmarshal(reader);
				reader.close();
			}
		}
		catch (Throwable t) {
			// Any failure, including Errors, is printed and swallowed; config stays null so
			// getInstance falls back to defaults.
			t.printStackTrace();
		}
		return config;
	}

	public static void saveConfiguration(final MibeVexConfiguration _config)
	{
		// A null configuration is ignored.
		if (_config == null) {
			return;
		}
		try {
			Marshaller marshaller = JAXBContext.newInstance(MibeVexConfiguration.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// A failed write is only printed, so callers cannot tell that saving failed.
			marshaller.marshal(_config, getConfigFile());
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Private: instances come only from getInstance's default path or from JAXB unmarshalling.
	 */
	private MibeVexConfiguration()
	{
	}

	public String getWsconfigDir()
	{
		return fWsconfigDir;
	}

	public void setWsconfigDir(String dir)
	{
		fWsconfigDir = dir;
	}

	public String getUCFDir()
	{
		return fUCFDir;
	}

	public void setUCFDir(String dir)
	{
		fUCFDir = dir;
	}

	public String getWSPDir()
	{
		return fWSPDir;
	}

	public void setWSPDir(String dir)
	{
		fWSPDir = dir;
	}

	public String getGridDir()
	{
		return fGridDir;
	}

	public void setGridDir(String dir)
	{
		fGridDir = dir;
	}

	public int getWavelengthUnit()
	{
		return fWavelengthUnit;
	}

	public void setWavelengthUnit(int unit)
	{
		fWavelengthUnit = unit;
	}

	public String getAllowUpdateCheck()
	{
		return fAllowUpdateCheck;
	}

	public void setAllowUpdateCheck(String allow)
	{
		fAllowUpdateCheck = allow;
	}

	public String getVersion()
	{
		return VERSION;
	}

	/** The folder where the program keeps its own data files: the configuration folder. */
	public String getApplicationDataDirectory()
	{
		return WaveManagerConfiguration.getInstance().getConfigurationDir();
	}
}
