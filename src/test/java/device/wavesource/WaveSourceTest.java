/*
 * Checks the simulated wave source that the start adds as simwvsrc0: its lasers after
 * initialization, the Enable All and Disable All toolbar buttons, and applying frequency and power
 * to one laser. started waits until no laser is busy and the first laser has left OFFLINE. allIn
 * checks the status of every laser.
 */
package device.wavesource;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import device.wavesource.ui.WaveSourceView;
import wavemanager.AppContext;
import wavemanager.TestApp;

/** The simulated wave source that the start adds. */
public class WaveSourceTest
{
	private static WaveSourceDevice started() throws Exception
	{
		AppContext app = TestApp.start();
		WaveSourceDevice device = (WaveSourceDevice) app.getDevice("simwvsrc0");
		// Until both hold, the tests could still see lasers that are busy or OFFLINE.
		TestApp.waitFor("the lasers initialized", () -> !device.isAnyLaserBusy() && device.getLaser(0).getStatus() != LaserStatus.OFFLINE);
		return device;
	}

	private static boolean allIn(WaveSourceDevice device, LaserStatus status)
	{
		// With no lasers, allIn returns true.
		for (int i = 0; i < device.getLaserCount(); i++) {
			if (device.getLaser(i).getStatus() != status)
				return false;
		}
		return true;
	}

	private static JButton toolButton(String text)
	{
		// Only the tool bar's direct children are searched, and buttons are matched by text.
		for (Component c : AppContext.getInstance().getMainWinow().getToolBar().getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
		}
		return null;
	}

	@Test
	public void startInitializesLasersDisabled() throws Exception
	{
		WaveSourceDevice device = started();
		assertEquals(4, device.getLaserCount());
		assertTrue(allIn(device, LaserStatus.DISABLED));
		assertEquals(191.7f, device.getLaser(0).getMinFrequency(), 1e-4);
		assertEquals(197.1f, device.getLaser(0).getMaxFrequency(), 1e-4);
	}

	@Test
	public void enableAllAndDisableAllFromTheToolbar() throws Exception
	{
		WaveSourceDevice device = started();
		AppContext app = AppContext.getInstance();
		// The wave source view is brought to the front, and Enable All is clicked only once it is
		// both visible and enabled.
		TestApp.onEdt(() -> app.getMainWinow().pushViewToFront(app.getView("simwvsrc0")));
		TestApp.waitFor("Enable All shown", () -> toolButton("Enable All").isVisible() && toolButton("Enable All").isEnabled());
		TestApp.onEdt(() -> toolButton("Enable All").doClick());
		TestApp.waitFor("all enabled", () -> allIn(device, LaserStatus.ENABLED));
		// After enabling, Disable All must be enabled and Enable All disabled.
		TestApp.waitFor("Disable All allowed", () -> toolButton("Disable All").isEnabled() && !toolButton("Enable All").isEnabled());
		TestApp.onEdt(() -> toolButton("Disable All").doClick());
		TestApp.waitFor("all disabled", () -> allIn(device, LaserStatus.DISABLED));
	}

	@Test
	public void applySetsFrequencyAndPower() throws Exception
	{
		WaveSourceDevice device = started();
		WaveSourceView view = (WaveSourceView) AppContext.getInstance().getView("simwvsrc0");
		// Sets laser 1, the second laser, to 193.1 THz with power 10.0.
		TestApp.onEdt(() -> view.getViewModel().apply(1, 193.1, 10.0));
		// An exact float comparison: the double 193.1 must arrive as the float 193.1f.
		TestApp.waitFor("the setting applied", () -> device.getLaser(1).getCurrentFrequency() == 193.1f);
		assertEquals(10.0, view.getViewModel().getCurrentPower(1), 1e-6);
		// After applying, the laser is expected to return to DISABLED.
		TestApp.waitFor("the laser back in its status", () -> device.getLaser(1).getStatus() == LaserStatus.DISABLED);
		// A raw command is answered with "No connection".
		assertEquals("No connection", view.getViewModel().sendNatCommand("0x00"));
	}
}
