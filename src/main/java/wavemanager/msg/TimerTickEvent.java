package wavemanager.msg;

import wavemanager.SimpleEvent;

/**
 * Ereignis-Objekt, das vom Timer verschickt wird, um ein regelmaessiges in Erinnerung rufen zu ermoeglichen.
 */
public class TimerTickEvent extends SimpleEvent
{
	private long ticks;
	
	public TimerTickEvent(String topic, long ticks)
	{
		super(topic);
		this.ticks = ticks;
	}
	
	/**
	 * Takes an int while the field is a long, so counts above Integer.MAX_VALUE can only be set
	 * through the constructor.
	 */
	public void setTicks(int ticks)
	{
		this.ticks = ticks;
	}
	
	public long getTicks()
	{
		return ticks;
	}
}
