/*
 * Holds a shared list of filter file descriptions and a list of calibrations, both reached through
 * one lazily created instance. It answers lookups by filter name, and it lists filter names by
 * type, with a compatibility check for UCFX filters.
 */
package device.mibevex;

import device.mibevex.filter.FilterType;

import java.util.ArrayList;

public class MibeVexResourceManager {
	
	public static MibeVexResourceManager g_instance;
	
	/**
	 * The instance is created on first call without a lock.
	 */
	public static MibeVexResourceManager getInstance() {
		if (g_instance == null) {
			g_instance = new MibeVexResourceManager();
		}
		
		return g_instance;
	}
	
	private ArrayList<FilterFileInfo> fFilterInfoList = new ArrayList<FilterFileInfo>();
	
	private ArrayList<MibeVexCalibration> fCalibrationList = new ArrayList<MibeVexCalibration>();
	
	public ArrayList<MibeVexCalibration> getMibeVexCalibrations() {
		// Returns the list itself, so every caller sees any change made to it.
		return fCalibrationList;
	}
	
	public FilterFileInfo getFilterInfo(String info, FilterType type) {
		FilterFileInfo finfo = null;
		// Goes through the whole list, so with duplicate names the last match wins; null if none
		// matches.
		for (FilterFileInfo fi : fFilterInfoList) {
			String filename = fi.getFilterName();
			if (filename != null && filename.equals(info)) {
				finfo = fi;
			}
		}
		
		return finfo;
	}
	
	/**
	 * List all user channel filters
	 */
	public ArrayList<String> listAllCompatibleUCFFilters(int pixels, int speed, float startFreq, float endFreq) {
		ArrayList<String> list = new ArrayList<String>();
		for (FilterFileInfo info : fFilterInfoList) {
			if (info.getFilterType() == FilterType.UCF) {
				list.add(info.getFilterName());
			}
		}
		
		return list;
	}
	
	
	/**
	 * List all compatible user channel filters
	 */
	public ArrayList<String> listAllCompatibleUCFXFilters(int pixels, int speed, float startFreq, float endFreq) {
		ArrayList<String> list = new ArrayList<String>();
		for (FilterFileInfo info : fFilterInfoList) {
			// A filter is listed only if it is UCFX and isCompatible accepts the given pixels,
			// speed and frequency range.
			if (info.getFilterType() == FilterType.UCFX && info.isCompatible(pixels, speed, startFreq, endFreq)) {
				list.add(info.getFilterName());
			}
		}
		
		return list;
	}
}
