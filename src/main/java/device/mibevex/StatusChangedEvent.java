/*
 * Event with id "statuschanged" carrying a status transition, old and new, plus a separate
 * connection status; old and new can be replaced after creation, but the connection status cannot.
 */
package device.mibevex;

import wavemanager.IEvent;

public class StatusChangedEvent implements IEvent {
	/**
	 * Public so listeners can compare against the id without holding an instance.
	 */
	public static final String EVENTID = "statuschanged";
	private MibeVexStatus newstatus;
	private MibeVexStatus oldstatus;
	private MibeVexStatus connectionstatus;
	public StatusChangedEvent(MibeVexStatus newstatus, MibeVexStatus oldstatus, MibeVexStatus connectionstatus) {
		this.newstatus = newstatus;
		this.oldstatus = oldstatus;
		this.connectionstatus =connectionstatus;
	}
	public MibeVexStatus getNewstatus() {
		return newstatus;
	}
	public void setNewstatus(MibeVexStatus newstatus) {
		this.newstatus = newstatus;
	}
	public MibeVexStatus getOldstatus() {
		return oldstatus;
	}
	public void setOldstatus(MibeVexStatus oldstatus) {
		this.oldstatus = oldstatus;
	}
	public MibeVexStatus getConnectionstatus() {
		return connectionstatus;
	}

	public String getId() {
		return EVENTID;
	}

}
