/*
 * Starts the application through TestApp and checks what the start puts together: the menus and
 * File items, the explorer and wave source devices and views, and the one-second timer events. It
 * also checks the main window mode command and that closing the main window exits with status 0.
 */
package wavemanager;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import device.wavesource.WaveSourceDevice;
import device.wavesource.ui.WaveSourceView;
import wavemanager.msg.SetMainWindowModeCmd;
import wavemanager.msg.TimerTickEvent;

/** The start joins the parts of the program. */
public class AppContextTest
{
	@Test
	public void startBuildsMenusDevicesViewsAndTicks() throws Exception
	{
		AppContext app = TestApp.start();

		JMenuBar menuBar = app.getMainWinow().getMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menus.add(menuBar.getMenu(i).getText());
		}
		// The order counts, and File must have exactly these four items.
		assertEquals(List.of("File", "WaveSource", "MibeVex"), menus);
		JMenu file = menuBar.getMenu(0);
		List<String> fileItems = new ArrayList<String>();
		for (int i = 0; i < file.getItemCount(); i++) {
			fileItems.add(file.getItem(i).getText());
		}
		assertEquals(List.of("Save", "Open", "Import", "Save Model"), fileItems);

		assertTrue(app.getDevice("expdev") instanceof module.system.ExplorerModel);
		assertTrue(app.getDevice("simwvsrc0") instanceof WaveSourceDevice);
		assertTrue(app.getView("simwvsrc0") instanceof WaveSourceView);
		assertNotNull(app.getView("explorer"));

		List<Long> ticks = new ArrayList<Long>();
		// Events on "1sec" carry a tick count, and two in a row must differ by one.
		IEventListener listener = e -> ticks.add(((TimerTickEvent) e).getTicks());
		app.registerEvent("1sec", listener);
		TestApp.waitFor("two ticks", () -> ticks.size() >= 2);
		app.deregisterEvent("1sec", listener);
		assertEquals(ticks.get(0) + 1, ticks.get(1));
	}
	@Test
	public void mainWindowModeShowsAndHidesTheLeftPanel() throws Exception
	{
		AppContext app = TestApp.start();
		JComponent explorer = app.getView("explorer").getComponent();
		Container content = app.getMainWinow().getMainFrame().getContentPane();
		// SetMainWindowModeCmd(false, true) takes the explorer out of the content pane, and (true,
		// false) puts it back.
		TestApp.onEdt(() -> app.handleCommand(new SetMainWindowModeCmd(false, true)));
		assertFalse(SwingUtilities.isDescendingFrom(explorer, content));
		TestApp.onEdt(() -> app.handleCommand(new SetMainWindowModeCmd(true, false)));
		assertTrue(SwingUtilities.isDescendingFrom(explorer, content));
	}

	@Test
	@SuppressWarnings("removal")
	public void closingTheMainWindowEndsTheProgram() throws Exception
	{
		AppContext app = TestApp.start();
		List<Integer> exits = new ArrayList<Integer>();
		// This security manager allows everything except System.exit, which it records and
		// refuses. That way the exit status can be checked without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				exits.add(status);
				// The thrown exception is expected to reach the onEdt call as an
				// InvocationTargetException.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			JFrame frame = app.getMainWinow().getMainFrame();
			assertThrows(InvocationTargetException.class,
					() -> TestApp.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
		} finally {
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		// Exactly one exit was tried, with status 0.
		assertEquals(List.of(0), exits);
	}
}
