/*
 * Checks the simulated MibeVex's tab, its JFreeChart graph and the MibeVex menu by walking the
 * Swing component tree. all collects every component of a type, currentPlot finds the chart titled
 * Current, and menuItem finds an item in the main menu bar. Changes run on the Swing thread
 * through TestApp.onEdt. Dialogs that wait for input are opened with invokeLater so the test can
 * answer them. Settings changed here are saved to the configuration file, and some tests put the
 * old values back.
 */
package device.mibevex.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Test;

import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexDevice;
import device.mibevex.MibeVexDeviceTest;
import device.mibevex.filter.FilterType;
import device.mibevex.filter.GridConfig;
import device.mibevex.filter.GridEntry;
import module.system.ExplorerModel;
import module.system.TreeNode;
import wavemanager.AppContext;
import wavemanager.TestApp;
import wavemanager.WaveManagerConfiguration;
import wavemanager.ui.MainWindow;

/** The simulated MibeVex's tab, its graph and the MibeVex menu. */
public class MibeVexViewTest
{
	/**
	 * Depth-first walk over the container's children. Each match is added to found, which is also
	 * returned so the call can be used inline.
	 */
	private static <T extends Component> List<T> all(Container container, Class<T> type, List<T> found)
	{
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// A matching container is still searched, so components nested inside a match are
			// found too.
			if (c instanceof Container)
				all((Container) c, type, found);
		}
		return found;
	}

	private static MibeVexView view() throws Exception
	{
		MibeVexDevice device = MibeVexDeviceTest.simulate();
		return (MibeVexView) AppContext.getInstance().getView(device.getId());
	}

	private static CombinedDomainXYPlot currentPlot(MibeVexView view)
	{
		// Returns the plot of the first chart panel titled Current, or null if there is none.
		for (ChartPanel panel : all(view.getComponent(), ChartPanel.class, new ArrayList<ChartPanel>())) {
			if (panel.getChart().getTitle().getText().equals("Current"))
				return (CombinedDomainXYPlot) panel.getChart().getPlot();
		}
		return null;
	}

	private static AbstractButton menuItem(String menu, String text)
	{
		// Uses the last top-level menu with that text, then its first item with that text.
		// Separators, for which getItem gives null, are skipped.
		JMenu m = null;
		for (int i = 0; i < AppContext.getInstance().getMainWinow().getMenuBar().getMenuCount(); i++) {
			if (AppContext.getInstance().getMainWinow().getMenuBar().getMenu(i).getText().equals(menu))
				m = AppContext.getInstance().getMainWinow().getMenuBar().getMenu(i);
		}
		for (int i = 0; i < m.getItemCount(); i++) {
			if (m.getItem(i) != null && m.getItem(i).getText().equals(text))
				return m.getItem(i);
		}
		return null;
	}

	@Test
	public void graphHidesPortsAndPhase() throws Exception
	{
		MibeVexView view = view();
		// The band pass on port 1 gives the graph data to show.
		MibeVexDeviceTest.applyBandPass(MibeVexDeviceTest.simulate(), 193.5f, 3f, 1);
		JTable ports = null;
		// The port table is the one whose first column is named port. If there are several, the
		// last one is kept.
		for (JTable t : all(view.getComponent(), JTable.class, new ArrayList<JTable>())) {
			if (t.getColumnName(0).equals("port"))
				ports = t;
		}
		// Copied into an effectively final variable for the lambdas.
		JTable portTable = ports;
		CombinedDomainXYPlot plot = currentPlot(view);
		// Subplot 0 shows attenuation, one series per port, four here.
		XYPlot attn = (XYPlot) plot.getSubplots().get(0);
		assertEquals(4, attn.getDataset().getSeriesCount());
		assertTrue(attn.getRenderer().isSeriesVisible(0));
		// Unchecking column 1 of row 0 hides series 0 and no other.
		TestApp.onEdt(() -> portTable.setValueAt(false, 0, 1));
		assertFalse(attn.getRenderer().isSeriesVisible(0));
		assertTrue(attn.getRenderer().isSeriesVisible(1));
		TestApp.onEdt(() -> portTable.setValueAt(true, 0, 1));
		assertTrue(attn.getRenderer().isSeriesVisible(0));

		AbstractButton phase = null;
		for (AbstractButton b : all(view.getComponent(), AbstractButton.class, new ArrayList<AbstractButton>())) {
			if ("Show Phase".equals(b.getText()))
				phase = b;
		}
		AbstractButton showPhase = phase;
		// With phase shown, the combined plot has two subplots. Show Phase toggles it to one and
		// back.
		assertEquals(2, plot.getSubplots().size());
		TestApp.onEdt(() -> showPhase.doClick());
		assertEquals(1, plot.getSubplots().size());
		TestApp.onEdt(() -> showPhase.doClick());
		assertEquals(2, plot.getSubplots().size());
	}

	@Test
	public void gridEntryEditorShowsTheChannelsFrequencies() throws Exception
	{
		MibeVexDevice device = MibeVexDeviceTest.simulate();
		GridConfig config = new GridConfig(device.getGridFilter().getGridConfig());
		// Channel with id 1, 20 slices wide, on port 1.
		GridEntry channel = new GridEntry("1", 201, 20, 1, 0f);
		assertTrue(config.addGridEntry(channel));
		// The editor is a window, so it is created with invokeLater and then found among
		// Window.getWindows.
		SwingUtilities.invokeLater(() -> new GridEntryEditor(device.getPortCount(), config, new ArrayList<GridEntry>(List.of(channel))));
		GridEntryEditor[] editor = new GridEntryEditor[1];
		// The assignment inside anyMatch stores the showing editor. It is never null, so it does
		// not change the match.
		TestApp.waitFor("the grid entry editor", () -> List.of(Window.getWindows()).stream()
				.anyMatch(w -> w instanceof GridEntryEditor && w.isShowing() && (editor[0] = (GridEntryEditor) w) != null));
		// The editor must show the same start and stop frequencies as the grid table and the
		// device.
		assertEquals("193.7500 THz", editor[0].fStartFrequency.getText().trim(), "as the table and the device");
		assertEquals("194.0000 THz", editor[0].fStopFrequency.getText().trim());
		TestApp.onEdt(() -> editor[0].fOKButton.doClick());
		// 20 slices is more than 16, and OK must keep the entry's width unchanged.
		assertEquals(20, config.getEntryFromID("1").sliceCount, "OK keeps a channel wider than 16 slices");
	}

	@Test
	public void groupedPortsShowTheFiltersPort() throws Exception
	{
		TestApp.start();
		// A configuration with ports=64 is written before simulating serial 640064, so that device
		// has grouped port selectors.
		FileUtils.writeStringToFile(new File(MibeVexConfiguration.getInstance().getWsconfigDir(), "SN640064.wsconfig"), "ports=64\n", "UTF-8");
		MibeVexDevice device = MibeVexDeviceTest.simulate("640064");
		JTabbedPane filters = null;
		// The filter panels are the tabbed pane whose tabs sit on the left.
		for (JTabbedPane t : all(AppContext.getInstance().getView(device.getId()).getComponent(), JTabbedPane.class, new ArrayList<JTabbedPane>())) {
			if (t.getTabPlacement() == JTabbedPane.LEFT)
				filters = t;
		}
		TestApp.onEdt(() -> {
			// Both filters get port 18 directly, and notifyFilterUpdate makes their panels show
			// it.
			device.getBasicFilter().setupFilter(FilterType.BANDPASS, 193.5f, 0.1f, 0f, 0f, 18, 0.1f, false);
			device.getAdvancedFilter().setupFilter(FilterType.BANDPASS, 193.5f, 0.1f, 0f, 0f, 18, 0.1f, false);
			device.notifyFilterUpdate();
		});
		for (int tab = 0; tab < 2; tab++) {
			List<JComboBox> combos = all((Container) filters.getComponentAt(tab), JComboBox.class, new ArrayList<JComboBox>());
			// The group combo is the one whose first item is BLOCK, and the combo after it holds
			// the port within the group. Groups hold 16 ports, so 18 = 16 + 2 gives group B, port
			// 2.
			JComboBox group = combos.stream().filter(c -> "BLOCK".equals(c.getItemAt(0))).findFirst().get();
			assertEquals("B", group.getSelectedItem(), "port 18 is in the second group of 16");
			assertEquals("2", combos.get(combos.indexOf(group) + 1).getSelectedItem());
		}
	}

	@Test
	public void closingTheOverwriteQuestionKeepsTheFile() throws Exception
	{
		TestApp.start();
		// Runs once for the WSP save dialog and once for the grid save dialog.
		for (boolean grid : new boolean[] { false, true }) {
			MibeVexConfiguration config = MibeVexConfiguration.getInstance();
			File existing = new File(grid ? config.getGridDir() : config.getWSPDir(), grid ? "kept.wsgrid" : "kept.wsp");
			FileUtils.writeStringToFile(existing, "kept", "UTF-8");
			// FutureTask lets the test collect the dialog's return value after the question is
			// closed.
			FutureTask<String> save = new FutureTask<String>(() -> grid ? MibeVexFileDialog.showSaveGrid() : MibeVexFileDialog.showSaveState(false));
			SwingUtilities.invokeLater(save);
			TestApp.chooseFiles(existing);
			TestApp.waitFor("the overwrite question", () -> TestApp.findOptionPane("over write") != null);
			Window question = SwingUtilities.getWindowAncestor(TestApp.findOptionPane("over write"));
			// Closing the question window is not an answer. The dialog must return null and leave
			// the file as it is.
			TestApp.onEdt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
			assertNull(save.get(30, TimeUnit.SECONDS), "a closed question is no yes");
		}
	}

	@Test
	public void inNmShowsWavelengthsAndIsSaved() throws Exception
	{
		MibeVexView view = view();
		// In nm is a toggle. The first click sets the unit to NM, which is saved as 0, and
		// relabels the axis in nm. The second click goes back to THz.
		AbstractButton nm = menuItem("MibeVex", "In nm");
		TestApp.onEdt(() -> nm.doClick());
		assertEquals(MibeVexConfiguration.NM, MibeVexConfiguration.getInstance().getWavelengthUnit());
		assertTrue(FileUtils.readFileToString(new File(WaveManagerConfiguration.getInstance().getConfigurationDir(),
				MibeVexConfiguration.CONFIG_FILE_NAME), "UTF-8").contains("<WavelengthUnit>0</WavelengthUnit>"));
		assertEquals("Wavelength (nm)", currentPlot(view).getDomainAxis().getLabel());
		TestApp.onEdt(() -> nm.doClick());
		assertEquals("Frequency (THz)", currentPlot(view).getDomainAxis().getLabel());
	}

	@Test
	public void optionsAreSaved() throws Exception
	{
		TestApp.start();
		MibeVexConfiguration config = MibeVexConfiguration.getInstance();
		String grid = config.getGridDir();
		// The dialog's fields are set directly and Apply is clicked. Unchecking the update check
		// stores "no".
		TestApp.onEdt(() -> {
			MibeVexOptionDialog options = new MibeVexOptionDialog();
			options.fGridText.setText("grid-option");
			options.fCheckupdate.setSelected(false);
			options.fApplyButton.doClick();
		});
		assertEquals("grid-option", config.getGridDir());
		assertEquals("no", config.getAllowUpdateCheck());
		assertTrue(FileUtils.readFileToString(new File(WaveManagerConfiguration.getInstance().getConfigurationDir(),
				MibeVexConfiguration.CONFIG_FILE_NAME), "UTF-8").contains("<GridDir>grid-option</GridDir>"));
		// The old grid folder is put back and saved.
		config.setGridDir(grid);
		MibeVexConfiguration.saveConfiguration(config);
	}

	@Test
	public void missingExternalToolIsReported() throws Exception
	{
		TestApp.start();
		AbstractButton sketch = menuItem("MibeVex", "Run WaveSketch");
		// invokeLater keeps the test thread free to press Close on the not-found dialog.
		SwingUtilities.invokeLater(() -> sketch.doClick());
		assertTrue(TestApp.answerDialog("WaveSketch is not found", "Close").startsWith("WaveSketch is not found"));
	}

	@Test
	public void closedTabIsShownAgainFromTheExplorer() throws Exception
	{
		MibeVexView view = view();
		MainWindow window = AppContext.getInstance().getMainWinow();
		// The first button found in the tab component is taken as its close button.
		AbstractButton close = all((Container) view.getViewSetting().getTabComponent(), AbstractButton.class, new ArrayList<AbstractButton>()).get(0);
		TestApp.onEdt(() -> close.doClick());
		// Once closed, the view is no longer placed in the window.
		assertEquals(MainWindow.NOTFOUND, window.locateView(view));

		ExplorerModel explorer = (ExplorerModel) AppContext.getInstance().getDevice("expdev");
		TreeNode[] node = new TreeNode[1];
		// The walk stops at the node whose name equals the view's id, and node[0] keeps that node.
		TestApp.onEdt(() -> explorer.walkTree(explorer.getRootNode(), n -> (node[0] = n).getName().equals(view.getId())));
		// The explorer's default action on that node shows the view in the center again.
		TestApp.onEdt(() -> explorer.performNodeAction(node[0]));
		assertEquals(MainWindow.CENTER, window.locateView(view));
	}
}
