/*
 * Whether a laser is tuned continuously or by grid.
 */
package device.wavesource;

public enum FrequencyMode
{
	CONTINUOUS,
	GRID
}
