/*
 * Event identified only by its id "cfgchg", carrying no data.
 */
package device.mibevex;

import wavemanager.IEvent;

public class MibeVexConfigChangedEvent implements IEvent {

	@Override
	public String getId() {
		return "cfgchg";
	}

}
