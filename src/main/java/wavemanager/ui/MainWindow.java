/*
 * Builds and manages the application's single main frame, with its menu bar, toolbar and three
 * tabbed panes (left, center and bottom). setMode arranges the panes inside split panes. On
 * "viewadded" and "viewremoved" events from the "sys" channel, fViews is brought in line with
 * AppContext's view list. After that, every view's tab is moved into, or taken out of, the pane
 * its ViewSetting asks for. lockMainWindow and unlockMainWindow block and restore user input
 * through the glass pane and a global key dispatcher.
 */
package wavemanager.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.SimpleEvent;
import wavemanager.msg.ShutdownCmd;

public class MainWindow implements IEventListener {

	/**
	 * Location codes for views. Only LEFT, CENTER and BOTTOM map to a tabbed pane, so a view that
	 * prefers RIGHT or FLOATING gets no tab from displayView. NOTFOUND is also what locateView
	 * returns for a view that is in no pane.
	 */
	public static final int NOTFOUND = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;
	public static final int BOTTOM = 4;

	public static final int FLOATING = 9;

	// UI
	private JFrame fFrame;
	/**
	 * A transparent glass pane kept visible; it lets events through until lockMainWindow attaches
	 * a listener to it.
	 */
	private JPanel fGlass;
	private JMenuBar menuBar;
	private JToolBar toolBar;
	private JTabbedPane fLeftPanel;
	private JTabbedPane fCenterPanel;
	private JTabbedPane fBottomPanel;

	/**
	 * The outermost component now in the content pane's CENTER, kept so that setMode can remove it
	 * before adding the new arrangement.
	 */
	private JComponent fCurrentContent;

	private boolean fShowLeftPanel;
	private boolean fShowBottomPanel;

	// Data
	private ArrayList<IView> fViews = new ArrayList<IView>();

	private static MainWindow instance;

