/*
 * Logging sink with five levels, where the error level can also carry a Throwable.
 */
package device.mibevex;

public interface IMibeVexLogger {
	void trace(Object dbginfo);
	void debug(Object dbginfo);
	void info(Object dbginfo);
	void warn(Object dbginfo);
	void error(Object dbginfo);
	void error(Object dbginfo, Throwable t);
}
