/*
 * One product entry for JAXB XML binding. Public fields map to XML attributes, and description
 * maps to a child element. Field defaults and the link set in the constructor apply whenever the
 * XML leaves them out.
 */
package wavemanager.versionchecker;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ProductVersion {
	
    @XmlAttribute(name="product")
	public String productName="n.a";

    @XmlAttribute(name="islatest")    
	public boolean islatest;

    @XmlAttribute(name="version")    
	public String version="0.0"; 
	
    @XmlAttribute(name="date")    
	public String date;
    
    @XmlAttribute(name="link")    
	public String link;

    @XmlElement(name="Description")    
	public String description="dummy description";

	public ProductVersion() {
		link="http://www.vendor.example";
	}
	

}
