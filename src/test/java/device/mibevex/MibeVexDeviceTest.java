/*
 * Drives a simulated MibeVex inside the running application. simulate starts the app, finds the
 * device's .wsconfig node in the explorer and runs its simulation, once per serial number. Each
 * test then changes filters on the Swing thread and uses run to wait for the status that follows
 * APPLYING. pointAt reads the device's current filter back as attenuation@port at one frequency.
 * All tests share the one simulated device, so those that select another filter switch back to the
 * basic filter at the end.
 */
package device.mibevex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import device.mibevex.filter.FilterType;
import device.mibevex.filter.FunctionFilter;
import device.mibevex.filter.GridConfig;
import device.mibevex.filter.GridEntry;
import device.mibevex.filter.GridFilter;
import device.mibevex.filter.PhaseType;
import device.mibevex.ui.AddUCFDlg;
import device.mibevex.ui.MibeVexViewModel;
import device.mibevex.ui.MibeVexView;
import module.system.ExplorerModel;
import module.system.TreeNode;
import wavemanager.AppContext;
import wavemanager.IEventListener;
import wavemanager.TestApp;

/** The simulated MibeVex: run from the explorer, filters applied, saved, opened, undone. */
public class MibeVexDeviceTest
{
	/**
	 * A simulated device's id is its serial number followed by "sim".
	 */
	private static final String DEVID = TestApp.SIM_SNO + "sim";

	public static MibeVexDevice simulate() throws Exception
	{
		return simulate(TestApp.SIM_SNO);
	}

	/** Runs the simulation from the explorer's node of SN<sno>.wsconfig once, and gives the device. */
	public static synchronized MibeVexDevice simulate(String sno) throws Exception
	{
		AppContext app = TestApp.start();
		// The device is looked up first, so the explorer action runs only for a serial number that
		// has no simulation yet. Because the method is synchronized, two callers cannot both start
		// one.
		if (app.getDevice(sno + "sim") == null) {
			ExplorerModel explorer = (ExplorerModel) app.getDevice("expdev");
			// One-element array so the visitor lambda can hand the visited node out.
			TreeNode[] found = new TreeNode[1];
			TestApp.waitFor("the .wsconfig in the explorer", () -> {
				// walkTree stops when the visitor returns true, so found[0] is the matching node
				// if there is one. Otherwise it is the last node visited, the check below is
				// false, and the wait tries again until the file shows up.
				TestApp.onEdt(() -> explorer.walkTree(explorer.getRootNode(), n -> {
					found[0] = n;
					return n.getName().equals("SN" + sno + ".wsconfig");
				}));
				return found[0].getName().equals("SN" + sno + ".wsconfig");
			});
			// The configuration node must offer exactly one context action, Run Simulation.
			assertEquals(List.of("Run Simulation"), explorer.getContextMenuList(found[0]));
			explorer.performNodeAction(found[0], "Run Simulation");
			// The test polls until a view with the device's id exists.
			TestApp.waitFor("the simulated device and its view", () -> app.getView(sno + "sim") != null);
		}
		return (MibeVexDevice) app.getDevice(sno + "sim");
	}

	/** Does the action on the Swing thread and waits until the device is READY or ERROR again. */
	static MibeVexStatus run(MibeVexDevice device, Runnable action) throws Exception
	{
		// Only status changes from the first switch into APPLYING onward are recorded, so earlier
		// changes are ignored.
		List<MibeVexStatus> status = new ArrayList<MibeVexStatus>();
		IEventListener listener = e -> {
			StatusChangedEvent s = e instanceof StatusChangedEvent ? (StatusChangedEvent) e : null;
			// Changes where the new status equals the old one are skipped. The first recorded
			// entry is always APPLYING, and the second is the next change after it.
			if (s != null && s.getNewstatus() != s.getOldstatus() && (s.getNewstatus() == MibeVexStatus.APPLYING || !status.isEmpty()))
				status.add(s.getNewstatus());
		};
		// The listener is added before the action runs, so the first APPLYING cannot be missed.
		device.addEventListener(listener);
		TestApp.onEdt(action);
		// Two entries mean APPLYING and the status that ended it.
		TestApp.waitFor("the filter loaded", () -> status.size() > 1);
		device.removeEventListener(listener);
		// Entry 1 is the outcome, READY or ERROR in these tests.
		return status.get(1);
	}

