package wavemanager;

/**
 * Aufgabe, die ueber AppContext.runTask im Hintergrund ausgefuehrt wird.
 */
public interface ITask
{
	void run();
}