	// Handler that consume all key events when Main Window is locked
	private static KeyEventDispatcher dispatcher = new KeyEventDispatcher() {

		// Returning true marks each key event as dispatched, so no component receives it while
		// this dispatcher is registered.
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			return true;
		}
	};
	// Handler that consume all mouse events when Main Window is locked
	private static MouseAdapter mouseadapter = new MouseAdapter() {
	};

	public static MainWindow getInstance() {
		if (instance == null) {
			instance = new MainWindow();
		}
		return instance;
	}

	/**
	 * The instance is assigned before initialization, so a getInstance call made during
	 * construction returns this object and does not build a second one.
	 */
	private MainWindow() {
		instance = this;
		initilaize();
	}

	/**
	 * The look-and-feel and font defaults are changed before any component is created, so the new
	 * components pick them up. Outside Windows, three default fonts shrink by 2 points; on
	 * Windows, the system look and feel is used. Any failure is printed, and the frame is still
	 * built.
	 */
	private void initilaize() {
		try {
			if (!System.getProperty("os.name").toLowerCase().startsWith(
					"windows")) {
				Font ft = (Font) UIManager.get("Label.font");
				UIManager.put("Label.font", new Font(ft.getName(),
						ft.getStyle(), ft.getSize() - 2));
				ft = (Font) UIManager.get("RadioButton.font");
				UIManager.put("RadioButton.font", new Font(ft.getName(), ft
						.getStyle(), ft.getSize() - 2));
				ft = (Font) UIManager.get("TextField.font");
				UIManager.put("TextField.font", new Font(ft.getName(), ft
						.getStyle(), ft.getSize() - 2));
			} else {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		fFrame = new JFrame();
		fFrame.getContentPane().setLayout(new BorderLayout());

		// Closing the window does not dispose it; the ShutdownCmd sent by the listener leaves the
		// decision to AppContext.
		fFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		fFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				AppContext.getInstance().handleCommand(new ShutdownCmd());
			}
		});

		fFrame.setSize(900, 720);
		fFrame.setMinimumSize(new Dimension(300, 400));
		fFrame.setIconImage(IconManager.getImage("WaveManager.png"));
		fFrame.setTitle("WaveManager Application Suite");
		fFrame.setLocationRelativeTo(null);

		menuBar = new JMenuBar();
		fFrame.setJMenuBar(menuBar);
		menuBar.add(new JMenu("File"));

		toolBar = new JToolBar();
		fFrame.getContentPane().add(toolBar, BorderLayout.PAGE_START);

		fLeftPanel = new JTabbedPane();
		fCenterPanel = new JTabbedPane();
		fBottomPanel = new JTabbedPane();

		// Each change of the selected center tab, including tabs added or removed, posts a
		// "viewsel" event.
		fCenterPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				AppContext.getInstance().postEvent("viewsel",
						new SimpleEvent("viewsel"));
			}
		});

		fGlass = new JPanel();
		fGlass.setOpaque(false);
		fFrame.setGlassPane(fGlass);
		fGlass.setVisible(true);

		// The layout starts with the left panel shown and the bottom panel hidden.
		setMode(true, false);

		// Register with AppContext as a Listener
		AppContext.getInstance().registerEvent("sys", this);
	}

	public JFrame getMainFrame() {
		return fFrame;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Disable Interaction on Main Window
	 * 
	 */
	public void lockMainWindow() {
		// Both handlers are shared static objects, so unlockMainWindow removes exactly what was
		// added here.
		fGlass.addMouseListener(mouseadapter);
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(dispatcher);
	}

	/**
	 * Enable Interaction on Main Window
	 * 
	 */
	public void unlockMainWindow() {
		fGlass.removeMouseListener(mouseadapter);
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removeKeyEventDispatcher(dispatcher);
	}

	/**
	 * The bottom split wraps the center pane first, and the left split then wraps that result. For
	 * example, setMode(true, true) gives [left | [center / bottom]], with both dividers at 240
	 * pixels. fCurrentContent always ends up as the outermost component, and each call builds new
	 * split panes around the same three tabbed panes.
	 */
	public void setMode(boolean bShowLeftPanel, boolean bShowBottomPanel) {
		fShowLeftPanel = bShowLeftPanel;
		fShowBottomPanel = bShowBottomPanel;

		if (fCurrentContent != null) {
			fFrame.getContentPane().remove(fCurrentContent);
		}

		JComponent newContent = fCenterPanel;

		if (fShowBottomPanel) {
			JSplitPane vSplitPane = new JSplitPane(
					JSplitPane.VERTICAL_SPLIT, true, fCenterPanel,
					fBottomPanel);
			vSplitPane.setDividerLocation(240);
			vSplitPane.setDividerSize(3);
			newContent = vSplitPane;
		}
		fCurrentContent = newContent;

		if (bShowLeftPanel) {
			JSplitPane hSplitPane = new JSplitPane(
					JSplitPane.HORIZONTAL_SPLIT, true, fLeftPanel, newContent);
			hSplitPane.setDividerLocation(240);
			hSplitPane.setDividerSize(10);
			hSplitPane.setOneTouchExpandable(true);
			newContent = hSplitPane;
			fCurrentContent = newContent;
		}

		fFrame.getContentPane().add(newContent, BorderLayout.CENTER);

		fFrame.validate();

	}

	public void addView(IView view, int nLocation) {
		// The view is only recorded here; its tab is created later by displayView, from
		// onViewSettingChanged.
		fViews.add(view);
	}

	public void removeView(IView view) {
		// The tab is removed from whichever pane holds it, and the view is then forgotten.
		int nLocation = locateView(view);
		JTabbedPane tabPanel = getTabbedPaneFromLocation(nLocation);
		if (tabPanel != null)
			tabPanel.remove(view.getComponent());
		fViews.remove(view);
	}

	public int locateView(IView view) {
		// The component is compared by identity, and the panes are checked in the order center,
		// left, bottom.
		JComponent viewComponent = view.getComponent();
		if (fCenterPanel.indexOfComponent(viewComponent) >= 0)
			return CENTER;
		if (fLeftPanel.indexOfComponent(viewComponent) >= 0)
			return LEFT;
		if (fBottomPanel.indexOfComponent(viewComponent) >= 0)
			return BOTTOM;
		return NOTFOUND;
	}

	private JTabbedPane getTabbedPaneFromLocation(int nLocation) {
		JTabbedPane tabPanel = null;
		switch (nLocation) {
		case LEFT:
			tabPanel = fLeftPanel;
			break;
		case CENTER:
			tabPanel = fCenterPanel;
			break;
		case BOTTOM:
			tabPanel = fBottomPanel;
			break;
		}
		return tabPanel;
	}

	public void displayView(IView view, int nLocation) {
		JTabbedPane tabPanel = getTabbedPaneFromLocation(nLocation);
		if (tabPanel != null) {
			// The tab title comes from the ViewSetting. If the setting supplies a tab component,
			// that component replaces the plain title in the tab header.
			tabPanel.addTab(view.getViewSetting().getTabText(),
					view.getComponent());
			int idx = tabPanel.indexOfComponent(view.getComponent());
			if (idx >= 0 && view.getViewSetting().getTabComponent() != null)
				tabPanel.setTabComponentAt(idx, view.getViewSetting()
						.getTabComponent());
		}
		fFrame.validate();

	}

	public void hideView(IView view) {
		// Unlike removeView, this keeps the view in fViews, so it can be displayed again later.
		int nLocation = locateView(view);
		JTabbedPane tabPanel = getTabbedPaneFromLocation(nLocation);
		if (tabPanel != null)
			tabPanel.remove(view.getComponent());
		fFrame.validate();

	}

	public void pushViewToFront(IView centerView) {
		int nLocation = locateView(centerView);
		JTabbedPane tabPanel = getTabbedPaneFromLocation(nLocation);
		// Has no effect on a view that is not in any pane.
		if (tabPanel != null)
			tabPanel.setSelectedComponent(centerView.getComponent());

	}

	public IView getActiveView(int nLocation) {
		IView activeView = null;
		Component activeComponent = null;
		// Only CENTER looks up a selected component; for the other locations, activeComponent
		// stays null.
		switch (nLocation) {
		case LEFT: {
			break;
		}
		case RIGHT: {
			break;
		}
		case BOTTOM: {
			break;
		}
		case CENTER: {
			activeComponent = fCenterPanel.getSelectedComponent();
			break;
		}
		}

		// If more than one view matches, the last one in fViews is returned.
		for (IView view : fViews) {
			if (view.getComponent() == activeComponent) {
				activeView = view;
			}
		}

		return activeView;
	}

	public void setVisible(boolean show) {
		fFrame.setVisible(show);
	}

	public void setViewVisibiltiy(IView view, boolean visible) {
		// Only the flag and an event change here; the tab moves when onEvent handles "viewchged".
		ViewSetting setting = view.getViewSetting();
		setting.setVisible(visible);
		AppContext.getInstance().postEvent("sys",
				new SimpleEvent("viewchged"));
	}

	@Override
	public void onEvent(IEvent event) {
		// Added or removed views first bring the list in line, then everything is re-placed.
		// "viewchged" only re-places, and other IDs are ignored.
		if (event.getId().equals("viewadded")) {
			onViewListChanged();
			onViewSettingChanged();
		} else if (event.getId().equals("viewremoved")) {
			onViewListChanged();
			onViewSettingChanged();
		} else if (event.getId().equals("viewchged")) {
			onViewSettingChanged();
		}
	}

	private void onViewListChanged() {
		ArrayList<IView> viewList = AppContext.getInstance().listViews();

		// Differences are gathered into separate lists first, because removeView changes fViews,
		// and changing it while looping over it would throw ConcurrentModificationException.
		ArrayList<IView> addedViews = new ArrayList<IView>();
		for (IView v : viewList) {
			if (!fViews.contains(v)) {
				addedViews.add(v);
			}
		}
		for (IView v : addedViews) {
			addView(v, 0);
		}

		ArrayList<IView> removedViews = new ArrayList<IView>();
		for (IView v : fViews) {
			if (!viewList.contains(v)) {
				removedViews.add(v);
			}
		}
		for (IView v : removedViews) {
			removeView(v);
		}
	}

	/**
	 * hideView and displayView change only the panes, not fViews, so the loop sees each view once.
	 * Example: a visible view that prefers BOTTOM but sits in CENTER is removed from center and
	 * added as a bottom tab. A hidden view that is in some pane is removed from it.
	 */
	private void onViewSettingChanged() {
		for (IView view : fViews) {
			ViewSetting vSetting = view.getViewSetting();
			int curLocation = locateView(view);

			if (vSetting.isVisible()) {
				if (curLocation != vSetting.getPreferedLocation()) {
					hideView(view);
					displayView(view, vSetting.getPreferedLocation());
				}
			} else {
				if (curLocation != NOTFOUND)
					hideView(view);
			}
		}
	}

}
