package wavemanager;

/**
 * Empfaenger von Ereignissen.
 */
public interface IEventListener
{
	void onEvent(IEvent event);
}
