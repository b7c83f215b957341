/*
 * Checks VersionChecker against files under stubs/update-server: a URL stream handler factory
 * answers https requests from local files, so the update check runs without the network, and a
 * second test checks that dotted versions are ordered by number.
 */
package wavemanager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.jupiter.api.Test;

import device.mibevex.MibeVexConfiguration;

/** The update check against the update server's stand-in, served without the network. */
public class VersionCheckerTest
{
	@Test
	public void newerVersionOnTheServerIsFound() throws Exception
	{
		File server = new File(System.getProperty("basedir"), "stubs/update-server");
		// The factory can be set only once per JVM, and a second call throws an Error, so this
		// test can run only once per JVM; returning null leaves other protocols to the default
		// handlers.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u)
			{
				return new URLConnection(u) {
					@Override
					public void connect()
					{
					}

					@Override
					public InputStream getInputStream() throws java.io.IOException
					{
						return new FileInputStream(new File(server, u.getPath()));
					}
				};
			}
		});
		String[] information = new String[1], link = new String[1], newver = new String[1];
		// The arrays are out parameters that testVersion fills in; a negative result means the
		// running version is older than the server's.
		assertTrue(VersionChecker.testVersion(MibeVexConfiguration.getInstance().getVersion(), information, link, newver) < 0);
		assertEquals("1.1.0", newver[0]);
		assertTrue(information[0].contains("1.1.0"));
		assertTrue(link[0].startsWith("https://updates.example/"));
		assertEquals(0, VersionChecker.testVersion("1.1.0", information, link, newver));
	}

	@Test
	public void compareOrdersVersionsByNumber()
	{
		// By number, 9 is less than 10, although a plain string comparison would put "1.0.10"
		// first.
		assertTrue(VersionChecker.compare("1.0.9", "1.0.10") < 0);
		assertTrue(VersionChecker.compare("2.0", "1.9.9") > 0);
		assertEquals(0, VersionChecker.compare("1.2.3", "1.2.3"));
	}
}
