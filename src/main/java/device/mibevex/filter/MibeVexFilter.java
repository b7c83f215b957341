/*
 * Mirrors one indexed filter of a MibeVexDevice. update samples the device's current range into
 * entries, and toWSPFilter hands the result to a WSPFilter as text.
 */
package device.mibevex.filter;

import device.mibevex.MibeVexDevice;

import javax.xml.bind.annotation.XmlElement;

public class MibeVexFilter extends AbstractFilter {
	protected MibeVexDevice fMibeVex;
	@XmlElement(name = "Index")
	protected int fIndex;

	protected float fStart, fStop;

	protected MibeVexFilter() {
	}

	public MibeVexFilter(MibeVexDevice deviceProxy, int index) {
		super(deviceProxy.getStartFrequency(), deviceProxy.getStopFrequency());

		fMibeVex = deviceProxy;

		fIndex = index;
	}

	@Override
	public int update() {
		int count = 0;
		float frequency = 0;
		float[] attenuation = new float[1];
		float[] phase = new float[1];
		int[] port = new int[1];
		int res = 0;

		fStart = fMibeVex.getStartFrequency();
		fStop = fMibeVex.getStopFrequency();

		clearUCFXEntries();

		// Steps every 0.001 from start to stop inclusive, recomputed from count so rounding does
		// not accumulate. Points the device answers with a negative result are skipped but still
		// counted, so the return is points queried, not entries added.
		frequency = fStart;
		while (frequency <= fStop) {
			res = fMibeVex.getFrequencyPointSetting(frequency, attenuation, phase, port, fIndex);
			if (res >= 0) {
				addUCFXEntry(frequency, attenuation[0], phase[0], port[0]);
			}
			count++;

			frequency = fStart + (float) count * 0.001F;
		}
		return count;
	}

	public WSPFilter toWSPFilter() {
		WSPFilter wspFilter = new WSPFilter(getStartFrequency(), getStopFrequency());

		wspFilter.loadWSPText(getUCFXString());

		return wspFilter;
	}
}
