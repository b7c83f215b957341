/*
 * Runs three command-line mains in order while capturing what they print, then checks the seven
 * printed lines against expected values, each with its own tolerance.
 */
package wavemanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import device.mibevex.WavelengthUtil;
import mibevex.device.MibeVexAPI;
import wavemanager.util.WaveConverter;

/** The small mains print their conversions and create a device through the driver. */
public class ToolsTest
{
	@Test
	public void mainsPrint() throws Exception
	{
		// The real stream is kept so the finally block can restore it even if a main throws;
		// otherwise later tests would print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			WaveConverter.main(new String[0]);
			WavelengthUtil.main(new String[0]);
			MibeVexAPI.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R matches any line break, so the split works the same with Windows and Unix line
		// endings.
		String[] lines = printed.toString().split("\\R");
		assertEquals(1561.419, Double.parseDouble(lines[0]), 1e-3);
		assertEquals(192.0, Double.parseDouble(lines[1]), 1e-3);
		assertEquals(192.0, Double.parseDouble(lines[2]), 1e-9);
		assertEquals(0.0805, Double.parseDouble(lines[3]), 1e-4);
		assertEquals(0.0788, Double.parseDouble(lines[4]), 1e-4);
		assertEquals("rc=0", lines[5]);
		assertEquals("rc=-1", lines[6], "no configuration file named: the driver refuses the device");
	}
}
