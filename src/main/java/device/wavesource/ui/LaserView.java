/*
 * Holds a bare JPanel created at construction and returns it as the view's component.
 */
package device.wavesource.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LaserView
{
	private JPanel fBackPanel;

	public LaserView()
	{
		initialize();
	}
	
	private void initialize()
	{
		fBackPanel = new JPanel();
	}
	
	public JComponent getComponent()
	{
		return fBackPanel;
	}
}
