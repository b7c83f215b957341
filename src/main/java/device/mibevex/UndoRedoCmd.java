/*
 * Command that finds a MibeVexDevice by id and calls redo or undo on it, as chosen by the flag
 * fixed at construction; any other id or device type is ignored.
 */
package device.mibevex;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IDevice;

public class UndoRedoCmd implements ICommand {
	private String deviceId;
	private boolean isRedo;
	public UndoRedoCmd(String deviceId, boolean isRedo) {
		this.deviceId = deviceId;
		this.isRedo = isRedo;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void execute() {
		IDevice did = AppContext.getInstance().getDevice(deviceId);
		if (did instanceof MibeVexDevice) {
			MibeVexDevice ws = (MibeVexDevice)did;
			if (isRedo)
				ws.redo();
			else
				ws.undo();
		}
	}

}
