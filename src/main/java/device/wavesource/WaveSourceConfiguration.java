/*
 * Holds wave source settings that JAXB reads from and writes to an XML file in the application's
 * configuration directory. getInstance loads the file once. If loading yields nothing, it creates
 * a default instance and writes it back, so a missing or unreadable file is replaced by defaults
 * on first use.
 */
package device.wavesource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import wavemanager.WaveManagerConfiguration;

/**
 * The XML root element name must match the saved file for unmarshalling to work.
 */
@XmlRootElement(name = "WaveSourceConfiguration")     
public class WaveSourceConfiguration 
{
	/**
	 * File name joined to the configuration directory for both load and save.
	 */
	public static String CONFIG_FILE_NAME = "wavesourceconfig.xml";
	
	private static WaveSourceConfiguration g_instance = null;
	
	/**
	 * Later calls return the cached instance without touching the file.
	 */
	public static WaveSourceConfiguration getInstance()
	{
		if (g_instance == null) {
			g_instance = loadConfiguration();
			if (g_instance == null) {
				g_instance = new WaveSourceConfiguration();
				saveConfiguration(g_instance);
			}
		}
		return g_instance;
	}

	/**
	 * Any failure, such as a missing file or bad XML, is printed and gives null, which makes
	 * getInstance create and save defaults.
	 */
	private static WaveSourceConfiguration loadConfiguration() {

		WaveSourceConfiguration config = null;
		
		try {
			File file = new File( WaveManagerConfiguration.getInstance().getConfigurationDir() + File.separator + CONFIG_FILE_NAME);
			JAXBContext context = JAXBContext.newInstance(WaveSourceConfiguration.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			try (InputStream in = new FileInputStream(file)) {
				XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
				// Unmarshals through the restricted stream reader rather than from the file
				// directly.
				config = (WaveSourceConfiguration) unmarshaller.unmarshal(reader);
				reader.close();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}

		return config;
	}

	/**
	 * Overwrites the configuration file; a null config is ignored and failures are only printed.
	 */
	private static void saveConfiguration( final WaveSourceConfiguration _config) {

		if (_config == null) {
			return;
		}
		
		try {
			File file = new File(WaveManagerConfiguration.getInstance().getConfigurationDir() + File.separator + CONFIG_FILE_NAME);
			JAXBContext context = JAXBContext.newInstance(WaveSourceConfiguration.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.marshal(_config, file);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Private so instances come only from getInstance or JAXB, which can use a private no-argument
	 * constructor.
	 */
	private WaveSourceConfiguration() {
	}
}
