/*
 * Saves changed settings, then clears the cached singleton by reflection so that getInstance must
 * read them back from the saved file. Afterwards the old values are saved again and the instance
 * is put back.
 */
package device.mibevex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The settings are saved and read back. */
public class MibeVexConfigurationTest
{
	@Test
	public void savedSettingsAreReadBack() throws Exception
	{
		MibeVexConfiguration config = MibeVexConfiguration.getInstance();
		String wsp = config.getWSPDir();
		config.setWSPDir("wsp-saved");
		config.setAllowUpdateCheck("yes");
		MibeVexConfiguration.saveConfiguration(config);
		// The in-memory value is reset right after saving, so the later check passes only if the
		// value came from the file.
		config.setWSPDir(wsp);

		Field instance = MibeVexConfiguration.class.getDeclaredField("g_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MibeVexConfiguration read = MibeVexConfiguration.getInstance();
		assertEquals("wsp-saved", read.getWSPDir());
		assertEquals("yes", read.getAllowUpdateCheck());
		// Reading the configuration back also creates the WSP folder if it does not exist.
		assertTrue(new java.io.File("wsp-saved").isDirectory(), "a missing folder is made");

		read.setWSPDir(wsp);
		MibeVexConfiguration.saveConfiguration(read);
		instance.set(null, config);
	}
}
