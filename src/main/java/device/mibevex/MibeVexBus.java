/*
 * Wraps the native MibeVexAPI calls for named devices in one process-wide object, turning
 * out-parameter arrays and zero-terminated byte buffers into Java values. The first getInstance
 * call initializes the API before any wrapper can be reached. Compound operations make their
 * second API call only when the first returns 0. A last-error code and message stored through
 * setLastError are preferred by getErrorCodeDescription over the API's own text for that same
 * code.
 */
package device.mibevex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import mibevex.device.MibeVexAPI;

/**
 * Java side of the MibeVex driver: maps the calls of the devices on the MibeVexAPI.
 * Answers are the API's return codes (0 success, negative an error) unless said otherwise.
 */
public class MibeVexBus
{
	/**
	 * Set only inside getInstance, under the class lock.
	 */
	private static MibeVexBus g_instance = null;

	/**
	 * This code and the message below form one pair, written together by setLastError and read
	 * together by getErrorCodeDescription.
	 */
	private static int g_lastErrorCode = 0;
	private static String g_lastErrorMessage = null;

	public static synchronized MibeVexBus getInstance()
	{
		// Under the class lock, ws_init runs once, on the first call, before the instance is
		// stored.
		if (g_instance == null) {
			MibeVexAPI.ws_init("");
			g_instance = new MibeVexBus();
		}
		return g_instance;
	}

	private MibeVexBus()
	{
	}

	/** The text of a buffer up to its first 0 byte. */
	private static String toText(byte[] buffer)
	{
		// n counts the bytes before the first 0, or the whole length if there is none; {65, 66, 0,
		// 67} decodes to "AB".
		int n = 0;
		while (n < buffer.length && buffer[n] != 0) {
			n++;
		}
		return new String(buffer, 0, n, StandardCharsets.UTF_8);
	}

	public int createMibeVex(String name, String configFile, String user, String password, int flags)
	{
		int rc = MibeVexAPI.ws_create_mibevex3(name, configFile, user, password, flags);
		// The device is opened only after it was created; the first nonzero code is returned.
		if (rc == 0) {
			rc = MibeVexAPI.ws_open_mibevex(name);
		}
		return rc;
	}

	public int deleteMibeVex(String name)
	{
		// The close result is ignored; only the delete code is returned.
		MibeVexAPI.ws_close_mibevex(name);
		return MibeVexAPI.ws_delete_mibevex(name);
	}

	public int getPortCount(String name)
	{
		int[] count = new int[1];
		// The return code is not checked; the answer is whatever the API left in the array, which
		// starts at 0.
		MibeVexAPI.ws_get_portcount(name, count);
		return count[0];
	}

	public float getStartFrequency(String name)
	{
		float[] min = new float[1];
		// Only the lower end is kept; the array for the upper end is thrown away.
		MibeVexAPI.ws_get_frequencyrange(name, min, new float[1]);
		return min[0];
	}

	public float getStopFrequency(String name)
	{
		float[] max = new float[1];
		MibeVexAPI.ws_get_frequencyrange(name, new float[1], max);
		return max[0];
	}

	public String getPartNumber(String name)
	{
		// Text longer than the 64-byte buffer is cut at the buffer's end.
		byte[] buffer = new byte[64];
		MibeVexAPI.ws_get_partno(name, buffer, buffer.length);
		return toText(buffer);
	}

	/** The size of the configuration stored in the device. */
	public int getConfigurationSize(String name)
	{
		// A zero-length buffer with size 0 cannot receive any bytes, so only the return value is
		// used.
		return MibeVexAPI.ws_read_nvdata(name, new byte[0], 0);
	}

	/** Reads the configuration stored in the device; answers the bytes read. */
	public int readConfiguration(String name, byte[] buffer, int size)
	{
		return MibeVexAPI.ws_read_nvdata(name, buffer, size);
	}

	public int getFreqencyPointSetting(String name, float freq, float[] attn, float[] phase, int[] port, int index)
	{
		return MibeVexAPI.ws_get_freqpointsetting(name, freq, attn, phase, port, index);
	}

	public int prepareFilter(String name, String text)
	{
		return MibeVexAPI.ws_prepare_filter(name, text);
	}

	public int loadFilter(String name, String text)
	{
		int rc = MibeVexAPI.ws_prepare_filter(name, text);
		if (rc == 0) {
			rc = MibeVexAPI.ws_load_filter(name);
		}
		return rc;
	}

	public int loadPredefinedFilter(String name, int type, float center, float width, float attn, int port)
	{
		return MibeVexAPI.ws_load_predefinedprofile(name, type, center, width, attn, port);
	}

	public int updateCurrentSpectrum(String name, int timeout)
	{
		return MibeVexAPI.ws_update_currentspectrum(name, timeout);
	}

	public int readSNO(String name, StringBuffer sno)
	{
		byte[] buffer = new byte[64];
		int rc = MibeVexAPI.ws_read_sno(name, buffer, buffer.length);
		// The text is appended even when rc is nonzero, and earlier content of sno stays, so
		// callers must check rc.
		sno.append(toText(buffer));
		return rc;
	}

	/** The serial numbers of the devices the driver finds. */
	public ArrayList<String> listWaveShapers()
	{
		ArrayList<String> list = new ArrayList<String>();
		byte[] buffer = new byte[4096];
		// A negative result yields an empty list.
		if (MibeVexAPI.ws_list_devices(buffer, buffer.length) >= 0) {
			// Runs of commas, semicolons and whitespace separate entries: "A1, B2;C3" gives A1, B2
			// and C3.
			for (String sno : toText(buffer).split("[,;\\s]+")) {
				// A leading separator produces an empty first piece, which is dropped here.
				if (!sno.isEmpty()) {
					list.add(sno);
				}
			}
		}
		return list;
	}

	public static synchronized void setLastError(int code, String message)
	{
		g_lastErrorCode = code;
		g_lastErrorMessage = message;
	}

	public static synchronized String getErrorCodeDescription(int rc)
	{
		// After setLastError(-5, "x"), code -5 gives "x" while -3 still gets the API's
		// description.
		if (g_lastErrorMessage != null && rc == g_lastErrorCode) {
			return g_lastErrorMessage;
		}
		return MibeVexAPI.ws_get_result_description(rc);
	}
}
