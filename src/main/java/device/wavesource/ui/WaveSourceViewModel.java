/*
 * Wraps one device, found by id through the application context, so a UI can read and change its
 * lasers by index without holding the device. The device is looked up lazily and cached; on the
 * first successful lookup this model subscribes to its events and re-fires every event unchanged
 * to its own listeners. Each laser accessor resolves the laser through getLaser. When the device
 * or laser is absent it returns a neutral value (0.0, a 0.001 step, OFFLINE), so callers can poll
 * before the device exists. Calls that change a laser are dropped while any laser on the device
 * reports busy.
 */
package device.wavesource.ui;

import device.wavesource.FrequencyMode;
import device.wavesource.LaserStatus;
import device.wavesource.WaveSourceBus;
import device.wavesource.WaveSourceDevice;
import device.wavesource.WaveSourceLaser;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;

public class WaveSourceViewModel implements IEventListener, IEventSource {
	
	/**
	 * Listeners that receive the device events forwarded by onEvent.
	 */
	protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();

	private String fDeviceId;
	/**
	 * Stays null until the context returns a device, so every call retries the lookup until then.
	 */
	private WaveSourceDevice fDevice;
	
	WaveSourceViewModel(String deviceId) {
		fDeviceId = deviceId;
	}
	
	/**
	 * The null check means the listener is added only once, on the first successful lookup.
	 */
	private WaveSourceDevice getDevice() {
		if (fDevice == null) {
			fDevice = (WaveSourceDevice) AppContext.getInstance().getDevice(fDeviceId);
			if (fDevice != null) {
				fDevice.addEventListener(this);
			}
		}
		
		return fDevice;
	}

	/**
	 * Resolves and subscribes to the device the same way as getDevice, then asks it for the laser;
	 * returns null if either is missing.
	 */
	private WaveSourceLaser getLaser(int index) {
		WaveSourceLaser laser = null;
		
		if (fDevice == null) {
			fDevice = (WaveSourceDevice) AppContext.getInstance().getDevice(fDeviceId);
			if (fDevice != null) {
				fDevice.addEventListener(this);
			}
		}
		
		if (fDevice != null) {
			laser = fDevice.getLaser(index);
		}
		
		return laser;
	}

	/**
	 * A missing laser yields 0.0, which callers cannot tell apart from a real zero reading.
	 */
	public double getCurrentFrequency(int index) {
		WaveSourceLaser laser;
		double d = 0.0;

		laser = getLaser(index);
		if (laser != null) {
			d = laser.getCurrentFrequency();
		}
		return d;
	}
	
	public double getCurrentPower(int index) {
		WaveSourceLaser laser;
		double d = 0.0;

		laser = getLaser(index);
		if (laser != null) {
			d = laser.getCurrentPower();
		}
		return d;
	}
	
	public double getMaxFrequency(int n) {
		WaveSourceLaser laser;
		double d = 0.0;
		laser = getLaser(n);
		if (laser != null)
			d = laser.getMaxFrequency();
		return d;
	}
	
	public double getMinFrequency(int n) {
		WaveSourceLaser laser;
		double d = 0.0;
		laser = getLaser(n);
		if (laser != null)
			d = laser.getMinFrequency();
		return d;
	}
	
	public double getFrequency(int n) {
		WaveSourceLaser laser;
		double d = 0.0;
		laser = getLaser(n);
		if (laser != null)
			d = laser.getFrequency();
		return d;
	}
	
	/**
	 * The value is narrowed to float before it is passed on; nothing happens when the laser is
	 * absent.
	 */
	public void setFrequency(int n, double frequency) {
		WaveSourceLaser laser;
		laser = getLaser(n);
		if (laser != null)
			laser.setFrequency((float) frequency);
	}
	
    /**
     * CONTINUOUS mode uses a fixed 0.001 step; any other mode uses the laser's grid spacing. With
     * no laser the 0.001 default is returned.
     */
    public double getFrequencyStepSize(int n) {
    	WaveSourceLaser laser;
    	double step = 0.001;
    	laser = getLaser(n);
    	if (laser != null) {
    		if (laser.getFrequencyMode() == FrequencyMode.CONTINUOUS)
    			step = 0.001;
    		else
    			step = laser.getGridSpacing();
    	}
    	return step;
    }
	
	public double getMaxPower(int n) {
		WaveSourceLaser laser;
		double d = 0.0f;
		laser = getLaser(n);
		if (laser != null)
			d = laser.getMaxPower();
		return d;
	}
	
