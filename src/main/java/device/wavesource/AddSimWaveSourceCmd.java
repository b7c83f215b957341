/*
 * Command that adds a simulated wave source to the module given at construction, each time it
 * runs.
 */
package device.wavesource;

import wavemanager.ICommand;

public class AddSimWaveSourceCmd implements ICommand
{
	private WaveSourceModule fWaveSourceModule;
	
	public AddSimWaveSourceCmd( final WaveSourceModule _waveSourceModule) {
		fWaveSourceModule = _waveSourceModule;
	}
	
	@Override
	public void execute() {
		fWaveSourceModule.addSimulatedWaveSource();
	}
}
