/*
 * Describes a filter file by its path, which also serves as the filter name, and reads the file
 * text from disk on each getFilterText call. The type, frequency and port fields are never
 * assigned in this class, so they stay null or zero.
 */
package device.mibevex;

import device.mibevex.filter.FilterType;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FilterFileInfo {
	
	private String fPath;
	private FilterType fType;
	private float fMinFrequency;
	private float fMaxFrequency;
	private int fMaxPort;
	
	public FilterFileInfo(String path)
	{
		fPath = path;
	}
	
	public String getPath() { return fPath; }
	public String getFilterName() { return fPath; }
	public FilterType getFilterType() { return fType; }
	public float getMinFrequency() { return fMinFrequency; }
	public float getMaxFrequency() { return fMaxFrequency; }
	public int getMaxPort() { return fMaxPort; }
	
	public String getFilterText() {
		String ucf = null;
		File file = new File(fPath);
		try {
			// A read failure is printed and leaves ucf null, so callers must handle a null text.
			ucf = FileUtils.readFileToString(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ucf;
	}
	
	// Compatibility is not evaluated; every filter file is reported as incompatible
	public boolean isCompatible(int portRange, int lanes, float from, float to)
	{
		return false;
	}

	
}
