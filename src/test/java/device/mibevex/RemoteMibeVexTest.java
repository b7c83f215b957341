/*
 * Connects a remote MibeVex with ConnectRemoteMibeVexCmd. The device must get a remote driver, a
 * view and an entry in the connection history, and a band pass applied through it must reach the
 * driver's current filter. A blank URL must end in an error dialog.
 */
package device.mibevex;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import device.mibevex.ui.MibeVexView;
import wavemanager.AppContext;
import wavemanager.TestApp;

/** A remote MibeVex over the stand-in that MibeVexGlobalConfiguration names. */
public class RemoteMibeVexTest
{
	@Test
	public void connectAddsRemoteDeviceThatGetsTheFilters() throws Exception
	{
		AppContext app = TestApp.start();
		TestApp.onEdt(() -> app.handleCommand(new ConnectRemoteMibeVexCmd("remote-246802")));
		// From "remote-246802" the device and view get the id "246802 remote".
		TestApp.waitFor("the remote device and its view", () -> app.getView("246802 remote") != null);
		MibeVexDevice device = (MibeVexDevice) app.getDevice("246802 remote");
		assertTrue(device.getMibeVexDriver() instanceof RemoteMibeVexDriver);
		assertTrue(app.getView("246802 remote") instanceof MibeVexView);
		assertTrue(RemoteConnectionHistory.getHistory().getList().contains("remote-246802"));

		assertEquals(MibeVexStatus.READY, MibeVexDeviceTest.applyBandPass(device, 193.5f, 3f, 2));
		// The driver's filter text shows the line in its own format: frequency with four decimals,
		// attenuation and phase with six, then the port.
		assertTrue(device.getMibeVexDriver().getCurrentFilter().contains("193.5000\t3.000000\t0.000000\t2\n"));
		assertEquals("3.0@2", MibeVexDeviceTest.pointAt(device.getMibeVexFilter(), 193.5f));
	}

	@Test
	public void blankUrlFails() throws Exception
	{
		AppContext app = TestApp.start();
		// invokeLater keeps the test thread free to answer the failure dialog.
		SwingUtilities.invokeLater(() -> app.handleCommand(new ConnectRemoteMibeVexCmd(" ")));
		// The dialog text begins with the title and is followed by the cause.
		assertTrue(TestApp.answerDialog("Load Remote Interface failed", "OK").startsWith("Load Remote Interface failed:"));
	}
}
