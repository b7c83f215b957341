package wavemanager;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import device.wavesource.WaveSourceDevice;
import device.wavesource.ui.WaveSourceView;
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
		IEventListener listener = e -> ticks.add(((TimerTickEvent) e).getTicks());
		app.registerEvent("1sec", listener);
		TestApp.waitFor("two ticks", () -> ticks.size() >= 2);
		app.deregisterEvent("1sec", listener);
		assertEquals(ticks.get(0) + 1, ticks.get(1));
	}
}
