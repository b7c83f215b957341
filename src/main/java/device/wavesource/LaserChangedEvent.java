/*
 * Event whose id is always laserchg, whatever port it is built with.
 */
package device.wavesource;

import wavemanager.IEvent;

public class LaserChangedEvent implements IEvent 
{
	public LaserChangedEvent( final int _port)	{		
	}
	
	@Override
	public String getId() {
		return "laserchg";
	}
}
