package wavemanager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import wavemanager.versionchecker.ProductVersion;
import wavemanager.versionchecker.SoftwareVersions;

public class VersionChecker {
    public static int compare(String str1, String str2) {
		
        String s1 = normalisedVersion(str1);
        String s2 = normalisedVersion(str2);
        // Negative when str1 is older. A version with more parts sorts after its own prefix, so
        // "1.2.0" is newer than "1.2".
        return s1.compareTo(s2);
    }
 
    private static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }
 
    /**
     * Each part is left-padded with spaces to maxWidth so that plain string order matches numeric
     * order. "1.10" becomes "   1  10" and "1.9" becomes "   1   9". Parts longer than maxWidth
     * are kept whole and can then sort wrongly.
     */
    private static String normalisedVersion(String version, String sep, int maxWidth) {
        // LITERAL makes "." split on dots, not on any character.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
	
	/**
	 * Testet, ob eine neuere Version verfügbar ist.
	 * 
	 * @param ourver Die aktuelle Version.
	 * @param information Information.
	 * @param link Der Installer-Link.
	 * @param newver Die neue Version.
	 * @return Negativ: Es ist eine neuere Version verfügbar;
	 * Null: Die Versionen sind gleich, es wurde keine Version gefunden oder es trat ein Fehler auf;
	 * Positiv: Die aktuelle Version ist neuer als die verfügbare.
	 */
	public static int testVersion(String ourver, String information[], String link[], String newver[])
	{
		try {
			URL versionUrl = new URL("https://updates.example/sites/default/files/ws-software/wsversion.xml");
	        StringBuilder sb = new StringBuilder();
	        try (InputStream source = versionUrl.openStream();
	        		BufferedReader reader = new BufferedReader(new InputStreamReader(source, Charset.forName("UTF-8")))) {
		        int c;
		        while((c = reader.read()) != -1) {
		        	sb.append((char)c);
		        }
	        }
			
			JAXBContext jaxbc = JAXBContext.newInstance(SoftwareVersions.class);
			Unmarshaller unm = jaxbc.createUnmarshaller();
			// Keine DTDs und externen Entitäten aus der geladenen Datei verarbeiten.
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			SoftwareVersions sv = (SoftwareVersions)unm.unmarshal(xif.createXMLStreamReader(new StringReader(sb.toString())));
			
			// Only the first entry named "wavemanager" (in any case) that is flagged latest is
			// used. The out arrays are filled only in that case.
			for (ProductVersion p: sv.productVersions) {
				if (p.productName != null && p.productName.toLowerCase().equals("wavemanager")
						&& p.islatest) {
					information[0] = p.description;
					newver[0] = p.version;
					link[0] = p.link;
					return compare(ourver, newver[0]);
				}
			}
		}
		catch(Throwable ex) {
			ex.printStackTrace();
		}
		
		return 0;
	}
}
