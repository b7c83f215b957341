/*
 * JAXB root element holding repeated ProductVersion children. The list stays null until
 * unmarshalling or init_test fills it.
 */
package wavemanager.versionchecker;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="SoftwareVersions")
public class SoftwareVersions {

	@XmlElement(name="ProductVersion")   
	public List<ProductVersion> productVersions;

	/**
	 * Replaces any existing list with two ProductVersion entries that keep all their default field
	 * values.
	 */
	public void init_test() {
		productVersions=new ArrayList<ProductVersion>();
		productVersions.add(new ProductVersion());
		productVersions.add(new ProductVersion());
	}
		
	
}
