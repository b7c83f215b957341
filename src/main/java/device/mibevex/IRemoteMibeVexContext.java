/*
 * Host services given to a remote plug-in: a logger and the application version string.
 */
package device.mibevex;

public interface IRemoteMibeVexContext {
	IMibeVexLogger		getLogger();
	String 					getVersion();
}
