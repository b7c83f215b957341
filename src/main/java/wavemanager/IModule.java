package wavemanager;

/**
 * Ein Modul des WaveManagers.
 */
public interface IModule
{
}
