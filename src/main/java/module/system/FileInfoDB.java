/*
 * Caches file metadata in an embedded Derby database named wsdb. The constructor connects,
 * creating the database and its tables if the plain connect fails. It then prepares four reusable
 * statements on the RESOURCES table, which the query, list, delete and insert methods bind and
 * run. Those methods print and swallow errors, returning null, an empty or partial list, or
 * leaving the data unchanged. lockDB and unlockDB manage a cooperative lock flag that callers must
 * pair themselves; the data methods do not take it.
 */
package module.system;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * cached file information
 *
 */
public class FileInfoDB
{
	private Connection	 fDatabaseConnection;
	private boolean fIsLocked = false;
	/**
	 * A dedicated monitor object; new String keeps it distinct from the interned literal.
	 */
	private String fSync = new String("Sync");

	/*
	 * RESOURCES table statements
	 */
	private PreparedStatement insertStatement = null;
	/**
	 * All four statements stay null if preparation fails; the data methods' catch blocks then
	 * print the resulting exception.
	 */
	private PreparedStatement deleteStatement = null;
	private PreparedStatement queryStatement = null;
	private PreparedStatement listallStatement = null;
		
	public FileInfoDB() throws Exception
	{
		initializeDatabase();
	}

	
	
	/**
	 * Waits in one-second slices until the flag is clear, then claims it, and ignores interrupts
	 * while waiting. It is not reentrant: a second lockDB from the same thread blocks until some
	 * thread unlocks.
	 */
	public void lockDB()
	{
		synchronized (fSync) {
			while (fIsLocked) {
				try {
					fSync.wait(1000);
				} catch (Exception e) {
				}
			}
			fIsLocked = true;
			fSync.notifyAll();
		}
	}
	
	public void unlockDB()
	{
		// Clears the flag regardless of which thread set it, then wakes all waiters.
		synchronized (fSync) {
			fIsLocked = false;
			fSync.notifyAll();
		}
	}
	
	
	public FileInfo getFileInfo(String filepath)
	{
		try {
			// Columns are read by position, following the layout in createTables: 1 is PATH, 3 is
			// SIZE and 4 is MODIFYDATE; TYPE is skipped. Returns null when no row matches or on
			// any error.
			queryStatement.setString(1, filepath);
			ResultSet rs = queryStatement.executeQuery();
			if (rs.next()) {
				FileInfo fi = new FileInfo();
				fi.setFilepath(rs.getString(1));
				fi.setSize(rs.getLong(3));
				Timestamp ts = rs.getTimestamp(4);
				fi.setLastmodify(new Date(ts.getTime()));
				return fi;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<String> getAllFilePath()
	{
		ArrayList<String> fs = new ArrayList<String>();
		
		try {
			String filepath;
			ResultSet rs = listallStatement.executeQuery();
			while (rs.next()) {
				filepath = rs.getString(1);
				fs.add(filepath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fs;
	}
	
	
	public void deleteFile(String filepath)
	{		
		try {
			// PATH is the primary key, so at most one row is removed and rc prints as 0 or 1.
			// Matching WSP rows are removed with it by cascade.
			deleteStatement.setString(1, filepath);
			int rc = deleteStatement.executeUpdate();
			System.out.println("deleted rc=" + rc);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void insertFile(String filepath, FileInfo fi)
	{
		try {
			// An existing path violates the primary key; the exception is printed and the stored
			// row is left as it was.
			insertStatement.setString(1, filepath);
			insertStatement.setString(2, "*");
			insertStatement.setLong(3, fi.getSize());
			insertStatement.setTimestamp(4, new java.sql.Timestamp(fi.getLastmodify().getTime()));
			int rc = insertStatement.executeUpdate();
			System.out.println("updated rc=" + rc);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

    protected 	void initializeDatabase() throws Exception
    {
    	String dbName = "wsdb";
    	String driver = "org.apache.derby.jdbc.EmbeddedDriver";    	
    	
    	// The first connect has no create flag. Any Throwable there, including a failed driver
    	// load, leads to a second connect with create=true followed by table creation. If that
    	// second connect throws, the exception leaves the constructor.
    	try {
    		Driver f = (Driver) Class.forName(driver).newInstance();
    		if (f != null) {
    			fDatabaseConnection = DriverManager.getConnection("jdbc:derby:" + dbName);
    		}
    	} catch (Throwable e) {
    		fDatabaseConnection = DriverManager.getConnection("jdbc:derby:" + dbName + ";create=true");    		
    		createTables();
    	}
    	
    	if (fDatabaseConnection != null) {
    		try {
    			insertStatement = fDatabaseConnection.prepareStatement("insert into RESOURCES values (?, ?, ?, ?)");
    			deleteStatement = fDatabaseConnection.prepareStatement("delete from RESOURCES where PATH=?");
    			queryStatement = fDatabaseConnection.prepareStatement("select * from RESOURCES where PATH=?");
    			listallStatement = fDatabaseConnection.prepareStatement("select PATH from RESOURCES");
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
    	}
    }

    protected void createTables()
    {
		// Each table is created in its own try, so a RESOURCES table that already exists does not
		// stop WSP creation; such errors are printed. WSP rows reference RESOURCES paths and are
		// deleted along with them.
		try
		{
			PreparedStatement psCreate = fDatabaseConnection.prepareStatement("create table RESOURCES" +
					" (PATH varchar(2048), TYPE varchar(32), SIZE bigint, MODIFYDATE timestamp, primary key(PATH))");
			psCreate.execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}

    	try
    	{
    		PreparedStatement psCreate = fDatabaseConnection.prepareStatement("create table WSP " +
    				"(PATH varchar(2048), STARTFREQ double, ENDFREQ double, MAXATTN double, foreign key (PATH) references RESOURCES(PATH) on delete cascade)");
    		psCreate.execute();    		
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }

}
