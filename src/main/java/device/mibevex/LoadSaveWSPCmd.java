/*
 * Command that, for a MibeVexDevice found by id, asks the user for a file and then either loads
 * state from it or saves state or models to it, depending on the two flags.
 */
package device.mibevex;

import device.mibevex.ui.MibeVexFileDialog;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IDevice;

public class LoadSaveWSPCmd implements ICommand {
	private String deviceId;
	private boolean isLoad;
	private boolean isModel;
	public LoadSaveWSPCmd(String deviceId, boolean isModel, boolean isLoad) {
		this.deviceId = deviceId;
		this.isLoad = isLoad;
		this.isModel =isModel;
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
			String file = null;
			if (isLoad) {
				// Cancelling the dialog gives a null path and returns without touching the device.
				file = MibeVexFileDialog.showLoadState();
				if (file == null) return;
				if (file != null)
					ws.loadState(file);

			}
			else {
				// isModel matters only when saving: it selects the dialog variant and whether
				// saveModels or saveState runs.
				file = MibeVexFileDialog.showSaveState(isModel);
				if (file == null) return;
				if (file != null) {
					if (isModel)
						ws.saveModels(file);
					else
						ws.saveState(file);
				}
			}
		}
	}
}
