/*
 * Holds the display settings of one view: preferred pane location, visibility, tab title and close
 * mode. MainWindow reads the visibility flag and the preferred location to decide where the view's
 * tab goes. getTabComponent builds a custom tab header once and caches it. The header has the
 * title label and, in the hide and close modes, a button. Pressing that button either asks
 * AppContext to hide the view or removes the view by its id.
 */
package wavemanager.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import wavemanager.AppContext;
import wavemanager.IView;
import wavemanager.msg.SetViewVisibilityCmd;

public class ViewSetting {

	/**
	 * NOCLOSE gives a header with no button; HIDE sends SetViewVisibilityCmd(view, false); CLOSE
	 * removes the view from AppContext by id.
	 */
	public static final int MODE_NOCLOSE = 0;
	public static final int MODE_CLOSE = 1;
	public static final int MODE_HIDE = 2;

	/**
	 * Takes one of MainWindow's location codes; 0 is MainWindow.NOTFOUND.
	 */
	private int fPreferedLocation;
	private boolean fVisible;
	private String fTabText;
	private Component fTabComponent;
	private IView fView;
	private int fMode;

	/**
	 * Leaves fView null, so getTabComponent builds no header and returns null unless one was set;
	 * MainWindow then shows only the plain tab title.
	 */
	public ViewSetting() {
		fVisible = true; // default
	}

	public ViewSetting(IView view, int nPreferedLocation, String tabText,
			int nMode) {
		fView = view;
		fPreferedLocation = nPreferedLocation;
		fTabText = tabText;
		fMode = nMode;
		fVisible = true; // default
	}

	/**
	 * @return the preferedLocation
	 */
	public int getPreferedLocation() {
		return fPreferedLocation;
	}

	/**
	 * @param preferedLocation
	 *            the preferedLocation to set
	 */
	public void setPreferedLocation(int preferedLocation) {
		fPreferedLocation = preferedLocation;
	}

	/**
	 * @return the tabText
	 */
	public String getTabText() {
		return fTabText;
	}

	/**
	 * @param tabText
	 *            the tabText to set
	 */
	public void setTabText(String tabText) {
		fTabText = tabText;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return fVisible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		fVisible = visible;
	}

	public Component getTabComponent() {
		// The header is built only once. Changing the tab text later does not update a label that
		// was already built.
		if (fTabComponent == null && fView != null) {

			JPanel tabComponent = new JPanel();
			SpringLayout tabLayout = new SpringLayout();
			tabComponent.setLayout(tabLayout);

			JLabel tabName = new JLabel(fTabText);
			tabName.setOpaque(false);
			tabComponent.add(tabName);

			tabComponent.setOpaque(false);

			// The label is pinned to the panel's left edge, 3 pixels down.
			tabLayout.putConstraint(SpringLayout.WEST, tabName, 0,
					SpringLayout.WEST, tabComponent);
			tabLayout.putConstraint(SpringLayout.NORTH, tabName, 3,
					SpringLayout.NORTH, tabComponent);

			JButton button = null;

			if (fMode == MODE_HIDE || fMode == MODE_CLOSE) {
				Icon closeIcon = IconManager.getIcon("close.bmp");
				button = new JButton(closeIcon);
				button.setFocusable(false);
				button.setPreferredSize(new Dimension(closeIcon.getIconWidth(),
						closeIcon.getIconHeight()));
				tabComponent.add(button);

				// The button sits 2 pixels to the right of the label, centred on it vertically.
				tabLayout.putConstraint(SpringLayout.WEST, button, 2,
						SpringLayout.EAST, tabName);
				tabLayout.putConstraint(SpringLayout.VERTICAL_CENTER, button,
						0, SpringLayout.VERTICAL_CENTER, tabName);

				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (fMode == MODE_HIDE) {
							AppContext.getInstance().handleCommand(
									new SetViewVisibilityCmd(fView, false));
						} else {
							AppContext.getInstance().removeView(fView.getId());
						}
					}
				});
			}
			// The panel has no EAST or SOUTH constraints, so its size is set explicitly. Example:
			// a 60-pixel label and a 16×16 icon give a width of 60 + 16 + 5 = 81 and a height of
			// 16. Without a button, the height is the label's.
			int nWidth = tabName.getPreferredSize().width
					+ (button != null ? button.getPreferredSize().width : 0) + 5;
			int nHeight = ((button != null) ? button.getPreferredSize().height
					: tabName.getPreferredSize().height);
			tabComponent.setPreferredSize(new Dimension(nWidth, nHeight));
			fTabComponent = tabComponent;
		}
		return fTabComponent;

	}

	/**
	 * @param tabComponent
	 *            the tabComponent to set
	 */
	public void setTabComponent(Component tabComponent) {
		// Replaces the cached header; passing null lets getTabComponent build a fresh one on its
		// next call.
		this.fTabComponent = tabComponent;
	}
}
