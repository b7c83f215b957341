package device.wavesource.ui;

import device.wavesource.AddSimWaveSourceCmd;
import device.wavesource.WaveSourceModule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;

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
        
        doUpdate();
    }
    
    private void doUpdate()
    {
    }
    

    public void onEvent(IEvent cEvent)
    {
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
