/*
 * Names the filter shapes that FunctionFilter.update picks its table-building branch from.
 */
package device.mibevex.filter;

public enum FilterType
{
	BANDPASS, BANDSTOP, GAUSSIAN, BLOCKALL, TRANSMITALL, UCF, UCFX
}
