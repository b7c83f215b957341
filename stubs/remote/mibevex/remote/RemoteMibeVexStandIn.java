/*
 * Stand-in for the remote MibeVex extension (the access to a MibeVex behind a network, which
 * can't be had here). Named by MibeVexGlobalConfiguration.xml in the configuration folder,
 * it is loaded by device.mibevex.RemoteMibeVexDriver as the IMibeVexRemote.
 */
package mibevex.remote;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.mibevex.IMibeVexRemote;
import device.mibevex.IRemoteMibeVexContext;
import device.mibevex.MibeVexRemoteException;
import device.mibevex.MibeVexStatus;

public class RemoteMibeVexStandIn implements IMibeVexRemote
{
	private String fConnectString;
	private String fCurrentProfile = "";
	private IRemoteMibeVexContext fContext;

	@Override
	public String setConnectString(String connectstr, Frame parent) throws MibeVexRemoteException
	{
		if (connectstr == null || connectstr.trim().isEmpty()) {
			throw new MibeVexRemoteException("no remote MibeVex address given");
		}
		fConnectString = connectstr;
		return fConnectString;
	}

	@Override
	public String getConnectString()
	{
		return fConnectString;
	}

	@Override
	public String getSNO() throws MibeVexRemoteException
	{
		Matcher m = Pattern.compile("\\d+").matcher(fConnectString == null ? "" : fConnectString);
		if (!m.find()) {
			throw new MibeVexRemoteException("no serial number in " + fConnectString);
		}
		return m.group();
	}

	@Override
	public MibeVexStatus getStatus()
	{
		return MibeVexStatus.READY;
	}

	@Override
	public int getConfiguration(ByteArrayOutputStream os) throws MibeVexRemoteException
	{
		os.writeBytes(("remote MibeVex configuration SN" + getSNO() + "\n").getBytes(StandardCharsets.UTF_8));
		return WS_SUCCESS;
	}

	@Override
	public String getCurrentProfile()
	{
		return fCurrentProfile;
	}

	@Override
	public int loadPredefinedFilter(int type, float start, float stop, float step, int port)
	{
		return WS_SUCCESS;
	}

	@Override
	public int loadFilter(String ucfx)
	{
		fCurrentProfile = ucfx;
		return WS_SUCCESS;
	}

	@Override
	public void setContext(IRemoteMibeVexContext ctx)
	{
		fContext = ctx;
		fContext.getLogger().info("remote MibeVex stand-in connected to WaveManager " + ctx.getVersion());
	}
}
