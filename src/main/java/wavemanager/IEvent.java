package wavemanager;

/**
 * Ereignis, das ueber das AppContext oder eine EventListenerRegistry verschickt wird.
 */
public interface IEvent
{
	String getId();
}
