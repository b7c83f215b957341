/*
 * Builds the main per-device panel. A vertical split pane holds a tabbed set of filter editors
 * with Apply and progress controls on top, and a graph below. The view creates its own
 * MibeVexViewModel for the device id and listens to it. Each model event updates the Apply button
 * and progress bar, is forwarded to every filter view and the graph, and then moves the tab
 * selection to the model's selected filter type. Switching tabs by hand writes the matching filter
 * type back into the model, and Apply sends an ApplyFilterCmd for that filter. deinitialize undoes
 * the listener, timer and "viewsel" registrations made during construction.
 */
package device.mibevex.ui;

import device.mibevex.ApplyFilterCmd;
import device.mibevex.MibeVexDevice;
import device.mibevex.StatusChangedEvent;
import device.mibevex.MibeVexStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;
import wavemanager.ui.ViewSetting;

/**
 * Filter view fields stay null for filter types the device model does not support, so every use
 * below checks them for null.
 */
public class MibeVexView implements IView, IEventListener {
	
	private JPanel fBackPanel;
	private JSplitPane fSplitPane;
	private JPanel fUpperPanel;
	private JTabbedPane fTabPane;
	private GraphView fGraphView;
	private BasicFilterView fBasicFilterView;
	private AdvancedFilterView fAdvancedFilterView;
	private PresetFilterView fPresetFilterView;
	private GridFilterView fGridFilterView;
	private JProgressBar fProgress;
	private JButton fApplyButton;
	private Timer fTimer;
	
	private MibeVexViewModel fMibeVexViewModel;
	private ViewSetting fDisplaySettig;
	private String fDeviceId;
	
	// no default constructor, as it has to know the device id
	private MibeVexView() {
	}

	public MibeVexView(String deviceid) {
		fDeviceId = deviceid;
		fMibeVexViewModel = new MibeVexViewModel(fDeviceId);
		fMibeVexViewModel.addEventListener(this);
		// The view starts in ViewSetting.MODE_HIDE, placed in the main window's center area, with
		// the model's tab text as its title.
		fDisplaySettig = new ViewSetting(this, MainWindow.CENTER, fMibeVexViewModel.getTabText(), ViewSetting.MODE_HIDE);
		initialize();
		AppContext.getInstance().registerEvent("viewsel", this);
	}
	
	public void deinitialize() {
		if (fMibeVexViewModel != null)
			fMibeVexViewModel.deinitialze();
		// Stops the progress timer so it no longer fires after the view is torn down.
		fTimer.stop();
		AppContext.getInstance().deregisterEvent("viewsel", this);
	}

	private boolean isWindows() {
		// Determine OS type
		String os = System.getProperty("os.name");
		if (os != null) {
			os = os.toLowerCase();
			if (os.startsWith("windows")) {
				return true;
			}
		}
		return false;
	}
	
	private void initialize() {
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());

		fUpperPanel = new JPanel();
		// The minimum height is 280 on Windows and 300 on other systems, with a fixed minimum
		// width of 580.
		fUpperPanel.setMinimumSize(new Dimension(580, (isWindows())?280:300));
		SpringLayout layout = new SpringLayout();
		fUpperPanel.setLayout(layout);