	/** Sets up a band pass in the basic filter and applies it as the Apply button does. */
	public static MibeVexStatus applyBandPass(MibeVexDevice device, float center, float attn, int port) throws Exception
	{
		// bandPass runs inside the Swing-thread action because it changes the device's basic
		// filter. The filter is then sent as an ApplyFilterCmd through the AppContext.
		return run(device, () -> AppContext.getInstance().handleCommand(new ApplyFilterCmd(device.getId(), bandPass(device, center, attn, port))));
	}

	/** The current filter's attenuation and port at a frequency. */
	static String pointAt(IFilter filter, float frequency)
	{
		for (int i = 0; i < filter.getSize(); i++) {
			// Frequencies are floats, so a point matches when it is within 0.0005 THz, which is
			// half a GHz. The first matching point wins.
			if (Math.abs(filter.getFrequency(i) - frequency) < 0.0005f)
				return filter.getAttn(i) + "@" + filter.getPort(i);
		}
		// Returned when no point lies that close.
		return "none";
	}

	static FunctionFilter bandPass(MibeVexDevice device, float center, float attn, int port)
	{
		// Sets up the filter from getBasicFilter as a band pass at center with the given
		// attenuation and port, and calls update before returning it.
		FunctionFilter filter = device.getBasicFilter();
		filter.setupFilter(FilterType.BANDPASS, center, 0.1f, attn, 0f, port, 0.1f, false);
		filter.update();
		return filter;
	}

	@Test
	public void runSimulationAddsDeviceAndView() throws Exception
	{
		MibeVexDevice device = simulate();
		assertTrue(AppContext.getInstance().getView(DEVID) instanceof MibeVexView);
		assertEquals(4, device.getPortCount());
		assertEquals(MibeVexDevice.MIBEVEX_4000S, device.getMibeVexModel());
		// The tab text starts with "SN" and the device id.
		assertTrue(((MibeVexView) AppContext.getInstance().getView(DEVID)).getViewSetting().getTabText().startsWith("SN" + DEVID));
	}

	@Test
	public void basicFilterReachesTheDevice() throws Exception
	{
		MibeVexDevice device = simulate();
		assertEquals(MibeVexStatus.READY, applyBandPass(device, 193.5f, 3f, 2));
		// Inside the pass band the point has the chosen attenuation and port. 1 THz away it is
		// 60@0, the same value blockAll leaves.
		assertEquals("3.0@2", pointAt(device.getMibeVexFilter(), 193.5f));
		assertEquals("60.0@0", pointAt(device.getMibeVexFilter(), 194.5f));
		// isFilterApplied is polled instead of being checked right after READY.
		TestApp.waitFor("the filter marked applied", device::isFilterApplied);
	}

	@Test
	public void savedProfileOpensAgain() throws Exception
	{
		MibeVexDevice device = simulate();
		applyBandPass(device, 192.5f, 4f, 3);
		File wsp = new File(MibeVexConfiguration.getInstance().getWSPDir(), "saved.wsp");
		device.saveState(wsp.getPath());
		// saveState writes saved.wsp. saveModels writes one saved_<port>.wsp for each of ports 1
		// to 4.
		device.saveModels(wsp.getPath());
		for (int port = 1; port <= 4; port++)
			assertTrue(new File(MibeVexConfiguration.getInstance().getWSPDir(), "saved_" + port + ".wsp").isFile());

		// blockAll removes the pass band, so only the later load can bring it back.
		run(device, () -> device.blockAll());
		assertEquals("60.0@0", pointAt(device.getMibeVexFilter(), 192.5f));
		// The file text is read before loading so it can be compared afterwards with the filter's
		// UCFX string.
		String savedText = FileUtils.readFileToString(wsp, "UTF-8");
		assertEquals(MibeVexStatus.READY, run(device, () -> device.loadState(wsp.getPath())));
		assertEquals("4.0@3", pointAt(device.getMibeVexFilter(), 192.5f));
		assertEquals(savedText, device.getMibeVexFilter().getUCFXString(), "every point of the opened profile comes back");
	}

