/*
 * Stands in for laser hardware. Every call returns WS_SUCCESS, and init, enableLaser, the
 * two-argument setLaserFrequency and setLaserPower first sleep one second to imitate slow
 * hardware.
 */
package device.wavesource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimWaveSourceBus extends WaveSourceBus
{
	/** Logger for this class */
	private static Logger logger = LoggerFactory.getLogger("wsrcbus");

	/**
	 * Sleeps for the given milliseconds; an interrupt ends the wait early and is ignored.
	 */
	private void delay( final int mills)
	{
		try {
			Thread.sleep( mills );
		}catch (Exception _e) {}
	}
	
	@Override
	public int init( int _lsrNumber)
	{
		delay(1000);
		logger.info("init wavesource bus");
		return WS_SUCCESS;
	}

	@Override
	public int getLaserStatus( int _lsrNumber)
	{
		return WS_SUCCESS;
	}

	@Override
	public int enableLaser( int _lsrNumber, boolean _enable)
	{
		delay(1000);
		return WS_SUCCESS;
	}

	@Override
	public int resetLaser( int _lsrNumber)
	{
		return WS_SUCCESS;
	}
	
	@Override
	public int setLaserFrequency( int _lsrNumber, int _channel, float _frequency, int _wavelength)
	{
		return WS_SUCCESS;
	}
	
	@Override
	public int getFrequencyRange( int _lsrNumber, float[] _range)
	{
		// Same fixed limits as the Python bus.
		_range[0] = 191.70f;
		_range[1] = 197.10f;
		
		return WS_SUCCESS;
	}

	@Override
	public int setLaserFrequency( int _lsrNumber, float _frequency)
	{
		delay(1000);
		return WS_SUCCESS;
	}

	@Override
	public int setLaserPower( int _lsrNumber, float _power)
	{
		delay(1000);
		return WS_SUCCESS;
	}

	@Override
	public int sendRawCommand(String _command, String[] _response)
	{
		// Leaves _response untouched.
		return WS_SUCCESS;
	}
}
