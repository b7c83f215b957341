package wavemanager;

/**
 * Ein Geraet im AppContext.
 */
public interface IDevice
{
	String getId();
}
