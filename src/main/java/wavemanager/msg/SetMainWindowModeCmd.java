package wavemanager.msg;

import wavemanager.AppContext;
import wavemanager.ICommand;

/**
 * Stellt den Modus des Hauptfensters ein.
 */
public class SetMainWindowModeCmd implements ICommand
{
	/** Soll der linke Bereich angezeigt werden? */
	private boolean showLeftPanel;
	/** Soll der untere Bereich angezeigt werden? */
	private boolean showBottomPanel;
	
	/** Erzeugt ein neues SetMainWindowModeCmd-Objekt.
	 * 
	 * @param showLeftPanel Soll der linke Bereich angezeigt werden?
	 * @param showBottomPanel Soll der untere Bereich angezeigt werden?
	 */
	public SetMainWindowModeCmd(boolean showLeftPanel, boolean showBottomPanel)
	{
		this.showLeftPanel = showLeftPanel;
		this.showBottomPanel = showBottomPanel;
	}
	
	@Override
	public void execute()
	{
		// The flags are fixed at construction, but the window changes only when the command is
		// executed.
		AppContext.getInstance().getMainWinow().setMode(showLeftPanel, showBottomPanel);
	}
}