		fApplyButton = new JButton("Apply", IconManager.getIcon("apply.bmp"));
		fApplyButton.setDisabledIcon(IconManager.getIcon("apply_disable.bmp"));
		layout.putConstraint(SpringLayout.SOUTH, fApplyButton, -5, SpringLayout.SOUTH, fUpperPanel);
		layout.putConstraint(SpringLayout.EAST, fApplyButton, -5, SpringLayout.EAST, fUpperPanel);
		fUpperPanel.add(fApplyButton);
		fApplyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Sends the filter the model currently marks as selected, which the tab change
				// listener below keeps in step with the visible tab.
				AppContext.getInstance().handleCommand(new ApplyFilterCmd(fDeviceId, fMibeVexViewModel.getSelectedFilter()));
			}
		});

		// Progress bar as wide as the apply button
		fProgress = new JProgressBar(0, 100) {
			private static final long serialVersionUID = 1L;
			public Dimension getPreferredSize() {   
				// Takes the Apply button's current width, so the bar matches the button only once
				// the button has been laid out.
				return new Dimension(fApplyButton.getWidth(), super.getPreferredSize().height);   
			}   
		};
		fProgress.setVisible(false);
		layout.putConstraint(SpringLayout.SOUTH, fProgress, -5, SpringLayout.NORTH, fApplyButton);
		layout.putConstraint(SpringLayout.EAST, fProgress, -5, SpringLayout.EAST, fUpperPanel);
		fUpperPanel.add(fProgress);
		// Animates the bar every 200 ms while a filter is being applied. It steps by 10 and wraps
		// to 0 instead of reaching 100, so it cycles 0..90. Once updateView sets 100, the next
		// tick stops the timer and hides the bar.
		fTimer = new Timer(200, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int val = fProgress.getValue();
				if (val<100) {
					// E.g. 80 becomes 90, but 90 becomes 0 because 90+10 is not below 100.
					val = val+10<100?val+10:0;
					fProgress.setValue(val);
				} else {
					fTimer.stop();
					fProgress.setVisible(false);
				}
			}
		});
		
		fTabPane = new JTabbedPane();
		fTabPane.setTabPlacement(JTabbedPane.LEFT);
		boolean support_basic_filter = true;
		boolean support_advanced_filter = true;
		boolean support_preset_filter = true;
		boolean support_grid_filter = true;
		// some device models support only part of the filter types
		int model = fMibeVexViewModel.getMibeVexModel();
		// Only the low 20 bits of the model number are compared. 100S keeps only the basic tab,
		// 120S keeps only the preset tab, 1000S keeps all tabs except grid, and any other model
		// shows all four.
		if ((model&0xfffff)==MibeVexDevice.MIBEVEX_100S) {
			support_grid_filter = false;
			support_preset_filter = false;
			support_advanced_filter = false;
		} else if ((model&0xfffff)==MibeVexDevice.MIBEVEX_120S) {
			support_basic_filter = false;
			support_grid_filter = false;
			support_advanced_filter = false;
		} else if ((model&0xfffff)==MibeVexDevice.MIBEVEX_1000S) {
			support_grid_filter = false;
		}
		if (support_basic_filter) {
			fBasicFilterView = new BasicFilterView(fMibeVexViewModel.getBasicFilterViewModel());
			fTabPane.addTab(null, IconManager.getIcon("basic.bmp"), fBasicFilterView.getComponent());
		}
		if (support_advanced_filter) {
			fAdvancedFilterView = new AdvancedFilterView(fMibeVexViewModel.getAdvancedFilterViewModel());
			fTabPane.addTab(null, IconManager.getIcon("advanced.bmp"), fAdvancedFilterView.getComponent());
		}
		if (support_preset_filter)
		{
			fPresetFilterView = new PresetFilterView(fMibeVexViewModel);
			fTabPane.addTab(null, IconManager.getIcon("preset.bmp"), fPresetFilterView.getComponent());
		}
		if (support_grid_filter) {
			fGridFilterView = new GridFilterView(fMibeVexViewModel);
			fTabPane.addTab(null, IconManager.getIcon("flexgrid.png"), fGridFilterView.getComponent());
		}
		layout.putConstraint(SpringLayout.NORTH, fTabPane, 0, SpringLayout.NORTH, fUpperPanel);
		layout.putConstraint(SpringLayout.SOUTH, fTabPane, 0, SpringLayout.SOUTH, fUpperPanel);
		layout.putConstraint(SpringLayout.WEST, fTabPane, 0, SpringLayout.WEST, fUpperPanel);
		layout.putConstraint(SpringLayout.EAST, fTabPane, -5, SpringLayout.WEST, fApplyButton);
		fUpperPanel.add(fTabPane);

		fGraphView = new GraphView(fMibeVexViewModel.getGraphViewModel());
		fSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,true,fUpperPanel,fGraphView.getComponent());
		fSplitPane.setDividerSize(6);
		fSplitPane.setOneTouchExpandable(true);
		
		fBackPanel.add(fSplitPane, BorderLayout.CENTER);
		// Maps the selected tab back to a filter type by comparing components; filter types whose
		// views were not created never match.
		fTabPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (fBasicFilterView != null && fTabPane.getSelectedComponent()==fBasicFilterView.getComponent()) { 
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.BASIC_FILTER);
				} else if (fAdvancedFilterView != null && fTabPane.getSelectedComponent()==fAdvancedFilterView.getComponent()) { 
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.ADVANCED_FILTER);
				} else if (fPresetFilterView != null && fTabPane.getSelectedComponent()==fPresetFilterView.getComponent()) { 
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.PRESET_FILTER);
				} else if (fGridFilterView != null && fTabPane.getSelectedComponent()==fGridFilterView.getComponent()) { 
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.GRID_FILTER);
				}
			}
		});
	}

	public MibeVexViewModel getViewModel() {
		return fMibeVexViewModel;
	}
	
	@Override
	public String getId() {
		return fDeviceId;
	}

	@Override
	public JComponent getComponent() {
		return fBackPanel;
	}

	@Override
	public ViewSetting getViewSetting() {
		return fDisplaySettig;
	}

	@Override
	public void onEvent(IEvent evt) {
		updateView(evt);
	}

	private void updateStatus(StatusChangedEvent e) {
		// Uses the connection status, not the new status, to choose between the offline and apply
		// icons for both enabled and disabled states.
		if (e.getConnectionstatus()==MibeVexStatus.OFFLINE) {
			fApplyButton.setIcon(IconManager.getIcon("wsoffline.bmp"));
			fApplyButton.setDisabledIcon(IconManager.getIcon("wsoffline_disable.bmp"));
		} else {
			fApplyButton.setIcon(IconManager.getIcon("apply.bmp"));
			fApplyButton.setDisabledIcon(IconManager.getIcon("apply_disable.bmp"));
		}
	}
		
	private void updateView(IEvent evt) {
		if (evt.getId().equals(StatusChangedEvent.EVENTID)) {
			updateStatus((StatusChangedEvent)evt);
			// Entering APPLYING restarts the animation from 0. Leaving APPLYING sets 100, which
			// the timer then treats as its signal to stop and hide the bar.
			if (((StatusChangedEvent) evt).getNewstatus()==MibeVexStatus.APPLYING) {
				fProgress.setValue(0);
				fProgress.setVisible(true);
				fTimer.start();
			} else if (((StatusChangedEvent) evt).getOldstatus()==MibeVexStatus.APPLYING) {
				fProgress.setValue(100);
			}
		}
		// Re-evaluated on every event, not only status changes, so the button always matches the
		// model's current state.
		fApplyButton.setEnabled(fMibeVexViewModel.isApplyAllowed());
		if (fBasicFilterView != null)
			fBasicFilterView.onEvent(evt);
		if (fAdvancedFilterView != null)
			fAdvancedFilterView.onEvent(evt);
		if (fPresetFilterView != null)
			fPresetFilterView.onEvent(evt);
		if (fGridFilterView != null)
			fGridFilterView.onEvent(evt);
		fGraphView.onEvent(evt);
		// Runs after the subviews handle the event, and reselects the tab for the model's filter
		// type. A tab switch made here fires the change listener, which writes the same type back.
		// Unsupported types leave the selection as it is.
		if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.BASIC_FILTER) {
			if (fBasicFilterView != null)
				fTabPane.setSelectedComponent(fBasicFilterView.getComponent());
		} else if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.ADVANCED_FILTER) {
			if (fAdvancedFilterView != null)
				fTabPane.setSelectedComponent(fAdvancedFilterView.getComponent());
		} else if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.PRESET_FILTER) {
			if (fPresetFilterView != null)
				fTabPane.setSelectedComponent(fPresetFilterView.getComponent());
		} else if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.GRID_FILTER) {
			if (fGridFilterView != null)
				fTabPane.setSelectedComponent(fGridFilterView.getComponent());
		}
	}
}