	@Test
	public void undoAndRedoPutProfilesBack() throws Exception
	{
		MibeVexDevice device = simulate();
		// Two applies make two history steps.
		applyBandPass(device, 193.0f, 1f, 1);
		applyBandPass(device, 195.0f, 2f, 4);
		assertTrue(device.isUndoAllowed());
		// Undo (false) returns to the first band pass, with 195.0 blocked again. Redo (true)
		// brings back the second band pass.
		run(device, () -> AppContext.getInstance().handleCommand(new UndoRedoCmd(DEVID, false)));
		assertEquals("1.0@1", pointAt(device.getMibeVexFilter(), 193.0f));
		assertEquals("60.0@0", pointAt(device.getMibeVexFilter(), 195.0f));
		assertTrue(device.isRedoAllowed());
		run(device, () -> AppContext.getInstance().handleCommand(new UndoRedoCmd(DEVID, true)));
		assertEquals("2.0@4", pointAt(device.getMibeVexFilter(), 195.0f));
	}

	@Test
	public void profileWithoutValidLineLeavesDeviceInError() throws Exception
	{
		MibeVexDevice device = simulate();
		File bad = new File(MibeVexConfiguration.getInstance().getWSPDir(), "bad.wsp");
		FileUtils.writeStringToFile(bad, "no valid line\n", "UTF-8");
		// A profile with no valid line ends in ERROR. It also opens a dialog with the format error
		// text, which must be answered with OK.
		assertEquals(MibeVexStatus.ERROR, run(device, () -> device.loadState(bad.getPath())));
		assertEquals("invalid filter format", TestApp.answerDialog("invalid filter format", "OK"));
		// A normal apply still reaches READY afterwards, so ERROR does not stick.
		assertEquals(MibeVexStatus.READY, applyBandPass(device, 194f, 0f, 1));
	}

	@Test
	public void blockAllAndTransmitAllLoadTheirProfiles() throws Exception
	{
		MibeVexDevice device = simulate();
		applyBandPass(device, 194f, 0f, 2);
		// BlockTransmitCmd with true blocks every point. With false it transmits everything, and
		// the test expects 0 attenuation at 192 on port 2, the port of the band pass applied
		// before.
		run(device, () -> AppContext.getInstance().handleCommand(new BlockTransmitCmd(DEVID, true)));
		assertEquals("60.0@0", pointAt(device.getMibeVexFilter(), 194f));
		run(device, () -> AppContext.getInstance().handleCommand(new BlockTransmitCmd(DEVID, false)));
		assertEquals("0.0@2", pointAt(device.getMibeVexFilter(), 192f), "all transmitted on the basic filter's port");
	}

	@Test
	public void advancedFilterLoadsUcfFileWithPhase() throws Exception
	{
		MibeVexDevice device = simulate();
		File ucf = new File(MibeVexConfiguration.getInstance().getUCFDir(), "dip.ucf");
		// The middle line of the file is at offset 0.000 with the value 5.
		FileUtils.writeStringToFile(ucf, "-0.050 10 0\n0.000 5 0\n0.050 10 0\n", "UTF-8");
		assertEquals(MibeVexStatus.READY, run(device, () -> {
			FunctionFilter filter = device.getAdvancedFilter();
			filter.setupFilter(FilterType.UCF, 194.5f, 0.1f, 2f, 0f, 3, 0.1f, false);
			filter.setUCFFile(ucf.getPath());
			filter.setPhaseType(PhaseType.PHASE);
			filter.setPhaseValue(0.5f);
			filter.update();
			// The advanced filter only becomes the selected filter here, and the command applies
			// getSelectedFilter.
			device.setSelectedFilter(MibeVexDevice.ADVANCED_FILTER);
			AppContext.getInstance().handleCommand(new ApplyFilterCmd(DEVID, device.getSelectedFilter()));
		}));
		// The expected 7.0 at the center equals the filter's attenuation 2 plus the 5 on the
		// file's middle line.
		assertEquals("7.0@3", pointAt(device.getMibeVexFilter(), 194.5f));
		// The middle point of the current filter carries the phase 0.5 that was set.
		assertEquals(0.5f, device.getMibeVexFilter().getPhase(device.getMibeVexFilter().getSize() / 2), 1e-6);
		// The shared device goes back to the basic filter for the other tests.
		TestApp.onEdt(() -> device.setSelectedFilter(MibeVexDevice.BASIC_FILTER));
	}