	public double getMinPower(int n) {
		WaveSourceLaser laser;
		double d = 0.0f;
		laser = getLaser(n);
		if (laser != null)
			d = laser.getMinPower();
		return d;
	}
	
	public double getPower(int n) {
		WaveSourceLaser laser;
		double d = 0.0f;
		laser = getLaser(n);
		if (laser != null)
			d = laser.getPower();
		return d;
	}

	public void setPower(int n, double power) {
		WaveSourceLaser laser;
		laser = getLaser(n);
		if (laser != null)
			laser.setPower((float) power);
	}

	/**
	 * OFFLINE is reported when the device or laser is missing.
	 */
	public LaserStatus getStatus(int n) {
		WaveSourceLaser laser;
		LaserStatus status = LaserStatus.OFFLINE;
		laser = getLaser(n);
		if (laser != null)
			status = laser.getStatus();
		return status;
	}
	
	public void initLaser(int n) {
		WaveSourceLaser laser;
		laser = getLaser(n);
		// getLaser returning non-null means the device is already cached, so getDevice() cannot be
		// null here.
		if (laser != null && !getDevice().isAnyLaserBusy()) {
			laser.initLaser();
		}
	}
	
	public void enableLaser(int n, boolean enable) {
		WaveSourceLaser laser;
		laser = getLaser(n);
		if (laser != null && !getDevice().isAnyLaserBusy()) {
			laser.enableLaser(enable);
		}
	}
	
	/**
	 * Frequency and power are sent together as one setting, each narrowed to float.
	 */
	public void apply(int n, double currentFrequency, double currentPower) {
		WaveSourceLaser laser;
		laser = getLaser(n);
		if (laser != null && !getDevice().isAnyLaserBusy()) {
			laser.applySetting((float)currentFrequency, (float)currentPower);
		}
	}
	
	/**
	 * rc is an out-parameter: it is preset to "No connection" and returned unchanged if the bus
	 * writes nothing into it. The bus singleton is used directly, not the device.
	 */
	public String sendNatCommand(String command) {
		String[] rc = new String[1];
		rc[0] = "No connection";
		WaveSourceBus bus = WaveSourceBus.getInstance();
		bus.sendRawCommand(command, rc);
		return rc[0];
	}

	/**
	 * A port counts as present when the device yields a laser for that index.
	 */
	public boolean isPortPresent(int i) {
		return (getLaser(i) != null);
	}
	
	public int  getLaserCount() {
		int n = 0;
		WaveSourceDevice dev = getDevice();
		if (dev != null) {
			n = dev.getLaserCount();
		}
		return n;
	}

	/**
	 * Any laser in ERROR blocks the action; otherwise it is allowed when at least one laser is not
	 * yet ENABLED. Example: ENABLED and DISABLED gives true, and all ENABLED gives false. With
	 * zero lasers both loops are skipped and false is returned.
	 */
	public boolean isEnableAllAllowed() {
		int n = getLaserCount();
		LaserStatus status;
		for (int i = 0; i < n; i++) {
			status = getStatus(i);
			if (status == LaserStatus.ERROR)
				return false;
		}
		for (int i = 0; i < n; i++) {
			status = getStatus(i);
			if (status != LaserStatus.ENABLED)
				return true;
		}
		return false;
	}

	/**
	 * Mirrors isEnableAllAllowed, with DISABLED as the target state.
	 */
	public boolean isDisableAllAllowed() {
		int n = getLaserCount();
		LaserStatus status;
		for (int i = 0; i < n; i++) {
			status = getStatus(i);
			if (status == LaserStatus.ERROR)
				return false;
		}
		for (int i = 0; i < n; i++) {
			status = getStatus(i);
			if (status != LaserStatus.DISABLED)
				return true;
		}
		return false;
	}
	
	/**
	 * This is the device-to-view bridge, because getDevice registers this model on the device.
	 */
	@Override
	public void onEvent(IEvent event) {
		// pass all events on
		fireEvent(event);
	}

	@Override
	public void addEventListener(IEventListener listener) {
		fListenerRegistry.addListener(listener);
	}
	
	@Override
	public void removeEventListener(IEventListener listener) {
		fListenerRegistry.removeListener(listener);
	}

	public void fireEvent(IEvent event) {
		fListenerRegistry.fireEvent(event);
	}
}
