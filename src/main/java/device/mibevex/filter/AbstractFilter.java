/*
 * Holds a filter's device frequency range and a table of per-frequency entries, each with a
 * frequency, attenuation, phase and port. Subclasses fill the table through addUCFXEntry, and
 * getUCFXString renders it as tab-separated text. JAXB serializes the start and stop frequencies
 * through the annotated fields, because the matching getters are marked transient. update does
 * nothing here and returns 0; subclasses rebuild the table in it. The valid flag starts true.
 */
package device.mibevex.filter;

import device.mibevex.IFilter;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class AbstractFilter implements IFilter
{
	@XmlElement
	protected float deviceStartFrequency;
	@XmlElement
	protected float deviceStopFrequency;
	protected ArrayList<UCFXEntry> ucfxentries;
	protected boolean validFlag;

	public void clearUCFXEntries()
	{
		ucfxentries.clear();
	}

	/**
	 * Attenuation above 60 is clamped to 60 before the entry is stored, so 75 is stored as 60;
	 * lower values, including negatives, are stored unchanged.
	 */
	public void addUCFXEntry(float frequency, float attn, float phase, int port)
	{
		// limit attenuation to 60
		if (attn > 60)
			attn = 60;
		ucfxentries.add(new UCFXEntry(frequency, attn, phase, port));
	}

	@Override
	public int update()
	{
		return 0;
	}

	public int getSize()
	{
		return ucfxentries.size();
	}

	public float getFrequency(int index)
	{
		return ucfxentries.get(index).frequency;
	}

	public float getAttn(int index)
	{
		return ucfxentries.get(index).attn;
	}

	public float getPhase(int index)
	{
		return ucfxentries.get(index).phase;
	}

	public int getPort(int index)
	{
		return ucfxentries.get(index).port;
	}

	@XmlTransient
	public float getStartFrequency()
	{
		return deviceStartFrequency;
	}

	public void setStartFrequency(float StartFrequency)
	{
		this.deviceStartFrequency = StartFrequency;
	}

	@XmlTransient
	public float getStopFrequency()
	{
		return deviceStopFrequency;
	}

	public void setStopFrequency(float StopFrequency)
	{
		this.deviceStopFrequency = StopFrequency;
	}

	@Override
	public String getUCFXString()
	{
		StringBuilder buff = new StringBuilder();
		for (UCFXEntry entry : ucfxentries)
		{
			// Each entry becomes one line: frequency with four decimals, attenuation and phase
			// with %f's six decimals, and port as an integer, joined by tabs and ended with "\n".
			// An empty table gives "".
			buff.append(String.format("%1$.4f\t%2$f\t%3$f\t%4$d\n", entry.frequency, entry.attn, entry.phase, entry.port));
		}
		return buff.toString();
	}

	/**
	 * Creates the table with an initial capacity of 6000 entries.
	 */
	protected AbstractFilter()
	{
		// for XML
		this.validFlag = true;
		ucfxentries = new ArrayList<UCFXEntry>(6000);
	}

	public AbstractFilter(float StartFrequency, float StopFrequency)
	{
		// Chaining to this() creates the entry table and sets the valid flag before the range is
		// stored.
		this();
		this.deviceStartFrequency = StartFrequency;
		this.deviceStopFrequency = StopFrequency;
	}

	@Override
	@XmlTransient
	public boolean isValid()
	{
		return this.validFlag;
	}

	public void setValid(boolean b)
	{
		this.validFlag = b;
	}
}
