/*
 * Generates an entry table from shape parameters (type, center, bandwidth, window, attenuation,
 * port and phase model), which JAXB serializes. update clears the inherited table and refills it.
 * UCF loads a file through FilterFileInfo and resamples it with UCFXEntry.UCFToUCFX. BLOCKALL and
 * TRANSMITALL fill the whole device range. Every other type steps across the range at 1/fDivPerTHz
 * THz per point, assigning band, stop or Gaussian attenuation and a constant, delay or dispersion
 * phase. Setters only store values, so update must run again before the table reflects them.
 */
package device.mibevex.filter;

import device.mibevex.FilterFileInfo;
import device.mibevex.WavelengthUtil;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class FunctionFilter extends AbstractFilter
{
	@XmlElement(name = "Center")
	protected float fCenter;
	@XmlElement(name = "BandWidth")
	protected float fBandWidth;
	@XmlElement(name = "Window")
	protected float fWindow;
	@XmlElement(name = "Attn")
	protected float fAttn;
	@XmlElement(name = "Phase")
	protected float fPhase;
	@XmlElement(name = "Port")
	protected int fPort;
	@XmlElement(name = "Type")
	protected FilterType fType;
	@XmlElement(name = "IsWindowed")
	protected boolean fIsWindowed;
	/**
	 * This value also divides the 0.1 tolerance in update, so the default gives edge tolerance of
	 * 0.0001 THz.
	 */
	@XmlElement(name = "DivPerTHz")
	protected int fDivPerTHz = 1000; // 1 GHz per step --> 1 THz/1000 steps
	@XmlElement(name = "UCFxFilePath")
	protected String fUCFxFilePath;
	@XmlTransient
	protected ArrayList<UCFXEntry> fUCFxEntries;

	/**
	 * The PHASE default makes update apply fPhaseValue as a constant phase.
	 */
	@XmlElement(name = "PhaseType")
	protected PhaseType fPhaseType = PhaseType.PHASE;
	@XmlElement(name = "PhaseValue")
	protected float fPhaseValue;
	@XmlElement(name = "DelayValue")
	protected float fDelayValue;
	@XmlElement(name = "DispersionValue")
	protected float fDispersionValue;

	@XmlElement(name = "IsRepeat")
	protected boolean fIsRepeat;
	@XmlElement(name = "RepeatInterval")
	protected float fRepeatInterval;
	/**
	 * Counts the original profile, so 1 adds no copies and 3 adds two shifted copies in
	 * repeatProfile.
	 */
	@XmlElement(name = "RepeatTimes")
	protected int fRepeatTimes = 1;
	@XmlElement(name = "IsNM")
	protected boolean fIsNM = false;

	// for JAXBContext creation
	private FunctionFilter()
	{
	}

	public FunctionFilter(float StartFrequency, float StopFrequency)
	{
		super(StartFrequency, StopFrequency);
		fIsWindowed = false;
	}

	/**
	 * Only stores the parameters; phase model, repeat settings and the windowed flag stay as they
	 * were, and the table is not rebuilt.
	 */
	public void setupFilter(FilterType type, float center, float bandwidth, float attn, float phase, int port, float window, boolean isNM)
	{
		this.fType = type;
		this.fCenter = center;
		this.fWindow = window;
		this.fAttn = attn;
		this.fPhase = phase;
		this.fPort = port;
		this.fBandWidth = bandwidth;
		this.fIsNM = isNM;
	}

	@Override
	public int update()
	{
		try
		{
			// n is also the return value. In the stepped branches it ends as the number of points
			// visited; the UCF branch leaves it at 0.
			int n = 0;
			// update the ucfxEntry
			float phaseTerm = 0;
			// Clearing first lets update run repeatedly without entries piling up from earlier
			// calls.
			clearUCFXEntries();
			// Band and window edges are center ± half width. For example, center 193.1 and
			// bandwidth 0.05 give 193.075 and 193.125.
			float leftBandWDStopFreq = fCenter - fBandWidth / 2.0f;
			float rightBandWDStopFreq = fCenter + fBandWidth / 2.0f;
			float leftWinPoint = fCenter - fWindow / 2.0f;
			float rightWinPoint = fCenter + fWindow / 2.0f;
			float phValueForPhaseTerm = 0;

			// Only PHASE uses a constant. DELAY and DISPERSION start from 0 and are set per point
			// further down.
			if (fPhaseType == PhaseType.PHASE)
			{
				phValueForPhaseTerm = fPhaseValue;
			}

			if (fType == FilterType.UCF)
			{
				// Every resampled point gets fAttn added to its attenuation, the constant phase
				// added to its phase, and fPort as its port. addUCFXEntry clamps the sum at 60
				// again.
				FilterFileInfo ufi = new FilterFileInfo(this.fUCFxFilePath);
				ArrayList<UCFXEntry> ucfxe1 = UCFXEntry.parseUCFFilter(ufi.getFilterText());
				ArrayList<UCFXEntry> ucfxe2 = null;
				if (fIsWindowed)
				{
					// if windowed, windowed freq parameters used
					ucfxe2 = UCFXEntry.UCFToUCFX(ucfxe1, fCenter, leftWinPoint, rightWinPoint, fDivPerTHz);
				}
				else
				{
					ucfxe2 = UCFXEntry.UCFToUCFX(ucfxe1, fCenter, getStartFrequency(), getStopFrequency(), fDivPerTHz);
				}
				for (UCFXEntry entry : ucfxe2)
				{
					addUCFXEntry(entry.frequency, entry.attn + fAttn, entry.phase + phValueForPhaseTerm, fPort);
				}
			}
			else if (fType == FilterType.BLOCKALL || fType == FilterType.TRANSMITALL)
			{
				// The 99999 cap bounds the loop, and the break ends it past the stop frequency. A
				// range of 191 to 196 with 1000 steps per THz gives 5001 points, and n ends at
				// 5001.
				for (n = 0; n < 99999; n++)
				{
					float frequencyToConfig = getStartFrequency() + (float) n / fDivPerTHz;
					// if beyond the device frequency range
					if (frequencyToConfig > getStopFrequency())
						break; // break the loop
					// BLOCKALL writes 60 dB on port 0, and TRANSMITALL writes 0 dB on fPort; phase
					// is always 0.
					addUCFXEntry(frequencyToConfig, (fType == FilterType.BLOCKALL) ? 60 : 0, 0, (fType == FilterType.BLOCKALL) ? 0 : fPort);
				}
			}
			else
			{
				for (n = 0; n < 99999; n++)
				{
					float frequencyToConfig = getStartFrequency() + (float) n / fDivPerTHz;
					// if beyond the device frequency range
					if (frequencyToConfig > getStopFrequency())
						break; // break the loop

					// toleranceThz is 1/10 of GHz
					float toleranceThz = 0.1f;

					// This reduces to !windowed || (inside window). Without a window every point
					// passes; with one, points outside the half-open window get no entry at all.
					if ((!fIsWindowed || (frequencyToConfig >= leftWinPoint || Math.abs(frequencyToConfig - leftWinPoint) < toleranceThz / fDivPerTHz)
							&& (frequencyToConfig < rightWinPoint || Math.abs(frequencyToConfig - rightWinPoint) < toleranceThz / fDivPerTHz))
							|| !fIsWindowed)
					{
						// The phase term is recomputed inside the band, and at every point for
						// GAUSSIAN so its skirts carry the delay or dispersion phase too.
						if (((frequencyToConfig >= leftBandWDStopFreq || Math.abs(frequencyToConfig - leftBandWDStopFreq) < toleranceThz / fDivPerTHz) && (frequencyToConfig < rightBandWDStopFreq || Math.abs(frequencyToConfig
								- rightBandWDStopFreq) < toleranceThz / fDivPerTHz))
								|| fType == FilterType.GAUSSIAN)
						{
							// do something for phase term / dispersion
							if (fPhaseType == PhaseType.DELAY)
							{
								// Delay phase is linear about the band center, -2π·delay·(f −
								// center), so it is 0 at the center.
								phValueForPhaseTerm = (float) (-2 * Math.PI * fDelayValue * (frequencyToConfig - (leftBandWDStopFreq + rightBandWDStopFreq) / 2.0));
							}
							else if (fPhaseType == PhaseType.DISPERSION)
							{
								// Phase(i) = 2*Pi*c_0*D*(-Ln(lambda_0/lambda_i)
								// + lambda_0/lambda_i - 1);
								double c_0 = WavelengthUtil.C; // THz*nm
								// Wavelengths come from c/f. At the center the ratio is 1, and −ln
								// 1 + 1 − 1 gives a phase of 0.
								double lambda_0 = c_0 / ((leftBandWDStopFreq + rightBandWDStopFreq) / 2.0);
								double lambda_i = c_0 / frequencyToConfig;
								phValueForPhaseTerm = (float) (2 * Math.PI * c_0 * fDispersionValue * (-Math.log(lambda_0 / lambda_i) + lambda_0 / lambda_i - 1));
							}
						}

						if (((frequencyToConfig >= leftBandWDStopFreq) || Math.abs(frequencyToConfig - leftBandWDStopFreq) < toleranceThz / fDivPerTHz)
								&& (frequencyToConfig < rightBandWDStopFreq || Math.abs(frequencyToConfig - rightBandWDStopFreq) < toleranceThz / fDivPerTHz))
						{
							// Inside the band, GAUSSIAN uses its curve, BANDSTOP writes 60 dB on
							// port 0, and the other types write fAttn on fPort.
							if (fType == FilterType.GAUSSIAN)
							{
								// Gaussian type filter
								float gAttn = computeGaussian(frequencyToConfig);
								addUCFXEntry(frequencyToConfig, gAttn, phValueForPhaseTerm, fPort);
							}
							else if (fType == FilterType.BANDSTOP)
							{
								addUCFXEntry(frequencyToConfig, 60, phValueForPhaseTerm, 0);
							}
							else
							{
								addUCFXEntry(frequencyToConfig, fAttn, phValueForPhaseTerm, fPort);
							}
						}
						else
						// outside
						{
							// Outside the band, GAUSSIAN keeps phase and port while attenuation is
							// below 50 dB and uses port 0 with phase 0 above that. BANDSTOP passes
							// 0 dB on fPort, and the other types write 60 dB on port 0.
							if (fType == FilterType.GAUSSIAN)
							{
								// Gaussian type filter
								float gAttn = computeGaussian(frequencyToConfig);
								// control port series by blocking the attenuated region
								addUCFXEntry(frequencyToConfig, gAttn, (gAttn < 50) ? phValueForPhaseTerm : 0, gAttn < 50 ? fPort : 0);
							}
							else if (fType == FilterType.BANDSTOP)
							{
								addUCFXEntry(frequencyToConfig, 0, 0, fPort);
							}
							else
							{
								addUCFXEntry(frequencyToConfig, 60, 0, 0);
							}
						}
					}
				}
			}

			// Repeating needs a window because getRepeatInterval is at least the window width.
			if (fIsRepeat && fIsWindowed)
			{
				repeatProfile();
			}
			setValid(true);
			return n;
		}
		catch (Throwable thr)
		{
			// Any failure, such as an unreadable filter file, marks the filter invalid and returns
			// 0. Entries added before the failure stay in the table.
			setValid(false);
		}
		return 0;
	}

	/**
	 * Append the repeated entries for the ucfxentry
	 */
	private void repeatProfile()
	{
		// first duplicate the entries
		ArrayList<UCFXEntry> duplicatedEntries = new ArrayList<UCFXEntry>(ucfxentries.size() + 1);
		// Snapshots the current table so the copies are built from the unshifted profile, not from
		// entries appended during the loop.
		int n = 0;
		int llimit = ucfxentries.size();
		// duplicate the ucfxentries
		for (int i = 0; i < llimit; i++)
		{
			UCFXEntry entry = ucfxentries.get(i);
			// The last stored entry itself has its port rewritten to -(p+1), so port 2 becomes -3.
			// This marks the end of each segment in both the original and the copies.
			if (i == llimit - 1)
			{
				// last entry, set the port to be blocked
				entry.port = -(entry.port + 1);
			}
			duplicatedEntries.add(new UCFXEntry(entry.frequency, entry.attn, entry.phase, entry.port));
		}
		float repeatInterval = this.getRepeatInterval();
		// append the repeated ucfxentry
		for (int i = 1; i < fRepeatTimes; i++)
		{
			// Copy i is shifted by i·interval. With interval 0.1 and 3 times, the offsets are 0.1
			// and 0.2.
			float freqToAdd = i * repeatInterval;
			for (UCFXEntry entry : duplicatedEntries)
			{
				addUCFXEntry(entry.frequency + freqToAdd, entry.attn, entry.phase, entry.port);
			}
			// check upper bound, break if so
			if (!duplicatedEntries.isEmpty())
			{
				UCFXEntry lastEntry = duplicatedEntries.get(duplicatedEntries.size() - 1);
				// The loop stops after the first copy whose last frequency reaches the stop
				// frequency. That copy has already been added, so its points may lie past the
				// stop.
				if ((lastEntry.frequency + freqToAdd) >= getStopFrequency())
				{
					break;
				}
			}
		}
	}

	// order of supergaussian is 1 now.
	private float computeGaussian(float frequencyToConfig)
	{
		// Sigma is bandwidth / (2·√(2 ln 2)), which makes the bandwidth the full width at half
		// maximum. At a band edge the exponent is ln 2, exp gives 0.5, and the attenuation is
		// fAttn + 3.01 dB; the result is capped at 60.
		float gAttn;
		int order;
		double sigma, gFuncValue;
		order = 1;

		// canculate Standard Deviation
		sigma = fBandWidth / (2 * Math.pow(2 * Math.pow(Math.log(2), 1f / order), 0.5));

		// calculate Gaussian Function Value
		gFuncValue = Math.exp(-Math.pow(((double) (frequencyToConfig - fCenter) * (frequencyToConfig - fCenter)) / (2 * sigma * sigma), order));
		// Convert Gaussian Function Value to Attenuation
		gAttn = (float) (-10 * Math.log10(gFuncValue)) + fAttn;
		// if attenuation is larger than 60, set it to be 60
		gAttn = gAttn > 60 ? 60 : gAttn;
		return gAttn;
	}

	@XmlTransient
	public float getCenterFrequency()
	{
		return fCenter;
	}

	public void setCenterFrequency(float centerFrequency)
	{
		fCenter = centerFrequency;
	}

	@XmlTransient
	public float getBandwidth()
	{
		return fBandWidth;
	}

	public void setBandwidth(float bandwidth)
	{
		fBandWidth = bandwidth;
	}

	@XmlTransient
	public float getAttn()
	{
		return fAttn;
	}

	public void setAttn(float attn)
	{
		this.fAttn = attn;
	}

	@XmlTransient
	public int getPort()
	{
		return fPort;
	}

	public void setPort(int port)
	{
		fPort = port;
	}

	@XmlTransient
	public FilterType getType()
	{
		return fType;
	}

	public void setType(FilterType type)
	{
		this.fType = type;
	}

	@XmlTransient
	public float getWindow()
	{
		return fWindow;
	}

	@XmlTransient
	public boolean isWindowed()
	{
		return fIsWindowed;
	}

	public void setWindowed(boolean bWindow)
	{
		fIsWindowed = bWindow;
	}

	public void setUCFFile(String ufn)
	{
		fUCFxFilePath = ufn;
	}

	@XmlTransient
	public String getUCFxFilter()
	{
		return fUCFxFilePath;
	}

	@XmlTransient
	public PhaseType getPhaseType()
	{
		return fPhaseType;
	}

	public void setPhaseType(PhaseType phaseType)
	{
		this.fPhaseType = phaseType;
	}

	@XmlTransient
	public float getPhaseValue()
	{
		return fPhaseValue;
	}

	public void setPhaseValue(float phaseValue)
	{
		this.fPhaseValue = phaseValue;
	}

	@XmlTransient
	public float getDelayValue()
	{
		return fDelayValue;
	}

	public void setDelayValue(float delayValue)
	{
		this.fDelayValue = delayValue;
	}

	@XmlTransient
	public float getDispersionValue()
	{
		return fDispersionValue;
	}

	public void setDispersionValue(float dispersionValue)
	{
		this.fDispersionValue = dispersionValue;
	}

	@XmlTransient
	public boolean isRepeat()
	{
		return fIsRepeat;
	}

	public void setRepeat(boolean bRepeat)
	{
		fIsRepeat = bRepeat;
	}

	@XmlTransient
	public float getRepeatInterval()
	{
		// interval cannot be less than window
		return fRepeatInterval >= this.fWindow ? fRepeatInterval : fWindow;
	}

	public void setRepeatInterval(float repeatInterval)
	{
		this.fRepeatInterval = repeatInterval;
	}

	@XmlTransient
	public int getRepeatTimes()
	{
		return fRepeatTimes;
	}

	public void setRepeatTimes(int times)
	{
		this.fRepeatTimes = times;
	}

	public FunctionFilter cloneFilter()
	{
		// Copies parameters only. The clone's table stays empty until its update runs, and its
		// valid flag starts true.
		FunctionFilter clonedFilter = new FunctionFilter(getStartFrequency(), getStopFrequency());
		clonedFilter.fAttn = fAttn;
		clonedFilter.fBandWidth = fBandWidth;
		clonedFilter.fCenter = fCenter;
		clonedFilter.fDivPerTHz = fDivPerTHz;
		clonedFilter.fIsWindowed = fIsWindowed;
		clonedFilter.fPort = fPort;
		clonedFilter.fPhase = fPhase;
		clonedFilter.fType = fType;
		clonedFilter.fUCFxFilePath = fUCFxFilePath;
		clonedFilter.fWindow = fWindow;
		clonedFilter.fIsNM = fIsNM;

		// for phase term clone
		clonedFilter.fPhaseType = fPhaseType;
		clonedFilter.fPhaseValue = fPhaseValue;
		clonedFilter.fDelayValue = fDelayValue;
		clonedFilter.fDispersionValue = fDispersionValue;
		// for repeat clone
		clonedFilter.fIsRepeat = fIsRepeat;
		clonedFilter.fRepeatInterval = fRepeatInterval;
		clonedFilter.fRepeatTimes = fRepeatTimes;

		return clonedFilter;
	}
}
