/*
 * An event that carries an id and either a node path string or a File, depending on the
 * constructor; the other value stays null. The handled flag starts false and a receiver can set
 * it.
 */
package module.system;

import java.io.File;

import wavemanager.IEvent;

public class ExplorerActionEvent implements IEvent
{
	private String id;
	private String nodepath;
	private File file;
	private boolean isHandled;
	
	public ExplorerActionEvent(String id, String nodepath)
	{
		this.id = id;
		this.nodepath = nodepath;
		this.isHandled = false;
	}

	public ExplorerActionEvent(String id, File file)
	{
		this.id = id;
		this.file = file;
		this.isHandled = false;
	}

	
	@Override
	public String getId() {
		return id;
	}

	public String getNodepath() {
		return nodepath;
	}

	public File getFile() {
		return file;
	}

	public boolean isHandled()
	{
		return isHandled;
	}

	public void setHandled(boolean isHandled)
	{
		this.isHandled = isHandled;
	}

}
