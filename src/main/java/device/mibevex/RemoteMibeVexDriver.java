/*
 * Driver that forwards each device operation to a remote plug-in created from the class supplied
 * by the global configuration, and also acts as that plug-in's context and log4j-backed logger.
 * start must run first: it creates the plug-in, passes it the connect string and owner frame,
 * adopts the string it returns and records the final connect string in the connection history.
 * Remote failures are logged and rethrown as MibeVexException carrying the original message.
 */
package device.mibevex;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

public class RemoteMibeVexDriver implements IMibeVexDriver,	IMibeVexLogger, IRemoteMibeVexContext {
	Logger			logger = Logger.getLogger("RemoteMibeVex");
	private String		fConnectStr;
	private IMibeVexRemote fRemote;
	private Frame		fParent;

	RemoteMibeVexDriver(String connectstr, Frame parent)
	{
		fConnectStr = connectstr;
		fParent = parent;
	}
	
	@Override
	public void start() throws MibeVexException {
		try {
			loadRemoteProxy();
			// The returned string replaces fConnectStr, so getMibeVexLabel reports it from then
			// on; only a non-null getConnectString result enters the history.
			fConnectStr = fRemote.setConnectString(fConnectStr, fParent);
			String connstr = fRemote.getConnectString();
			if (connstr != null)
			{
				RemoteConnectionHistory history = RemoteConnectionHistory.getHistory();
				history.addConnection(connstr);
			}
		}
		catch (MibeVexException t) { 
			
			logger.error("Failed to load remote proxy", t);

			throw t;
		}
		catch (Throwable t) { 
			
			logger.error("Failed to load remote proxy(2)", t);
			// Other throwables, such as reflection errors from creating the plug-in, are unwrapped
			// one level so the cause's message, when there is one, is what reaches the user.
			if (t.getCause() != null)
				throw new MibeVexException(t.getCause().getMessage());
			else
				throw new MibeVexException(t.getMessage());
		}
		
	}
	protected boolean loadRemoteProxy() throws Exception{
		boolean				ret = false;

		Class <?> remoteclass = MibeVexGlobalConfiguration.getInstance().getRemoteExtensionClass();
		if (remoteclass != null)
		{
			// The plug-in class needs a public no-argument constructor; the driver registers
			// itself as context right away so the plug-in can log and read the version.
			fRemote = (IMibeVexRemote) remoteclass.getConstructor().newInstance();
			fRemote.setContext(this);
			ret = true;
		}
		return ret;
	}

	public String getSNO() throws MibeVexException {
		String devSNO = null;
		try {
			devSNO = fRemote.getSNO();
		}
		catch (Throwable t) {
			logger.error("Failed to get remote SNO", t);
			throw new MibeVexException(t.getMessage());
		}
		return devSNO;
	}

	@Override
	public MibeVexStatus getStatus() throws MibeVexException {
		MibeVexStatus ret =  MibeVexStatus.OFFLINE;
		try {
			ret = fRemote.getStatus();
		}
		catch (Throwable t) {
			logger.error("Failed to get remote SNO", t);
			
			throw new MibeVexException(t.getMessage());
		}
		return ret;
	}
	
	public int getConfiguration(ByteArrayOutputStream os) throws MibeVexException {
		int ret = 0;
		try {
			ret = fRemote.getConfiguration(os);
		}
		catch (Throwable t) {
			logger.error("Failed to get configuration", t);
			throw new MibeVexException(t.getMessage());
		}
		return ret;
	}

	@Override
	public int loadFilter(String name, String ucfString) throws MibeVexException
	{
		int res = 0;
		try {
			// Only MibeVexRemoteException is translated here, and the name argument is not sent to
			// the remote side.
			res = fRemote.loadFilter(ucfString);
		}
		catch (MibeVexRemoteException t) {
			logger.error("Failed to load filter", t);
			throw new MibeVexException(t.getMessage());
		}
		return res;
	}
	
	@Override
	public int loadPredefinedFilter(String name, int shape, float start, float stop, float step, int port)  throws MibeVexException
	{
		int res = 0;
		try {
			// The name is dropped here as well; shape is passed as the plug-in's type code.
			res = fRemote.loadPredefinedFilter(shape,start,stop, step, port);
		}
		catch (MibeVexRemoteException t) {
			logger.error("Failed to load predefined filter", t);
			throw new MibeVexException(t.getMessage());
		}
		return res;
	}

	@Override
	public String getCurrentFilter() throws MibeVexException {
		String ret = "";
		try {
			ret = fRemote.getCurrentProfile();
		}
		catch (MibeVexRemoteException t) {
			logger.error("Failed to get current filter", t);
			throw new MibeVexException(t.getMessage());
		}
		return ret;
	}

	@Override
	public void trace(Object dbginfo) {
		logger.trace(dbginfo);
		
	}

	@Override
	public void debug(Object dbginfo) {
		logger.debug(dbginfo);
		
	}

	@Override
	public void info(Object dbginfo) {
		logger.info(dbginfo);
	}

	@Override
	public void warn(Object dbginfo) {
		logger.warn(dbginfo);
	}

	@Override
	public void error(Object dbginfo) {
		logger.error(dbginfo);
		
	}

	@Override
	public void error(Object dbginfo, Throwable t) {
		logger.error(dbginfo, t);
		
	}

	@Override
	public IMibeVexLogger getLogger() {
		// The driver is its own logger, so plug-in log calls land in the RemoteMibeVex log4j
		// category.
		return this;
	}

	@Override
	public String getVersion() {
		return MibeVexConfiguration.getInstance().getVersion();
	}

	@Override
	public String getMibeVexLabel() throws MibeVexException {
		// Before start this is the string given at construction; a null string gives the label
		// "remote".
		return fConnectStr!=null?fConnectStr:"remote";
	}
}
