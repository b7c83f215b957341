/*
 * Models one wave-source unit that holds a list of lasers and passes their change events on to
 * registered listeners. The public constructor creates four lasers, gives each a back-reference to
 * the device, then starts initialisation. Lasers call fireEvent on the device when their
 * observable state changes, and the registry dispatches those events. Bulk operations set any
 * status on the caller's thread and hand the slow per-laser work to an AppContext task, which
 * handles the lasers one after another.
 */
package device.wavesource;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;
import wavemanager.ITask;

public class WaveSourceDevice implements IDevice, IEventSource {
	private static Logger logger = LoggerFactory.getLogger("wsrc");
	
	// Used by XML binding
	private WaveSourceDevice() {
	}
	
	// Configuration
	@XmlElement(name="DeviceId")
	private String fDeviceId;
	
	@XmlElement(name="LaserCount")
	private int fLaserCount;
	@XmlElement(name="Laser")
	private ArrayList<WaveSourceLaser> fLasers = new ArrayList<WaveSourceLaser>();
	
	protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();

	/**
	 * Each laser's list index is also the port it is created with.
	 */
	public WaveSourceDevice(String deviceId) {
		fDeviceId = deviceId;
		
		fLaserCount = 4;
		for (int i = 0; i < fLaserCount; i++) {
			fLasers.add(new WaveSourceLaser(i, this));
		}
		
		// Initialisation begins as soon as the device exists, so a new device's lasers start out
		// BUSY.
		initAllLasers();
	}

	public int getLaserCount() {
		return fLaserCount;
	}
	
	public boolean isAnyLaserBusy() {
		boolean busy = false;
		for (int i = 0; i < getLaserCount(); i++) {
			if (getLaser(i).getStatus() == LaserStatus.BUSY) {
				busy = true;
				break;
			}
		}
		return busy;
	}

	
	/**
	 * All lasers are marked BUSY before the task is queued, so isAnyLaserBusy reports true at
	 * once; the task then initialises the lasers in port order.
	 */
	public void initAllLasers() {
		for (int i = 0; i < getLaserCount(); i++) {
			getLaser(i).setStatus(LaserStatus.BUSY);
		}
		AppContext.getInstance().runTask(new ITask() {			
			@Override
			public void run() {
				logger.info("Init All Lasers");
				for (int i = 0; i < getLaserCount(); i++) {
					getLaser(i).doInitLaser();
				}
			}
		});
	}
	
	/**
	 * Unlike initAllLasers, no status is set beforehand; each laser's status changes only when
	 * doEnableLaser posts its result.
	 */
	public void enableAllLasers(boolean _isEnable) {
		AppContext.getInstance().runTask(new ITask() {
			@Override
			public void run() {
				logger.info("Enable All Lasers");
				for (int i = 0; i < getLaserCount(); i++) {
					getLaser(i).doEnableLaser(_isEnable);
				}
				
			}
		});
	}
	
	@Override
	public String getId() {
		return fDeviceId;
	}
	
	/**
	 * Returns null for an index at or past the list size; a negative index throws from
	 * ArrayList.get.
	 */
	public WaveSourceLaser getLaser(int i) {
		return i < fLasers.size() ? fLasers.get(i) : null;
	}
	
	// IEventSource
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
