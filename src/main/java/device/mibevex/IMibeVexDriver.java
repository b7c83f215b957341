/*
 * Driver contract through which a device is started, given custom or predefined filters, and
 * queried for its label, active filter and status; every call can fail with MibeVexException.
 */
package device.mibevex;

public interface IMibeVexDriver {
	void start() throws MibeVexException;
	int loadFilter(String name, String ucfString) throws MibeVexException;
	String getCurrentFilter() throws MibeVexException ;
	String getMibeVexLabel() throws MibeVexException;
	int loadPredefinedFilter(String name, int shape, float start, float stop, float step, int port)  throws MibeVexException;
	MibeVexStatus getStatus() throws MibeVexException;

}
