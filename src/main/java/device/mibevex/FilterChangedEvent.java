/*
 * Event with no payload, identified only by the id "fltchg".
 */
package device.mibevex;

import wavemanager.IEvent;

public class FilterChangedEvent implements IEvent {
	public FilterChangedEvent() {
	}
	public String getId() {
		return "fltchg";
	}

}
