/*
 * Converts between frequency in THz and wavelength in nm with one formula, because wavelength
 * times frequency equals c. For example, 299792.458/192 THz gives about 1561.419 nm.
 */
package wavemanager.util;

public class WaveConverter {
	
	final public static double C = 299792458;

	public static double THzToNm(double THz) {
		// The constant is c in m/s scaled by 1e-9·1e12, so nm times THz gives 299792.458. An input
		// of 0 returns Infinity.
		return 299792.458/THz;
	}
	
	public static double NmToTHz(double nm) {
		return 299792.458/nm;
	}
	
	public static void main(String[] args) {
		
		System.out.println(THzToNm(192));		
		System.out.println(NmToTHz(1561.419));
		System.out.println(NmToTHz(THzToNm(192)));
		
	}
	
}
