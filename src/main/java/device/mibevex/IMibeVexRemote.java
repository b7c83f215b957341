/*
 * Plug-in contract for a remote device link: the connect string is set first, then serial number,
 * status, configuration download and filter loading go through it, each able to fail with
 * MibeVexRemoteException.
 */
package device.mibevex;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;

public interface IMibeVexRemote {
	/**
	 * Integer result codes; for example a getConfiguration result of WS_SUCCESS (0) is the only
	 * value the connect command accepts.
	 */
	public static int WS_SUCCESS = 0;
	public static int WS_ERROR = -1;
	public static int WS_INVALID_FILTERFORMAT = -32;
	public String   setConnectString(String connectstr, Frame parent ) throws MibeVexRemoteException;
	public String   getConnectString();
	public String   getSNO() throws MibeVexRemoteException;
	public MibeVexStatus getStatus() throws MibeVexRemoteException;
	public int 		getConfiguration(ByteArrayOutputStream os) throws MibeVexRemoteException ;
	public String 	getCurrentProfile() throws MibeVexRemoteException;
	public int loadPredefinedFilter(int type,float start, float stop, float step, int port) throws MibeVexRemoteException;
	public int loadFilter(String ucfx) throws MibeVexRemoteException;
	public void setContext(IRemoteMibeVexContext ctx);

}
