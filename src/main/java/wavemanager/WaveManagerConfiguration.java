package wavemanager;

import java.io.File;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Konfiguration des WaveManagers.
 */
@XmlRootElement(name="WaveManagerConfiguration")
public class WaveManagerConfiguration {
	/**
	 * Created lazily without synchronization, so first callers on different threads may each get
	 * their own instance.
	 */
	private static WaveManagerConfiguration instance = null;

	// Arbeitsverzeichnis für WaveManager.
	@XmlElement(name="WorkspaceDir")
	private String workspaceDir;
	
	/**
	 * Erhält die Instanz der WaveManager-Konfiguration.
	 * 
	 * @return Die WaveManager-Konfiguration.
	 */
	public static WaveManagerConfiguration getInstance()
	{
		if( instance == null )
			instance = loadConfiguration();
		return instance;
	}
	
	/** Lädt eine neue Instanz der WaveManager-Konfiguration.
	 * 
	 * @return Die WaveManager-Konfiguration.
	 */
	private static WaveManagerConfiguration loadConfiguration()
	{
		// Only a fresh instance is created here. Nothing is read from disk.
		WaveManagerConfiguration conf = new WaveManagerConfiguration();
		
		return conf;
	}
	
	/** Gibt das Arbeitsverzeichnis für WaveManager zurück.
	 * 
	 * @return Das Arbeitsverzeichnis für WaveManager.
	 */
	public String getWorkSpaceDir()
	{
		if( workspaceDir == null )
			// Fall: Arbeitsverzeichnis nicht gesetzt -> aktuelles Verzeichnis verwenden.
			workspaceDir = ".";
		return workspaceDir;
	}
	
	/** Gibt das Konfigurationsverzeichnis für WaveManager zurück.
	 * 
	 * @return Das Konfigurationsverzeichnis für WaveManager.
	 */
	public String getConfigurationDir()
	{
		// With no workspace set, this gives "./config" on Unix-like systems.
		return getWorkSpaceDir() + File.separator + "config";
	}
}
