/*
 * Event with id "addremote" that hands a started RemoteMibeVexDriver to listeners; getSNO queries
 * the driver on every call instead of caching.
 */
package device.mibevex;

import wavemanager.IEvent;

public class ConnectRemoteMibeVexEvent implements IEvent {
	
	private RemoteMibeVexDriver fRemoteDriver;
	
	public ConnectRemoteMibeVexEvent(RemoteMibeVexDriver driver) {
		fRemoteDriver = driver;
	}

	@Override
	public String getId() {
		return "addremote";
	}
	
	public RemoteMibeVexDriver getRemoteDriver() {
		return fRemoteDriver;
	}
	
	public String getSNO() throws MibeVexException {
		return fRemoteDriver.getSNO();
	}
}
