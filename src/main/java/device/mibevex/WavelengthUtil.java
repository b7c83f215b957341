/*
 * Converts optical frequency in THz to and from wavelength in nm using lambda = C / f. Also
 * converts band widths and band edges between the two units around a centre.
 */
package device.mibevex;

public class WavelengthUtil {

	/**
	 * Speed of light in nm·THz, so 193 THz gives 299792.458 / 193, about 1553.3 nm.
	 */
	public static final double C = 2.99792458e5;

	public static double THz2NM(double thz) {
		return C / thz;
	}

	public static double NM2THz(double nm) {
		return C / nm;
	}

	/**
	 * 
	 * @param centerFreq
	 *            in THz
	 * @param bandwidth
	 *            in THz
	 * @return bandwidth in NM
	 */
	public static double BandwidthTHz2NM(double centerFreq, double bandwidth) {
		// The width in nm of a band of the given THz width, found from the centre frequency.
		return C
				* (java.lang.Math.sqrt(1 + bandwidth * bandwidth / (centerFreq * centerFreq)) - 1)
				* 2 / bandwidth;
	}

	/**
	 * Both arguments are in nm; the shorter-wavelength edge has the higher frequency, so the
	 * result is positive.
	 */
	public static double BandwidthNM2THz(double centerFreq, double bandwidth) {
		return NM2THz(centerFreq - bandwidth * 0.5)
				- NM2THz(centerFreq + bandwidth * 0.5);
	}

	public static double NMBandStartTHz(double centerFreqTHz,
			double bandwidthTHz) {
		double bandNM = BandwidthTHz2NM(centerFreqTHz, bandwidthTHz);
		// The longer-wavelength edge gives the lower frequency, so this is the band's start.
		return NM2THz(THz2NM(centerFreqTHz) + bandNM * 0.5);
	}

	public static double NMBandStopTHz(double centerFreqTHz,
			double bandwidthTHz) {
		double bandNM = BandwidthTHz2NM(centerFreqTHz, bandwidthTHz);
		return NM2THz(THz2NM(centerFreqTHz) - bandNM * 0.5);
	}

	public static void main(String[] args) {

		
		System.out.println(BandwidthTHz2NM(193, 0.01));
		System.out.println(BandwidthTHz2NM(195, 0.01));
	}

}
