/*
 * Connects wave-source devices to the application: on construction it subscribes to two AppContext
 * event ids and creates the module's menu provider. Incoming events are dispatched by id, and
 * "start" registers a simulated device together with a view under the same id.
 */
package device.wavesource;

import device.wavesource.ui.WaveSourceMenu;
import device.wavesource.ui.WaveSourceView;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IModule;

public class WaveSourceModule implements IModule, IEventListener {
	public static final String TOPIC_WAVESOURCEMODEL = "wsrc_model";
	
	protected AppContext fAppContext;
	protected WaveSourceMenu fMenuProvider;
	
	public WaveSourceModule() {
		fAppContext = AppContext.getInstance(); 
		fAppContext.registerEvent("1sec", this);
		fAppContext.registerEvent("sys", this);
		
		fMenuProvider = new WaveSourceMenu(this);
	}
	
	@Override
	public void onEvent(IEvent event) {
		// Only the ids "1s" and "start" are acted on; any other id is ignored.
		if (event.getId().equals("1s")) {
			doEnumerate();
		}
		else
		if (event.getId().equals("start")) {
			addSimulatedWaveSource();
		}
	}
	
	private void addWaveSourceDevice(String deviceId) {
		// Does nothing if the id is already registered, so a device and its view are added at most
		// once per id.
		if (fAppContext.getDevice(deviceId) == null) {
    		// Add Device
    		WaveSourceDevice device = new WaveSourceDevice(deviceId);
    		fAppContext.addDevice(deviceId, device);
    		
    		// Add View
    		WaveSourceView view = new WaveSourceView(deviceId);
    		fAppContext.addView(deviceId, view);
		}
	}
	
	public void addSimulatedWaveSource() {
		// Find available devid
		for (int i = 0; i < 10; i++) {
			String deviceId = "simwvsrc" + i;
			if (fAppContext.getDevice(deviceId) == null) {
				addWaveSourceDevice(deviceId);
				break;
			}
		}
	}
	
	public void doEnumerate() {
	}
}
