/*
 * A main-window view gives its id, component and view settings.
 */
package wavemanager;

import javax.swing.JComponent;

import wavemanager.ui.ViewSetting;

/**
 * Ein View im Hauptfenster.
 */
public interface IView
{
	String getId();

	JComponent getComponent();

	ViewSetting getViewSetting();
}
