/*
 * Command that looks up a device by id in the application context and, when it is a MibeVexDevice,
 * hands the stored filter to the device's asynchronous filter load.
 */
package device.mibevex;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IDevice;

public class ApplyFilterCmd implements ICommand {
	private String deviceId;
	private IFilter selectedFilter;

	public ApplyFilterCmd(String deviceId, IFilter selectedFilter) {
		this.deviceId = deviceId;
		this.selectedFilter = selectedFilter;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public IFilter getSelectedFilter() {
		return selectedFilter;
	}

	public void setSelectedFilter(IFilter selectedFilter) {
		this.selectedFilter = selectedFilter;
	}

	public void execute() {
		// An unknown id or a device of another type makes execute do nothing; the filter is passed
		// exactly as held, even when null.
		IDevice did = AppContext.getInstance().getDevice(deviceId);
		if (did instanceof MibeVexDevice) {
			MibeVexDevice ws = (MibeVexDevice)did;
			ws.asyncLoadFilter(selectedFilter);
		}
	}
}
