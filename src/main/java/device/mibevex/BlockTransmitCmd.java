/*
 * Command that resolves a device id through the application context and, for a MibeVexDevice,
 * either blocks all or transmits all, chosen by the flag given at construction.
 */
package device.mibevex;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IDevice;

public class BlockTransmitCmd implements ICommand {
	private String deviceId;
	private boolean isBlock;
	public BlockTransmitCmd(String deviceId, boolean isBlock) {
		this.deviceId = deviceId;
		this.isBlock = isBlock;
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
			// isBlock has no setter, so each instance only ever does one of the two.
			if (isBlock)
				ws.blockAll();
			else
				ws.transmitAll();
		}
	}
}
