/*
 * Takes one bus device id through its whole life: creation from a configuration file, loading a
 * profile, making it current, querying single points, error texts and deletion. Each step builds
 * on the one before, so the order of calls matters.
 */
package device.mibevex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import mibevex.device.MibeVexAPI;

/** MibeVexBus over the driver stand-in. */
public class MibeVexBusTest
{
	private MibeVexBus fBus = MibeVexBus.getInstance();

	@Test
	public void createsDeviceFromConfigurationAndLoadsProfile() throws Exception
	{
		File config = File.createTempFile("SN777", ".wsconfig");
		// A configuration path that does not exist is refused with WS_ERROR before the real path
		// is used. The real file is created empty by createTempFile.
		assertEquals(MibeVexAPI.WS_ERROR, fBus.createMibeVex("wsbus", config.getPath() + ".missing", "simport", "", 1));
		assertEquals(0, fBus.createMibeVex("wsbus", config.getPath(), "simport", "", 1));
		assertEquals(4, fBus.getPortCount("wsbus"));
		assertEquals(191.25f, fBus.getStartFrequency("wsbus"), 1e-4);
		assertEquals(196.275f, fBus.getStopFrequency("wsbus"), 1e-4);
		assertEquals("", fBus.getPartNumber("wsbus"));

		// Each profile line holds frequency, attenuation, phase and port, separated by tabs.
		assertEquals(0, fBus.loadFilter("wsbus", "193.1000\t5.5\t0.25\t3\n193.1010\t60\t0\t0\n"));
		float[] attn = new float[1], phase = new float[1];
		int[] port = new int[1];
		// Loading alone does not change what point queries see. The loaded profile is only found
		// after updateCurrentSpectrum.
		assertEquals(-1, fBus.getFreqencyPointSetting("wsbus", 193.1f, attn, phase, port, 0), "not current before the update");
		assertEquals(0, fBus.updateCurrentSpectrum("wsbus", 1));
		// 193.1002 lies 0.2 GHz from the 193.1000 line and still finds it. That line's
		// attenuation, phase and port come back through the one-element arrays.
		assertEquals(0, fBus.getFreqencyPointSetting("wsbus", 193.1002f, attn, phase, port, 0));
		assertArrayEquals(new float[] { 5.5f, 0.25f }, new float[] { attn[0], phase[0] });
		assertEquals(3, port[0]);
		// 193.2 is 99 GHz from the nearest loaded line, 193.1010, so no point is found.
		assertEquals(-1, fBus.getFreqencyPointSetting("wsbus", 193.2f, attn, phase, port, 1000), "no point within half a GHz");

		assertEquals(MibeVexAPI.WS_INVALID_FILTERFORMAT, fBus.loadFilter("wsbus", "no valid line\n"));
		assertEquals("invalid filter format", MibeVexBus.getErrorCodeDescription(MibeVexAPI.WS_INVALID_FILTERFORMAT));
		// After setLastError, looking up that code returns the given text.
		MibeVexBus.setLastError(-1000, "remote failed");
		assertEquals("remote failed", MibeVexBus.getErrorCodeDescription(-1000));

		StringBuffer sno = new StringBuffer();
		assertEquals(0, fBus.readSNO("wsbus", sno));
		assertEquals(0, fBus.deleteMibeVex("wsbus"));
		// Once deleted, the id no longer answers readSNO with 0.
		assertNotEquals(0, fBus.readSNO("wsbus", sno));
		Files.delete(config.toPath());
	}
}
