/*
 * Event with no payload, identified only by the id "undoredo".
 */
package device.mibevex;

import wavemanager.IEvent;

public class UndoRedoStatusEvent implements IEvent {

	@Override
	public String getId() {
		return "undoredo";
	}

}
