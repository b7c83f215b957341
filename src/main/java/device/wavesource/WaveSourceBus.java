/*
 * Abstract per-laser command set. Each call returns WS_SUCCESS or WS_ERROR, and a single instance
 * is chosen lazily and shared by every caller of getInstance.
 */
package device.wavesource;

public abstract class WaveSourceBus
{
	/**
	 * Status codes returned by every bus method.
	 */
	public static final int WS_SUCCESS = 0;
	public static final int WS_ERROR = -1;
	
	/**
	 * Set on the first getInstance call and reused afterwards.
	 */
	private static WaveSourceBus g_instance = null;
	
	public static WaveSourceBus getInstance()
	{
		if (g_instance == null) {
			// the ITLA script runs only on Windows, elsewhere the lasers are simulated
			g_instance = System.getProperty("os.name").toLowerCase().startsWith("windows") ? new PythonWaveSourceBus() : new SimWaveSourceBus();
		}
		return g_instance;
	}

	/**
	 * The Python bus sends _lsrNumber + 1 to its script, so laser numbers here start at zero.
	 */
	public abstract int init( int _lsrNumber);
	
	/**
	 * Fills _range[0] with the low limit and _range[1] with the high limit.
	 */
	public abstract int getFrequencyRange( int _lsrNumber, float[] _range);
	
	public abstract int getLaserStatus( int _lsrNumber);
	
	public abstract int setLaserFrequency( int _lsrNumber, float _frequency);

	public abstract int setLaserFrequency( int _lsrNumber, int _channel, float _frequency, int _wavelength);
	
	public abstract int setLaserPower( int _lsrNumber, float _power);
	
	public abstract int enableLaser( int _lsrNumber, boolean _enable);
	
	public abstract int resetLaser( int _lsrNumber);
	
	/**
	 * Puts the reply in _response[0].
	 */
	public abstract int sendRawCommand(String _command, String[] _response);
}