	@Test
	public void gridFilterSavedLoadedAndApplied() throws Exception
	{
		MibeVexDevice device = simulate();
		GridConfig config = new GridConfig(device.getGridFilter().getGridConfig());
		assertTrue(config.addGridEntry(new GridEntry("1", 81, 40, 2, 1.5f)));
		// The second channel overlaps the first, so addGridEntry returns false and leaves it out.
		assertFalse(config.addGridEntry(new GridEntry("2", 100, 40, 3, 0f)), "overlapping channels are refused");
		GridFilter saved = device.getGridFilter().cloneFilter();
		saved.setGridConfig(config);
		// The filter is written to XML and read back, and the read-back config is the one applied,
		// so the XML round trip is checked too.
		GridFilter loaded = GridFilter.fromXml(saved.toXml());
		assertEquals(MibeVexStatus.READY, run(device, () -> {
			device.getGridFilter().setGridConfig(loaded.getGridConfig());
			device.getGridFilter().update();
			device.setSelectedFilter(MibeVexDevice.GRID_FILTER);
			AppContext.getInstance().handleCommand(new ApplyFilterCmd(DEVID, device.getSelectedFilter()));
		}));
		// The center of channel 1 is its start frequency plus half its span, both taken from the
		// config.
		float channelCenter = config.getChannelStartFrequency(config.getEntryFromID("1")) + config.getChannelFrequencySpan(config.getEntryFromID("1")) / 2;
		assertEquals("1.5@2", pointAt(device.getMibeVexFilter(), channelCenter));
		TestApp.onEdt(() -> device.setSelectedFilter(MibeVexDevice.BASIC_FILTER));
	}

	@Test
	public void importedPresetIsListedAndApplied() throws Exception
	{
		MibeVexDevice device = simulate();
		File preset = File.createTempFile("preset", ".wsp");
		FileUtils.writeStringToFile(preset, "195.0000\t7.0\t0\t4\n195.0010\t7.0\t0\t4\n", "UTF-8");
		// invokeLater keeps the test thread free to answer the file chooser with chooseFiles.
		SwingUtilities.invokeLater(() -> new AddUCFDlg(AppContext.getInstance().getMainWinow().getMainFrame(), "wsp").show());
		TestApp.chooseFiles(preset);
		// The import is expected to copy the file into the WSP folder under the same name.
		File imported = new File(MibeVexConfiguration.getInstance().getWSPDir(), preset.getName());
		TestApp.waitFor("the preset copied", imported::isFile);

		MibeVexViewModel viewModel = ((MibeVexView) AppContext.getInstance().getView(DEVID)).getViewModel();
		// The view model lists canonical paths, so the check uses the imported file's canonical
		// path.
		TestApp.waitFor("the preset listed", () -> List.of(viewModel.listAllManagedWSPFiles()).contains(imported.getCanonicalPath()));
		assertEquals(MibeVexStatus.READY, run(device, () -> {
			// The preset is chosen by file name and applied through the view model's selected
			// filter.
			viewModel.setWSPSelection(imported.getName());
			viewModel.setSelectedFilter(MibeVexDevice.PRESET_FILTER);
			AppContext.getInstance().handleCommand(new ApplyFilterCmd(DEVID, viewModel.getSelectedFilter()));
		}));
		assertEquals("7.0@4", pointAt(device.getMibeVexFilter(), 195.0f));
		TestApp.onEdt(() -> device.setSelectedFilter(MibeVexDevice.BASIC_FILTER));
	}

	@Test
	public void detectedDeviceIsAddedWithItsConfiguration() throws Exception
	{
		AppContext app = TestApp.start();
		// Besides the simulation, the start also adds a detected device whose view is found under
		// TestApp.DETECTED_SNO.
		TestApp.waitFor("the detected device and its view", () -> app.getView(TestApp.DETECTED_SNO) != null);
		assertTrue(app.getView(TestApp.DETECTED_SNO) instanceof MibeVexView);
	}
}
