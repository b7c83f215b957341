/*
 * Holds one filter point (frequency, attenuation, phase, port) and parses whitespace-separated
 * text into lists of them. parseUCFFilter reads three-column lines and sorts them; parseUCFXFilter
 * reads four-column lines in file order. UCFToUCFX resamples a UCF list, whose frequencies are
 * offsets from a center, onto an even grid, copying values from nearby points through
 * interpolate_entries.
 */
package device.mibevex.filter;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class UCFXEntry implements Comparable<UCFXEntry>
{
    public float frequency;
    public float attn;
    public float phase;
    public int port;
    
    public UCFXEntry()
    {
    }
    
    public UCFXEntry(float frequency, float attn, float phase, int port)
    {
        this.frequency = frequency;
        this.attn = attn;
        this.phase = phase;
        this.port = port;
    }

	/**
	 * Orders by frequency alone, ascending; entries at the same frequency compare equal whatever
	 * their other values.
	 */
	@Override
	public int compareTo(UCFXEntry o)
	{
		if(o.frequency > this.frequency)
			return -1;
		if(o.frequency < this.frequency)
			return 1;
		
		return 0;
	}
	
    public static ArrayList<UCFXEntry> parseUCFFilter(String filter)
    {
        StringReader reader = new StringReader(filter);

        BufferedReader bf = new BufferedReader(reader);
        String line;
        ArrayList<UCFXEntry> list = new ArrayList<UCFXEntry>();
        float curFrq,curValue,curPhase;
        try
        {
			while((line = bf.readLine()) != null)
			{
			    // Decimal commas become dots, so "191,5 2,0 0" reads as 191.5, 2.0 and 0. Values
			    // must still be separated by whitespace: a comma between them leaves one token
			    // that fails to parse.
			    line = line.replace(',', '.');

			    StringTokenizer tok = new StringTokenizer(line);

			    // first token in line = frequency;
			    if (tok.hasMoreTokens())
			    {
			        String frq = tok.nextToken();
			        curFrq = Float.parseFloat(frq);

			        // second token in line = attn. value
			        if (tok.hasMoreTokens())
			        {
			            String value = tok.nextToken();
			            curValue = Float.parseFloat(value);

			            // third token in line = phase
			            if (tok.hasMoreTokens())
			            {
			                String phase = tok.nextToken();
			                curPhase = Float.parseFloat(phase);

			                UCFXEntry filterPoint = new UCFXEntry(curFrq, curValue, curPhase, 0);
			                list.add(filterPoint);
			            }
			        }
			    }
			}
        }
        catch (Exception e)
        {
            // A single bad number empties the whole result, so callers get all points or none.
            // Port is always 0 here.
            e.printStackTrace();
            list.clear();
        }
        finally
        {
        	try {
				bf.close();
			} catch (Exception e) {
			}
        	try {
            reader.close();
			} catch (Exception e) {
			}
        }
        
        // UCFToUCFX needs ascending frequencies, which this sort provides.
        Collections.sort(list);
        
        return list;
    }
    
    /**
     * Same format as parseUCFFilter plus an integer fourth column for the port. Lines with fewer
     * than four tokens are skipped, and the list keeps file order, unsorted.
     */
    public static ArrayList<UCFXEntry> parseUCFXFilter(String filter)
    {
        StringReader reader = new StringReader(filter);
        BufferedReader bf = new BufferedReader(reader);
        
        String line;
        ArrayList<UCFXEntry> list = new ArrayList<UCFXEntry>();
        float curFrq,curValue,curPhase;
        int curPort;
        try
        {
			while((line = bf.readLine()) != null)
			{
			    line = line.replace(',', '.');

			    StringTokenizer tok = new StringTokenizer(line);

			    // first token in line = frequency;
			    if (tok.hasMoreTokens())
			    {
			        String frq =tok.nextToken();
			        curFrq=Float.parseFloat(frq);

			        // second token in line = attn. value
			        if (tok.hasMoreTokens())
			        {
			            String value = tok.nextToken();
			            curValue=Float.parseFloat(value);

			            // third token in line = phase
			            if (tok.hasMoreTokens())
			            {
			                String phase = tok.nextToken();
			                curPhase=Float.parseFloat(phase);

			                // fourth token in line = port
			                if (tok.hasMoreTokens())
			                {
			                    String port = tok.nextToken();
			                    // The port must be a plain integer: "1,0" becomes "1.0" and fails,
			                    // which clears the whole list.
			                    curPort=Integer.parseInt(port);
			                    UCFXEntry filterPoint = new UCFXEntry(curFrq, curValue, curPhase, curPort);
			                    list.add(filterPoint);
			                }
			            }
			        }
			    }
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            list.clear();
        }
        finally
        {
        	try
        	{
			bf.close();
        	}
        	catch (Exception e)
        	{	
        	}
        	try
        	{
            reader.close();
        	}
        	catch (Exception e)
        	{	
        	}
        }
        
        
        return list;
    }
    
    /**
     * Copies attenuation and phase from whichever neighbour is closer once shifted by
     * centerFrequency, with ties going to first. For example, first -0.01, last 0.02, center 193.0
     * and frequency 193.004 give distances 0.014 and 0.016, so first wins. If one neighbour is
     * null the other is used, so at least one must be non-null. Port is set to 0.
     */
    private static void interpolate_entries(float frequency, float centerFrequency, UCFXEntry first, UCFXEntry last, UCFXEntry newEntry)
    {
    	
    UCFXEntry srcPoint = null;
        // find the closest attn. value...

        if (first != null && last != null)
        {
            float dist1 = frequency - (first.frequency + centerFrequency);
            float dist2 = last.frequency + centerFrequency - frequency;

            if (dist1 <= dist2)
                srcPoint = first;
            else
                srcPoint = last;
        }
        else
        {
            if (first == null)
                srcPoint = last;
            else
                srcPoint = first;
        }
        
        newEntry.frequency = frequency;
        newEntry.attn = srcPoint.attn;
        newEntry.phase = srcPoint.phase;
        newEntry.port = 0;
    }
    
    /**
     * Samples are startFrequency + counter / divPerTHz, and list frequencies are offsets added to
     * centerFrequency, so the list must be ascending. i walks neighbouring pairs. When a sample
     * passes the pair's upper point, i advances without counting, and the same sample is retried
     * on the next pair.
     */
    public static ArrayList<UCFXEntry> UCFToUCFX(ArrayList<UCFXEntry> list, float centerFrequency, float startFrequency, float endFrequency, int divPerTHz)
    {
    	ArrayList<UCFXEntry> fList = new ArrayList<UCFXEntry>();

    	int counter = 0;
    	int i = 0;
        float curFrq = startFrequency;
        
        while(curFrq < endFrequency && i < list.size() - 1)
        {
        	curFrq = startFrequency + (float) counter / (divPerTHz );
        	float firstFrq = list.get(i).frequency;
        	float lastFrq = list.get(i + 1).frequency;
            if ( firstFrq + centerFrequency  <=  curFrq)
            {
            	if (lastFrq + centerFrequency  >  curFrq)
                {
            		// insert new entry
                    UCFXEntry fEntry = new UCFXEntry();
                    interpolate_entries (curFrq, centerFrequency, list.get(i), list.get(i + 1), fEntry);
                    fList.add(fEntry);
                    counter++;
                }
            	else
                {
            		i++;
                }
            }
            else
            {
                // With an ascending list, a sample lies before pair i only before the first point,
                // and it copies point i.
                UCFXEntry fEntry = new UCFXEntry();
                interpolate_entries (curFrq, centerFrequency, null, list.get(i), fEntry);
                fList.add(fEntry);
                counter++;
            }
            
        }

        // Once the pairs run out, the remaining samples copy the last point. The loop test sees
        // the frequency from the previous pass, so the final sample added is the first one at or
        // past endFrequency. An empty list needs startFrequency at or past endFrequency, or
        // get(-1) fails.
        curFrq = startFrequency + (float) counter / (divPerTHz );
        while (curFrq < endFrequency)
        {
        	UCFXEntry fEntry = new UCFXEntry();

            curFrq = startFrequency + (float) counter / (divPerTHz );
            interpolate_entries (curFrq, centerFrequency, list.get(list.size() - 1), null, fEntry);

            fList.add(fEntry);
            counter++;
        }
        
        return fList;
    }
}
