package wavemanager;

/**
 * Befehl, der ueber AppContext.handleCommand ausgefuehrt wird.
 */
public interface ICommand
{
	void execute();
}
