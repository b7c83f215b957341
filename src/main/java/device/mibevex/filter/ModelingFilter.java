/*
 * Asks a MibeVexDevice once at index 2000 + port to set the enabled flag, then samples index 1000
 * across the device range into entries. toWSPFilter passes those entries on as text.
 */
package device.mibevex.filter;

import device.mibevex.MibeVexDevice;

import javax.xml.bind.annotation.XmlElement;

public class ModelingFilter extends AbstractFilter
{
    protected MibeVexDevice	fMibeVex;
    @XmlElement(name = "Port")
    protected int				fPort;
    protected float				fStart, fStop;
    protected boolean			isModelingEnabled = true;

    protected ModelingFilter() {}

    public ModelingFilter(MibeVexDevice mibeVex, int port)
    {
        super(mibeVex.getStartFrequency(), mibeVex.getStopFrequency());

        fMibeVex = mibeVex;

        fPort = port;
    }

    @Override
    public int update()
    {
        int count = 0;
        float frequency = 0;
        float[] attenuation = new float[1];
        float[] phase = new float[1];
        int[] port = new int[1];
        int res = 0;

        fStart = fMibeVex.getStartFrequency();
        fStop = fMibeVex.getStopFrequency();

        clearUCFXEntries();

        // The probe index is offset by the port, so port 3 gives 2003. Only the start frequency is
        // asked, and only a result of exactly 0 counts as enabled.
        int index = 2000 + fPort;
        res = fMibeVex.getFrequencyPointSetting(fStart, attenuation, phase, port, index);

        isModelingEnabled = (res == 0) ? true : false;

        frequency = fStart;
        while (frequency <= fStop)
        {
            // The sweep uses index 1000 for every point, whatever fPort is. Rejected points are
            // skipped but still counted, so the return is points queried.
            index = 1000;
            res = fMibeVex.getFrequencyPointSetting(frequency, attenuation, phase, port, index);
            if (res >= 0)
            {
                addUCFXEntry(frequency, attenuation[0], phase[0], port[0]);
            }
            count++;

            frequency = fStart + (float) count * 0.001F;
        }
        return count;
    }

    public WSPFilter toWSPFilter()
    {
        WSPFilter wspFilter = new WSPFilter(getStartFrequency(), getStopFrequency());

        wspFilter.loadWSPText(getUCFXString());

        return wspFilter;
    }

    public boolean isModelingEnabled()
    {
        return isModelingEnabled;
    }
}
