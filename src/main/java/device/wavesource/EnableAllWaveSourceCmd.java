/*
 * Command that enables or disables every laser of the wave source device shown in the main
 * window's center view. It does nothing when that view is not a WaveSourceView or when the device
 * lookup returns null.
 */
package device.wavesource;

import device.wavesource.ui.WaveSourceView;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IView;
import wavemanager.ui.MainWindow;

public class EnableAllWaveSourceCmd implements ICommand
{
	private boolean isEnable = false;
	
	public EnableAllWaveSourceCmd( final boolean _isEnable) {
		isEnable = _isEnable;
	}
	
	@Override
	public void execute() {
		IView view = AppContext.getInstance().getMainWinow().getActiveView(MainWindow.CENTER);
		if( view instanceof WaveSourceView) {
			String deviceId = ((WaveSourceView)view).getDeviceId();
			WaveSourceDevice waveSourceDevice = (WaveSourceDevice)AppContext.getInstance().getDevice(deviceId);
			if( waveSourceDevice != null){
				waveSourceDevice.enableAllLasers( isEnable);
			}
		}
	}
}
