/*
 * Builds a new entry table by merging a base filter's table with a difference filter's table,
 * walking both with their own indexes. Base entries are copied while they lie below the current
 * difference frequency. The constructor then switches mode, skips base entries that are still
 * lower, and copies difference entries until one with a negative port ends the segment and returns
 * it to base copying. Once either table is exhausted, the remaining base entries are appended. The
 * interleaving only works when both tables ascend in frequency.
 */
package device.mibevex.filter;

import device.mibevex.IFilter;

public class BlendFilter extends AbstractFilter
{
	private static final int MODE_BASE_FILTER_PROCESSING = 1;
	private static final int MODE_SCANING_DIFFERENCE_FILTER = 2;

	public BlendFilter(IFilter baseFilter, IFilter differenceTerm)
	{
		super(baseFilter.getStartFrequency(), baseFilter.getStopFrequency());
		int mode = MODE_BASE_FILTER_PROCESSING;
		int baseFilterIndex = 0;
		int differenceTermIndex = 0;
		int diffTermPort = 0;
		float differenceFilterFrequencyLowerLimit = 0;

		// Difference entries below the base start frequency are consumed but never copied.
		differenceFilterFrequencyLowerLimit = baseFilter.getStartFrequency();

		while (baseFilterIndex < baseFilter.getSize() && differenceTermIndex < differenceTerm.getSize())
		{
			float phase, attn, freq;
			freq = baseFilter.getFrequency(baseFilterIndex);
			float diffFreq = differenceTerm.getFrequency(differenceTermIndex);

			if (mode == MODE_BASE_FILTER_PROCESSING)
			{
				if (freq < diffFreq) // copy base filter
				{
					attn = baseFilter.getAttn(baseFilterIndex);
					phase = baseFilter.getPhase(baseFilterIndex);
					int port = baseFilter.getPort(baseFilterIndex);
					addUCFXEntry(freq, attn, phase, port);
					baseFilterIndex++;
				}
				else
				// we need to process the difference term
				{
					mode = MODE_SCANING_DIFFERENCE_FILTER;
				}
			}
			else if (mode == MODE_SCANING_DIFFERENCE_FILTER)
			{
				if (freq < diffFreq) // skip base filter entries below the difference term
				{
					baseFilterIndex++;
					continue;
				}

				// A negative port marks the last entry of a segment. It decodes as -(p+1), so -3
				// becomes port 2; this is the encoding FunctionFilter.repeatProfile writes.
				diffTermPort = differenceTerm.getPort(differenceTermIndex);

				if (diffTermPort >= 0)
				{
					if (diffFreq >= differenceFilterFrequencyLowerLimit)
					{
						attn = differenceTerm.getAttn(differenceTermIndex);
						phase = differenceTerm.getPhase(differenceTermIndex);
						addUCFXEntry(diffFreq, attn, phase, diffTermPort);

					}
				}
				else
				{
					if (diffFreq >= differenceFilterFrequencyLowerLimit)
					{
						attn = differenceTerm.getAttn(differenceTermIndex);
						phase = differenceTerm.getPhase(differenceTermIndex);
						addUCFXEntry(diffFreq, attn, phase, -(diffTermPort + 1));
					}
					mode = MODE_BASE_FILTER_PROCESSING;
				}

				// The difference index advances whether or not the entry was copied, so each
				// difference entry is visited once.
				differenceTermIndex++;
			}

		}

		// clean up for final items based on base filter table
		for (; baseFilterIndex < baseFilter.getSize(); baseFilterIndex++)
		{
			float freq, phase, attn;
			freq = baseFilter.getFrequency(baseFilterIndex);
			attn = baseFilter.getAttn(baseFilterIndex);
			phase = baseFilter.getPhase(baseFilterIndex);
			int port = baseFilter.getPort(baseFilterIndex);
			addUCFXEntry(freq, attn, phase, port);
		}
	}

}
