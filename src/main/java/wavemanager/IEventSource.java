package wavemanager;

/**
 * Quelle von Ereignissen, bei der sich Empfaenger anmelden.
 */
public interface IEventSource
{
	/**
	 * Tests remove the same listener instance they added, once their wait is over.
	 */
	void addEventListener(IEventListener listener);

	void removeEventListener(IEventListener listener);
}
