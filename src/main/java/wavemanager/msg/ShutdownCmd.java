/*
 * Command that ends the application through the shared application context.
 */
package wavemanager.msg;

import wavemanager.AppContext;
import wavemanager.ICommand;

/**
 * Beendet den WaveManager.
 */
public class ShutdownCmd implements ICommand
{
	@Override
	public void execute()
	{
		AppContext.getInstance().shutdown();
	}
}
