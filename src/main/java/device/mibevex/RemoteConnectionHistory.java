/*
 * Keeps a most-recent-first list of remote connect strings as a lazily created singleton, stored
 * with JAXB as XML in the application data directory. getHistory reads the file once; a missing or
 * unreadable file yields an empty history. addConnection puts a new string at the front, trims the
 * list to five and rewrites the file, while a string already present is left in its place.
 */
package device.mibevex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @class RemoteConnectionHistory
 * @description A list of remote connection history settings
 */

@XmlRootElement(name="ConnHistory")
public class RemoteConnectionHistory { 
	private static final String historyFileName = "MibeVexConnHistory.xml";
	/**
	 * Instance shared by all callers, created once under getHistory's class lock.
	 */
	private static RemoteConnectionHistory		g_history = null;
	@XmlElementWrapper(name="list")
	@XmlElement(name="connection")
	protected List<String> ConnectionList = new ArrayList<String>();
		
	public static synchronized RemoteConnectionHistory getHistory() {
		if (g_history == null) {
			RemoteConnectionHistory  history = null;
			try {
				JAXBContext jc = JAXBContext.newInstance(RemoteConnectionHistory.class);
				Unmarshaller um = jc.createUnmarshaller();
				history = (RemoteConnectionHistory)um.unmarshal(new File(MibeVexConfiguration.getInstance().getApplicationDataDirectory() +File.separator + RemoteConnectionHistory.historyFileName));
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			g_history = history;
		}
		if (g_history ==null) g_history = new RemoteConnectionHistory();
		return g_history;
	}
	// Private to prevent create instance directly
	private RemoteConnectionHistory() {
	}
	/**
	 * Returns the live list, so edits made through it are written only when a later addConnection
	 * saves the file.
	 */
	public List<String> getList() {
		if (ConnectionList == null)
			ConnectionList = new ArrayList<String>();
		return ConnectionList;
	}
	
	/**
	 * Save failures are only printed; the in-memory list keeps its changes either way.
	 */
	private void saveHistory() {
		try {
        	JAXBContext jc = JAXBContext.newInstance(RemoteConnectionHistory.class);
            Marshaller um = jc.createMarshaller();
            um.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            File file = new File(MibeVexConfiguration.getInstance().getApplicationDataDirectory()+File.separator + historyFileName);
            um.marshal(this, file);
        }
        catch (Throwable e) {
        	e.printStackTrace();
        }
	}
	
	public void addConnection(String str)
	{
		if (ConnectionList == null)
			ConnectionList = new ArrayList<String>();
		// Example: with [a,b,c,d,e], adding f gives [f,a,b,c,d,e] and the loop drops e, leaving
		// five entries.
		if (!ConnectionList.contains(str)) {
			ConnectionList.add(0, str);
			while (ConnectionList.size() >= 6)
				ConnectionList.remove(ConnectionList.size() -1);
			saveHistory();
		}
	}
}
