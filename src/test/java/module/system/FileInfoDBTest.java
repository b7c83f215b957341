/*
 * Takes one file record through insert, read, listing and deletion in FileInfoDB. Derby's home is
 * set to a fresh temporary folder, so the database starts with no records.
 */
package module.system;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** File records in the embedded Derby database. */
public class FileInfoDBTest
{
	@Test
	public void recordsAreInsertedReadListedAndDeleted() throws Exception
	{
		System.setProperty("derby.system.home", Files.createTempDirectory("derby").toString());
		FileInfoDB db = new FileInfoDB();
		FileInfo fi = new FileInfo();
		fi.setSize(1234);
		fi.setLastmodify(new Date(1700000000000L));
		db.insertFile("/wsp/a.wsp", fi);

		FileInfo read = db.getFileInfo("/wsp/a.wsp");
		assertEquals("/wsp/a.wsp", read.getFilepath());
		assertEquals(1234, read.getSize());
		// The modification time comes back exact to the millisecond.
		assertEquals(1700000000000L, read.getLastmodify().getTime());
		assertEquals(java.util.List.of("/wsp/a.wsp"), db.getAllFilePath());

		db.deleteFile("/wsp/a.wsp");
		assertNull(db.getFileInfo("/wsp/a.wsp"));
		// After deleting, the path is neither found nor listed.
		assertTrue(db.getAllFilePath().isEmpty());
	}
}
