/*
 * Holds the state of one laser channel, covering status, frequency settings, power limits and
 * readings, and runs its commands on WaveSourceBus. The setters for status, frequency range,
 * current readings, power and frequency notify the owning device with a LaserChangedEvent that
 * carries the port. Each action method marks the laser BUSY and runs the matching do-method as an
 * AppContext task. That do-method calls the bus and posts the outcome back with
 * SwingUtilities.invokeLater, so the results are applied on the Swing event thread. Frequency is
 * stored either directly or as a grid channel, depending on the frequency mode.
 */
package device.wavesource;

import javax.swing.SwingUtilities;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.ITask;

public class WaveSourceLaser {
	private static Logger logger = LoggerFactory.getLogger("laser");
	
	// Model
	@XmlElement(name="Status")
	private LaserStatus status = LaserStatus.OFFLINE;
	/**
	 * Status before the latest setStatus call; doApplySettings restores it after a successful
	 * apply.
	 */
	private LaserStatus lastStatus = LaserStatus.OFFLINE;
	
	@XmlElement(name="FrequencyMode")
	private FrequencyMode frequencyMode = FrequencyMode.GRID;
	
	@XmlElement(name="GridType")
	private int gridType = 0;
	@XmlElement(name="GridSpacing")
	private float gridSpacing = 0.05f;
	@XmlElement(name="GridStartFrequency")
	private float gridStartFrequency = 191.7f;
	@XmlElement(name="GridChannel")
	private int gridChannel = 0;
	
	@XmlElement(name="ContinousFrequency")
	private float continousFrequency = 196.1f;
	
	@XmlElement(name="CurrentPower")
	private float currentPower = 0.0f; //in dBm
	@XmlElement(name="Power")
	private float power = 9.0f; //in dBm
	@XmlElement(name="MinPower")
	private float minPower = 9.0f; //in dBm
	@XmlElement(name="MaxPower")
	private float maxPower = 13.0f; //in dBm
	
	@XmlElement(name="CurrentFrequency")
	private float currentFrequency = 0.0f; // in thz
	@XmlElement(name="MinFrequency")
	private float minFrequency = 191.7f; // in thz
	@XmlElement(name="MaxFrequency")
	private float maxFrequency = 196.1f; // in thz
	
	@XmlElement(name="Port")
	private int port = 0;
	
	private WaveSourceDevice fWaveSourceDevice;

	private WaveSourceLaser() {
	}
	
	public WaveSourceLaser(int port, WaveSourceDevice fWaveSourceDevice) {
		this.fWaveSourceDevice = fWaveSourceDevice;
		this.port = port;
	}
	
	private void fireChangeEvent() {
		// A laser built through the no-argument constructor has no owning device, so its changes
		// send no events.
		if (fWaveSourceDevice != null) {
			fWaveSourceDevice.fireEvent(new LaserChangedEvent(port));
		}
	}
	
	@XmlTransient
	public LaserStatus getStatus() {
		return status;
	}
	
	public void setStatus(LaserStatus status) {
		// The previous status is saved before being overwritten, so the log line and
		// doApplySettings can refer to it.
		this.lastStatus = this.status;
		this.status = status;
		logger.info("Status change:" + lastStatus + "->" +  this.status);
		fireChangeEvent();
	}
	
	@XmlTransient
	public float getMinFrequency() {
		return minFrequency;
	}

	public void setMinFrequency(float minFrequency) {
		this.minFrequency = minFrequency;
		// Moving the minimum also moves the grid origin, so after this call grid channel 0 maps to
		// the new minimum frequency.
		this.gridStartFrequency = minFrequency;
		fireChangeEvent();
	}
	
	@XmlTransient
	public float getMaxFrequency() {
		return maxFrequency;
	}

	public void setMaxFrequency(float maxFrequency) {
		this.maxFrequency = maxFrequency;
		fireChangeEvent();
	}
	
	@XmlTransient
	public FrequencyMode getFrequencyMode() {
		return frequencyMode;
	}

	/**
	 * This setter and the grid and continuous-frequency setters below fire no change event.
	 */
	public void setFrequencyMode(FrequencyMode frequencyMode) {
		this.frequencyMode = frequencyMode;
	}

	@XmlTransient
	public int getGridType() {
		return gridType;
	}

	public void setGridType(int gridType) {
		this.gridType = gridType;
	}

	@XmlTransient
	public float getGridSpacing() {
		return gridSpacing;
	}

	public void setGridSpacing(float gridSpacing) {
		this.gridSpacing = gridSpacing;
	}

	@XmlTransient
	public int getGridChannel() {
		return gridChannel;
	}

	public void setGridChannel(int gridChannel) {
		this.gridChannel = gridChannel;
	}
	
	@XmlTransient
	public float getContinousFrequency() {
		return continousFrequency;
	}

	public void setContinousFrequency(float continousFrequency) {
		this.continousFrequency = continousFrequency;
	}
	
	@XmlTransient
	public float getCurrentFrequency() {
		return currentFrequency;
	}

	public void setCurrentFrequency(float currentFrequency) {
		this.currentFrequency = currentFrequency;
		fireChangeEvent();
	}

	@XmlTransient
	public float getMaxPower() {
		return maxPower;
	}
	
	@XmlTransient
	public float getMinPower() {
		return minPower;
	}

	@XmlTransient
	public float getPower() {
		return power;
	}
	
	public void setPower(float power) {
		this.power = power;
		fireChangeEvent();
	}

	@XmlTransient
	public float getCurrentPower() {
		return currentPower;
	}

