/*
 * Drives lasers by running one external Python script per command and reading the reply between
 * RESULT tags. Each public method turns a zero-based laser number into the script's one-based
 * number and builds a short command string. Success means the reply is non-empty, or contains OK
 * for init. Getting the status, resetting and the channel form of setLaserFrequency return success
 * without running the script.
 */
package device.wavesource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PythonWaveSourceBus extends WaveSourceBus
{
	/** Logger for this class */
	private static Logger logger = LoggerFactory.getLogger("wsrcbus");

	/** Possible locations for python.exe */
	private static final String[] g_possiblePythonLocations =
	{
		"\\Python26\\python.exe",
		"\\Program Files\\Python26\\python.exe",
		"\\Python27\\python.exe",
		"\\Program Files\\Python27\\python.exe"
	};
	/**
	 * Shared by all instances and searched for only while it is still null.
	 */
	private static String g_pythonpath = null;
	
	/**
	 * Returns the trimmed reply between RESULT tags, or an empty string when Python is not found,
	 * the tags are missing or anything throws.
	 */
	private String invokePython( String _command)
	{
		logger.debug("+invokePython: " + _command);
		String retval = "";
		StringBuilder sb = new StringBuilder();

		try
		{
			// Check if we have located python
			if(g_pythonpath == null)
			{
				// Search the possible paths for python.exe
				for(String path : g_possiblePythonLocations)
				{
					File file = new File(path);
					if(file.exists())
					{
						// The loop does not stop at a match, so the last existing location in the
						// list is the one kept.
						g_pythonpath = path;
						logger.info("python.exe located:" + g_pythonpath);
					}
				}
			}

			// Found python.exe then run syntune script
			if(g_pythonpath != null)
			{
				String s;
				// The script path is relative, so it resolves against the working directory, and
				// the whole command goes as one argument.
				ProcessBuilder pb = new ProcessBuilder(g_pythonpath, "python\\Syntune_ITLA.py", _command);
				// With stderr merged into stdout, one reader drains both streams and the child
				// cannot block on a full pipe.
				pb.redirectErrorStream(true);
				Process process = pb.start();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()), 4096))
				{
					do
					{
						s = br.readLine();
						if (s != null)
						{
							sb.append(s);
							sb.append("\n");
						} else break;
					} while (true);
				}
				// Waits only after the output has been read to its end.
				process.waitFor();
				logger.debug(sb.toString());

				// Parse between result tags
				String result = sb.toString();
				int start = result.indexOf("<RESULT>");
				int end = result.indexOf("</RESULT>");
				// One character after the opening tag and one before the closing tag are dropped
				// before trimming. For example, "<RESULT>\nOK\n</RESULT>" yields "OK".
				if (start > 0 && end > 0) retval = result.substring(start + "<RESULT>".length() + 1, end - 1).trim();
				else retval = "";
			}
			else
			{
				logger.info("python.exe not found");
			}

			logger.info("result=" + retval);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}

		logger.debug("-invokePython");
		return retval;
	}

	@Override
	public int init( int _lsrNumber)
	{
		int retval = WS_ERROR;
	
		// Laser 0 sends "ALM 1", and init succeeds only when the reply contains OK.
		if(invokePython("ALM " + (_lsrNumber + 1)).contains("OK"))
		{
			retval = WS_SUCCESS;
		}
		
		return retval;
	}

	@Override
	public int getLaserStatus( int _lsrNumber)
	{
		return WS_SUCCESS;
	}

	@Override
	public int enableLaser( int _lsrNumber, boolean _enable)
	{
		int retval = WS_ERROR;
	
		// When enabling, clear any pending alarms first
		String response = invokePython("ALM " + (_lsrNumber + 1));
		// An empty alarm reply fails the call at once. When enabling, the ClrAlm reply replaces
		// it, so an empty clear reply fails the call too.
		if(response.length() > 0 && _enable)
		{
			response = invokePython("ClrAlm " + (_lsrNumber + 1));
		}

		// Proceed with enabling/disabling through SLO and DIS
		if(response.length() > 0)
		{
			// SLO enables and DIS disables; either one succeeds on any non-empty reply.
			if(invokePython( (_enable ? "SLO " : "DIS ") + (_lsrNumber + 1)).length() > 0)
			{
				retval = WS_SUCCESS;
			}
		}
		
		return retval;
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
		// Fixed limits for every laser; the array must hold at least two elements.
		_range[0] = 191.70f;
		_range[1] = 197.10f;
		
		return WS_SUCCESS;
	}

	@Override
	public int setLaserFrequency( int _lsrNumber, float _frequency)
	{
		int retval = WS_ERROR;
	
		// The frequency uses float string form, so laser 0 at 193.1f sends "SLF 1 193.1".
		if(invokePython("SLF " + (_lsrNumber + 1) + " " + _frequency).length() > 0)
		{
			retval = WS_SUCCESS;
		}
		return retval;
	}

	@Override
	public int setLaserPower( int _lsrNumber, float _power)

	{
		int retval = WS_ERROR;
		
		if(invokePython("SLP " + (_lsrNumber + 1) + " " + _power).length() > 0)
		{
			retval = WS_SUCCESS;
		}
		
		return retval;
	}

	@Override
	public int sendRawCommand(String _command, String[] _response)
	{
		int retval = WS_ERROR;
		
		// The raw reply is stored even when empty; the array needs at least one element.
		_response[0] = invokePython("NAT " + _command);
		if(_response[0].length() > 0)
		{
			retval = WS_SUCCESS;
		}
		
		return retval;
	}
}
