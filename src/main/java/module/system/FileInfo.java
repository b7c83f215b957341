/*
 * A plain holder for file metadata: path, size and modification time as stored in the RESOURCES
 * table, plus type, derived frequency, attenuation, bandwidth and port ranges, and valid and
 * parsed flags. It has no logic of its own. FileInfoDB fills only path, size and last-modified
 * date when it reads a row, and reads only size and date when it inserts one.
 */
package module.system;

import java.util.Date;

public class FileInfo
{
	protected String filepath;
	protected String type;
	protected Date lastmodify;
	protected long size;
	
	/**
	 * The derived ranges default to zero until set, so an unfilled instance reports zero-width
	 * ranges.
	 */
	protected float startFreq;
	protected float stopFreq;
	protected float minAttn;
	protected float maxAttn;
	protected float minBandwidth;
	protected float maxBandwidth;
	protected int minPort;
	protected int maxPort;
	/**
	 * Both flags start false and change only through their setters.
	 */
	protected boolean isValid;
	protected boolean isParsed;
	
	//
	// file info from database
	//
	public String getFilepath()
	{
		return filepath;
	}
	
	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}

	/**
	 * The date is returned as held; insertFile calls getTime on it, so it must be set before an
	 * insert.
	 */
	public Date getLastmodify()
	{
		return lastmodify;
	}

	public void setLastmodify(Date lastmodify)
	{
		this.lastmodify = lastmodify;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	
	
	//
	// derived file info
	//
	public String getType()
	{
		return type;
	}

	/**
	 * getFileInfo does not fill this field, and insertFile writes "*" to the TYPE column whatever
	 * it holds.
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	
	public float getStartFreq()
	{
		return startFreq;
	}

	public void setStartFreq(float startFreq)
	{
		this.startFreq = startFreq;
	}

	public float getStopFreq()
	{
		return stopFreq;
	}

	public void setStopFreq(float stopFreq)
	{
		this.stopFreq = stopFreq;
	}

	public float getMinAttn()
	{
		return minAttn;
	}

	public void setMinAttn(float minAttn)
	{
		this.minAttn = minAttn;
	}

	public float getMaxAttn()
	{
		return maxAttn;
	}

	public void setMaxAttn(float maxAttn)
	{
		this.maxAttn = maxAttn;
	}

	public float getMinBandwidth()
	{
		return minBandwidth;
	}

	public void setMinBandwidth(float minBandwidth)
	{
		this.minBandwidth = minBandwidth;
	}

	public float getMaxBandwidth()
	{
		return maxBandwidth;
	}

	public void setMaxBandwidth(float maxBandwidth)
	{
		this.maxBandwidth = maxBandwidth;
	}

	public int getMinPort()
	{
		return minPort;
	}

	public void setMinPort(int minPort)
	{
		this.minPort = minPort;
	}

	public int getMaxPort()
	{
		return maxPort;
	}

	public void setMaxPort(int maxPort)
	{
		this.maxPort = maxPort;
	}

	public boolean isValid()
	{
		return isValid;
	}

	public void setValid(boolean isValid)
	{
		this.isValid = isValid;
	}

	public boolean isParsed()
	{
		return isParsed;
	}

	public void setParsed(boolean isParsed)
	{
		this.isParsed = isParsed;
	}
}
