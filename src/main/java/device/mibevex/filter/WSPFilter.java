/*
 * Holds filter text in the four-column format, loaded from a file or a string. It resamples that
 * text into entries on an even 1/fDivPerTHz grid, running from the first to the last parsed
 * frequency rather than the filter's own range. Each sample copies the nearest parsed point, so
 * lines must be in ascending frequency order.
 */
package device.mibevex.filter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class WSPFilter extends AbstractFilter
{
    @XmlElement(name = "DivPerTHz")
    protected int 	fDivPerTHz = 1000;
    @XmlElement(name ="UCFFile")
    private String	fUCFFile;
    private String	fUCFString;
	
	@SuppressWarnings("unused")
	private WSPFilter()
	{
		super();
	}

	public WSPFilter(float start, float stop)
	{
		super(start, stop);
	}

	public String getUCFFile()
	{
		return fUCFFile;
	}

	/**
	 * Lines are rejoined with newlines. A read failure, or a null or empty path, leaves empty
	 * text, and update then adds no entries.
	 */
	public void loadWSPFile(String file)
	{
		fUCFFile = file;
		
		if (fUCFFile != null && !fUCFFile.isEmpty())
		{
			BufferedReader reader = null;

			try
			{
				reader = new BufferedReader(new FileReader(fUCFFile));
				String line = null;
				StringBuilder stringBuilder = new StringBuilder();


				line = reader.readLine();
				while (line != null)
				{
					stringBuilder.append(line);
					stringBuilder.append("\n");

					line = reader.readLine();
				}

				fUCFString = stringBuilder.toString();
			}
			catch (Exception e)
			{
				fUCFString = "";
				e.printStackTrace();
			}
			finally
			{
				if (reader != null)
				{
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			update();
		}
		else
		{
			fUCFString = "";
			update();
		}
	}

	public void loadWSPText(String wspString)
	{
		fUCFString = wspString;

		update();
	}

	@Override
	public int update()
	{
		int i = 0;
		
		clearUCFXEntries();
		
		if (fUCFString != null)
		{
			float t, tStart, tStop, dt;
			int n = 0;
			ArrayList<UCFXEntry> appUCFXPoints = UCFXEntry.parseUCFXFilter(fUCFString);
			if (!appUCFXPoints.isEmpty())
			{
				tStart = appUCFXPoints.get(0).frequency;
				tStop = appUCFXPoints.get(appUCFXPoints.size()-1).frequency;
				dt = 1f / fDivPerTHz;
				i = 0;
				UCFXEntry appUCFXPoint = appUCFXPoints.get(0);
				
				t = tStart;
				while (t <= tStop)
				{
					// find point
					while (i + 1 < appUCFXPoints.size() && (t > appUCFXPoints.get(i + 1).frequency))
					{
						appUCFXPoint = appUCFXPoints.get(i + 1);
						i++;
					}
					
					// look if there is some point with closer frequency at right side
					if (i + 1 < appUCFXPoints.size() && Math.abs(t - appUCFXPoint.frequency) >= Math.abs(t - appUCFXPoints.get(i + 1).frequency))
					{
						// On a tie the right point wins: with points at 191.300 and 191.304 and t
						// = 191.302, the second is taken.
						appUCFXPoint = appUCFXPoints.get(i + 1);
						i++;
					}
					
					// add point
					addUCFXEntry(t, appUCFXPoint.attn, appUCFXPoint.phase, appUCFXPoint.port);
					
					// t is rebuilt from n in double, so rounding does not pile up over thousands
					// of steps.
					t = (float) (tStart + (double) dt * ++n);
				}
			}
		}
		
		// Returns the index of the last point used, not the number of entries, and 0 when nothing
		// parsed.
		return i;
	}

	/**
	 * Copies the source text and settings directly, without JAXB, and does not call update.
	 */
	public WSPFilter cloneFilter()
	{
		WSPFilter cloned = new WSPFilter(getStartFrequency(), getStopFrequency());
		cloned.fUCFFile = this.fUCFFile;
		cloned.fUCFString = this.fUCFString;
		cloned.fDivPerTHz = this.fDivPerTHz;
		
		return cloned;
	}
}
