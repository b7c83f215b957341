/*
 * Wraps the eight-laser control panel of AllLaserView for one device id and exposes it to the
 * application as a view. It creates its own WaveSourceViewModel, listens to it, and answers every
 * model event with a full refresh of that panel.
 */
package device.wavesource.ui;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.ViewSetting;

/**
 * WaveSourceView holds the laser views and the view model of one wave source
 * device and refreshes the views on model events.
 */
public class WaveSourceView implements IView, IEventListener
{
	protected JComponent fComponent;
	protected JPanel fBackPanel;
	
	protected JTabbedPane fTabPane;

	protected ViewSetting fViewSettig;

	protected String fDeviceId;

	protected AllLaserView fAllLaserView;

	protected ArrayList<LaserView> fLaserViewList = new ArrayList<LaserView>();

	protected WaveSourceViewModel fViewModel;
	
	private WaveSourceView()
	{

	}

	public WaveSourceView(String deviceId)
	{
		fDeviceId = deviceId;
		
		// The model and listener are set up before initialize, because AllLaserView reads the
		// model through getViewModel while building its spinners.
		fViewModel = new WaveSourceViewModel(fDeviceId);
		fViewModel.addEventListener(this);
		
		fViewSettig = new WaveSourceViewSetting(this);
		
		initialize();
	}

	private void initialize()
	{
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new java.awt.BorderLayout());
	    // create content of this panel
		fAllLaserView = new AllLaserView(this);
        fBackPanel.add(fAllLaserView.getComponent(), java.awt.BorderLayout.CENTER);

		fComponent = fBackPanel;
	}

	public String getDeviceId()
	{
		return fDeviceId;
	}

	/**
	 * The device id also serves as the view id.
	 */
	public String getId()
	{
		return fDeviceId;
	}

	public JComponent getComponent()
	{
		return fComponent;
	}

	public ViewSetting getViewSetting()
	{
		return fViewSettig;
	}
	
	public WaveSourceViewModel getViewModel()
	{
		return fViewModel;
	}

	public void updateView()
	{
		fAllLaserView.updateView();
	}

	/**
	 * Any event, whatever its id, refreshes all eight ports.
	 */
	public void onEvent(IEvent event)
	{
		updateView();
	}

}
