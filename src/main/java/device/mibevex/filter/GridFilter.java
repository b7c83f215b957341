/*
 * Builds a filter curve from a channel grid. The GridConfig is sized from the start-to-stop span
 * and holds GridEntry records. update walks those records and emits one entry per 1/fDivPerTHz
 * step: samples inside a channel take its attenuation and port, gaps take 0 on port 0, and
 * everything after the last channel up to the stop frequency takes 60. JAXB maps the object to XML
 * for cloneFilter, toXml and fromXml.
 */
package device.mibevex.filter;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement
public class GridFilter extends AbstractFilter
{
    public final static String	VERSION_1_0 = "1.0";

    @XmlElement(required = false, name = "Version")
    protected String		fVersion = VERSION_1_0;
    @XmlElement
    protected GridConfig	fGridConfig;
    protected int			fDivPerTHz = 1000;

    /**
     * Used by JAXB; fGridConfig stays null unless the XML supplies it, and update needs it set.
     */
    protected GridFilter() {}

    public GridFilter(float start, float stop)
    {
        super(start, stop);

        fGridConfig = new GridConfig(getSliceNumber());
        fGridConfig.fStartFrequency = start;
    }

    /**
     * @return the gridConfig
     */
    public GridConfig getGridConfig()
    {
        return fGridConfig;
    }

    /**
     * @param gridConfig
     *            the gridConfig to set
     */
    public void setGridConfig(GridConfig gridConfig)
    {
        fGridConfig = gridConfig;
    }

    public void clearGridConfig()
    {
        fGridConfig = new GridConfig(getSliceNumber());
        fGridConfig.fStartFrequency = getStartFrequency();
    }

    /**
     * Counts whole 0.0125-wide steps in the span, then rounds to the nearest ten. For example, a
     * span of 4.9 gives 392 steps, and (392 + 5) / 10 * 10 = 390. A stop below start falls back to
     * 400.
     */
    private int getSliceNumber()
    {
        int slices = 0;

        int sliceSteps = (int) ((getStopFrequency() - getStartFrequency()) / 0.0125);
        if(sliceSteps < 0)
        {
            slices = 400;
        }
        else
        {
            // round to the nearest multiple of ten
            slices = ((sliceSteps + 5) / 10) * 10;
        }

        return slices;
    }

    /**
     * Rebuilds the entries from scratch. count is both the sample index (frequency = start + count
     * / fDivPerTHz, so count 5 at 1000 gives start + 0.005) and the returned number of entries
     * added.
     */
    @Override
    public int update()
    {
        clearUCFXEntries();

        int count = 0;
        // calculate filter to reproduce grid
        float frequency = 0;
        float attenuation = 0;
        float phase = 0;
        int port = 0;

        // Entries are taken in list order up to the one marked last. The inner loop ends only when
        // a sample reaches the entry's channel stop. That sample is not added here but is
        // re-tested against the next entry, so no frequency is skipped or repeated.
        for(GridEntry gridEntry : fGridConfig.getGridEntries())
        {
            if(gridEntry.isLastEntry())
            {
                break;
            }

            while (true)
            {
                frequency = getStartFrequency() + (float) count / fDivPerTHz;
                // Inside the grid loop, the sample at count 0 is emitted open on port 0, whatever
                // channel it falls in.
                if(count == 0)
                {
                    attenuation = 0.00f;
                    port = 0;
                }
                else if(frequency >= fGridConfig.getChannelStartFrequency(gridEntry))
                {
                    if(frequency < fGridConfig.getChannelStopFrequency(gridEntry))
                    {
                        attenuation = gridEntry.attenuation;
                        port = gridEntry.port;
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    // A gap before this channel's start is emitted open on port 0.
                    attenuation = 0.00f;
                    port = 0;
                }

                addUCFXEntry(frequency, attenuation, phase, port);
                count++;
            }
        }

        // the remaining range up to the stop frequency is blocked
        attenuation = 60f;
        // Samples run up to and including the stop frequency. port keeps the last value set in the
        // grid loop, and phase stays 0 throughout.
        while (true)
        {
            frequency = getStartFrequency() + (float) count / fDivPerTHz;
            if(frequency > getStopFrequency())
            {
                break;
            }

            addUCFXEntry(frequency, attenuation, phase, port);
            count++;
        }

        return count;
    }

    /**
     * Deep copy by a JAXB round trip, so the copy holds only what the XML mapping writes. Any
     * failure prints the stack trace and returns null.
     */
    public GridFilter cloneFilter()
    {
        GridFilter clonedFilter = null;

        try
        {

            StringWriter writer = new StringWriter();

            JAXBContext context = JAXBContext.newInstance(GridFilter.class);
            javax.xml.bind.Marshaller marshaller = context.createMarshaller();
            marshaller.marshal(this, writer);


            javax.xml.bind.Unmarshaller unmarshaller = context.createUnmarshaller();
            StringReader sreader = new StringReader(writer.getBuffer().toString());
            clonedFilter = (GridFilter) unmarshaller.unmarshal(sreader);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return clonedFilter;
    }

    public String toXml()
    {
        String xml = null;

        try
        {
            StringWriter writer = new StringWriter();

            JAXBContext context = JAXBContext.newInstance(GridFilter.class);
            javax.xml.bind.Marshaller marshaller = context.createMarshaller();
            marshaller.marshal(this, writer);

            xml = writer.getBuffer().toString();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        return xml;
    }

    /**
     * Parses with DTD support and external entities turned off on the StAX reader. Any failure,
     * including a null string, returns null with nothing printed.
     */
    public static GridFilter fromXml(String xml)
    {
        GridFilter filter = null;
        try
        {
            JAXBContext context = JAXBContext.newInstance(GridFilter.class);
            javax.xml.bind.Unmarshaller unmarshaller = context.createUnmarshaller();

            StringReader reader = new StringReader(xml);

            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader streamReader = inputFactory.createXMLStreamReader(reader);

            filter = (GridFilter) unmarshaller.unmarshal(streamReader);
        }
        catch (Throwable t)
        {

        }

        return filter;
    }
}
