/*
 * Reads the settings shared by all users once, through JAXB, from an XML file parsed with DTD and
 * external-entity support off; nothing is ever written back. A missing or unreadable file yields
 * an instance whose field is null. The single setting names a class that getRemoteExtensionClass
 * loads by name each time it is called.
 */
package device.mibevex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.WaveManagerConfiguration;

/**
 * Settings for all users, read from MibeVexGlobalConfiguration.xml in the configuration folder.
 */
@XmlRootElement(name = "MibeVexGlobalConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class MibeVexGlobalConfiguration
{
	/**
	 * Used only when getInstance first runs, so a change made later has no effect.
	 */
	public static String CONFIG_FILE_NAME = "MibeVexGlobalConfiguration.xml";

	private static Logger logger = LoggerFactory.getLogger("wsglobal");

	private static MibeVexGlobalConfiguration g_instance = null;

	@XmlElement(name = "RemoteExtensionClass")
	private String fRemoteExtensionClass;

	public static MibeVexGlobalConfiguration getInstance()
	{
		if (g_instance == null) {
			File file = new File(WaveManagerConfiguration.getInstance().getConfigurationDir() + File.separator + CONFIG_FILE_NAME);
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					XMLInputFactory inputFactory = XMLInputFactory.newFactory();
					inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					// On any failure the error is logged and g_instance stays null, which the
					// check below catches.
					g_instance = (MibeVexGlobalConfiguration) JAXBContext.newInstance(MibeVexGlobalConfiguration.class)
							.createUnmarshaller().unmarshal(inputFactory.createXMLStreamReader(in));
				}
				catch (Throwable t) {
					logger.error("Failed to read " + file, t);
				}
			}
			// This fallback ensures getInstance never returns null.
			if (g_instance == null) {
				g_instance = new MibeVexGlobalConfiguration();
			}
		}
		return g_instance;
	}

	private MibeVexGlobalConfiguration()
	{
	}

	/** The class that gives access to a remote MibeVex, or null when none is named or it doesn't load. */
	public Class<?> getRemoteExtensionClass()
	{
		// A null, empty or blank name, such as "  ", gives null without trying to load anything.
		if (fRemoteExtensionClass == null || fRemoteExtensionClass.trim().isEmpty()) {
			return null;
		}
		try {
			// The trimmed name is used, so " a.B " loads "a.B"; Class.forName also runs the
			// class's static initializers on first load.
			return Class.forName(fRemoteExtensionClass.trim());
		}
		catch (Throwable t) {
			logger.warn("Remote extension class not loaded: " + fRemoteExtensionClass);
			return null;
		}
	}
}