	public void setCurrentPower(float currentPower) {
		this.currentPower = currentPower;
		fireChangeEvent();
	}
	
	@XmlTransient
	public float getFrequency() {
		float f = minFrequency;
		if (frequencyMode == FrequencyMode.CONTINUOUS) {
			f = continousFrequency;
		}
		else {
			// Grid frequency is start plus spacing times channel; with the defaults and channel 2
			// this is 191.7 + 0.05 × 2 = 191.8 THz.
			f = gridSpacing * gridChannel + gridStartFrequency;
		}
		return f;
	}

	public void setFrequency(float freq) {
		if (frequencyMode == FrequencyMode.CONTINUOUS) {
			continousFrequency = freq;
		}
		else {
			// Inverse of getFrequency: the offset from the grid start is divided by the spacing
			// and truncated to an int. The added 0.001 keeps float error from losing a channel, so
			// 191.8 with start 191.7 and spacing 0.05 gives a quotient just below 2, which becomes
			// 2. Frequencies between grid points round down.
			gridChannel = (int) ((freq - gridStartFrequency) / gridSpacing + 0.001);
		}
		fireChangeEvent();
	}

	
	// Actions
	public void initLaser() {
		// BUSY is set on the calling thread before queueing, so listeners see the laser busy until
		// the task posts its result.
		setStatus(LaserStatus.BUSY);
		AppContext.getInstance().runTask(new ITask() {
			@Override
			public void run() {
				doInitLaser();
			}
		});
	}

	public void enableLaser(boolean isEnable) {
		setStatus(LaserStatus.BUSY);
		AppContext.getInstance().runTask(new ITask() {
			@Override
			public void run() {
				doEnableLaser(isEnable);
			}
		});
	}

	public void applySetting(float frequency, float power) {
		setStatus(LaserStatus.BUSY);
		AppContext.getInstance().runTask(new ITask() {
			@Override
			public void run() {
				doApplySettings(frequency, power);
			}
		});
	}
	
	/**
	 * BUSY is applied at once on the calling thread and the requested status later on the Swing
	 * event thread; the do-methods use this from their catch blocks to report ERROR.
	 */
	public void asyncSetStatus(final LaserStatus status) {
		setStatus(LaserStatus.BUSY);
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				setStatus(status);
			}
		});
	}
	
	// --- Async ----
	public void doInitLaser() {
		logger.info("Init Laser" + port);
		try {
			final float _range[] = new float[2];
			int _rc = WaveSourceBus.getInstance().init(port);
			if (_rc == WaveSourceBus.WS_SUCCESS) {
				// The range is read only if init succeeded, so _rc holds the code of whichever
				// call failed first.
				_rc = WaveSourceBus.getInstance().getFrequencyRange(port, _range);
			}
			// A final copy is needed because the Runnable captures it.
			final int _rc1 = _rc;
			SwingUtilities.invokeLater(new Runnable() {			
				@Override
				public void run() {
					if (_rc1 == WaveSourceBus.WS_SUCCESS) {
						setMinFrequency(_range[0]);
						setMaxFrequency(_range[1]);
						// A successfully initialised laser ends up DISABLED, not ENABLED.
						setStatus(LaserStatus.DISABLED);
					}
					else {
						setStatus(LaserStatus.ERROR);
					}
				}
			});
		} catch (Exception e) {
			// This catch covers only failures before or during posting; anything thrown inside the
			// posted Runnable happens later on the event thread.
			logger.error("Init laser failed", e);
			asyncSetStatus(LaserStatus.ERROR);
		}
	}
	
	public void doEnableLaser(boolean isEnable) {
		logger.info("Enabling Laser " + port);
		try {
			final int _rc = WaveSourceBus.getInstance().enableLaser(port, isEnable);
			SwingUtilities.invokeLater(new Runnable() {			
				@Override
				public void run() {
					if (_rc == WaveSourceBus.WS_SUCCESS) {
						if (!isEnable) {
							setStatus(LaserStatus.DISABLED);
						}
						else if (isEnable) {
							setStatus(LaserStatus.ENABLED);
						}
					}
					else {
						setStatus(LaserStatus.ERROR);
					}
				}
			});
		} catch (Throwable e) {
			logger.error("Enable laser failed", e);
			asyncSetStatus(LaserStatus.ERROR);
		}
	}
	
	public void doApplySettings(float frequency, float power) {
		
		logger.info("Apply setting Laser" + port + ":" + frequency + "THz, " + power + "dBm");
		int _rc = WaveSourceBus.WS_ERROR;
		try {
			_rc = WaveSourceBus.getInstance().setLaserFrequency(port, frequency);
			if (_rc == WaveSourceBus.WS_SUCCESS) {
				// Power is sent only if the frequency was accepted.
				_rc = WaveSourceBus.getInstance().setLaserPower(port, power);
			}
			final int _rc1 = _rc;
			SwingUtilities.invokeLater(new Runnable() {			
				@Override
				public void run() {
					if (_rc1 == WaveSourceBus.WS_SUCCESS) {
						setCurrentFrequency(frequency);
						setCurrentPower(power);
						// setCurrentFrequency and setCurrentPower do not touch lastStatus, so this
						// restores the status held before applySetting set BUSY, for example
						// ENABLED to BUSY and back to ENABLED.
						setStatus(lastStatus);
					}
					else {
						setStatus(LaserStatus.ERROR);
					}
				}
			});
		} catch (Exception e) {
			logger.error("Set laser failed", e);
			asyncSetStatus(LaserStatus.ERROR);
		}
	}
}
