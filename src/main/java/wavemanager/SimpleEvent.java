package wavemanager;

/**
 * Ereignis, das nur aus seiner Id besteht.
 */
public class SimpleEvent implements IEvent
{
	private String fId;

	public SimpleEvent(String id)
	{
		fId = id;
	}

	@Override
	public String getId()
	{
		return fId;
	}
}
