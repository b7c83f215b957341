/*
 * Adds a WaveSource menu and Enable All / Disable All toolbar buttons to the main window and keeps
 * the buttons in step with the active centre view. The constructor only subscribes to the sys and
 * viewsel events; widgets are built once the init3 event arrives. After that, each view selection
 * or other non-init event checks whether a WaveSourceView is active in the centre, moves this
 * listener onto that view's model, and shows and enables the buttons from that model.
 */
package device.wavesource.ui;

import device.wavesource.AddSimWaveSourceCmd;
import device.wavesource.EnableAllWaveSourceCmd;
import device.wavesource.WaveSourceModule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.MainWindow;

public class WaveSourceMenu implements IEventListener
{
    private JMenu fWaveSourceMenu;

    private JMenuItem fAddSimulate;
    
    protected JButton fEnableAll;
    
    protected JButton fDisableAll;
    
    protected WaveSourceModule fWaveSourceModule;
    protected WaveSourceView fCurrentView;
    
    public WaveSourceMenu(WaveSourceModule waveSourceModule)
    {
        fWaveSourceModule = waveSourceModule;

        AppContext.getInstance().registerEvent("sys", this);

        AppContext.getInstance().registerEvent("viewsel", this);
    }
    
    private void initialize()
    {
        JMenuBar menuBar = AppContext.getInstance().getMainWinow().getMenuBar();

        fWaveSourceMenu = new JMenu("WaveSource");
        menuBar.add(fWaveSourceMenu);

        fAddSimulate = new JMenuItem("add simulated WaveSource");
        // Created disabled and never enabled in this class; when used it dispatches
        // AddSimWaveSourceCmd for this module.
        fAddSimulate.setEnabled(false);
        fWaveSourceMenu.add(fAddSimulate);
        fAddSimulate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                AppContext.getInstance().handleCommand(
                        new AddSimWaveSourceCmd(fWaveSourceModule));
            }
        });

        JToolBar toolBar = AppContext.getInstance().getMainWinow().getToolBar();
        fEnableAll = new JButton("Enable All");
        fDisableAll = new JButton("Disable All");
        toolBar.add(fEnableAll);
        toolBar.add(fDisableAll);
        // Both buttons dispatch EnableAllWaveSourceCmd through AppContext with true or false; the
        // command is not given fCurrentView.
        fEnableAll.addActionListener(e -> AppContext.getInstance().handleCommand(new EnableAllWaveSourceCmd(true)));
        fDisableAll.addActionListener(e -> AppContext.getInstance().handleCommand(new EnableAllWaveSourceCmd(false)));
        
        doUpdate();
    }
    
    private void doUpdate()
    {
        // Returns until init3 has built the toolbar buttons, so earlier events do no work.
        if (fEnableAll == null)
            return;
        IView view = AppContext.getInstance().getMainWinow().getActiveView(MainWindow.CENTER);
        // On a view change the listener moves from the old model to the new one, so the previous
        // view's model events stop reaching onEvent.
        if (fCurrentView != view)
        {
            if (fCurrentView != null)
                fCurrentView.getViewModel().removeEventListener(this);
            fCurrentView = view instanceof WaveSourceView ? (WaveSourceView) view : null;
            if (fCurrentView != null)
                fCurrentView.getViewModel().addEventListener(this);
        }
        fEnableAll.setVisible(fCurrentView != null);
        fDisableAll.setVisible(fCurrentView != null);
        if (fCurrentView != null)
        {
            fEnableAll.setEnabled(fCurrentView.getViewModel().isEnableAllAllowed());
            fDisableAll.setEnabled(fCurrentView.getViewModel().isDisableAllAllowed());
        }
    }
    

    public void onEvent(IEvent cEvent)
    {
        // Only init3 builds the widgets; other init ids and start are ignored, while viewsel and
        // every other id, including the current view model's events, run doUpdate.
        if( cEvent.getId().startsWith("init") )
        {
        	if(cEvent.getId().equals("init3"))
        	{
        		initialize();
        	}
        }
        else if( cEvent.getId().equals("start") )
        {
        	
        }
        else if( cEvent.getId().equals("viewsel") )
        {
            doUpdate();
        }
        else
        {
            doUpdate();
        }
    }

}
