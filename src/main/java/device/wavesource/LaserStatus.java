/*
 * Laser states, from offline through transitions to busy and error.
 */
package device.wavesource;

public enum LaserStatus
{
	OFFLINE,
	ENABLING,
	ENABLED,
	DISABLING,
	DISABLED,
	BUSY,
	ERROR
	
}
