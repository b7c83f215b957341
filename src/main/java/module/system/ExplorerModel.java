/*
 * Maintains the explorer tree of devices and resource files for the UI. Nodes are recycled through
 * treeNodeRepo: a rebuild marks every node deleted, recreates the tree with createTreeNode (which
 * revives a matching node instead of making a new one), then drops nodes still marked. Listeners
 * get "treeupdate" only if a node was added or removed. Rebuilds run on events with id "devadded"
 * or "1s". Node actions turn a node into either an ExplorerActionEvent posted on "exp" or a
 * command that shows a device view.
 */
package module.system;

import device.mibevex.MibeVexConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;
import wavemanager.IView;
import wavemanager.SimpleEvent;
import wavemanager.msg.SetViewVisibilityCmd;

public class ExplorerModel implements IDevice, IEventListener, IEventSource
{
	private static Logger logger = LoggerFactory.getLogger("expm");

	private TreeNode fRootNode;
	private TreeNode fDeviceNode;
	
	/**
	 * Set whenever the node set changes during a rebuild; decides whether listeners are notified.
	 */
	private boolean fTreeChanged;
	
	/**
	 * Holds every node not yet pruned; createTreeNode searches it so a node keeps its identity
	 * across rebuilds.
	 */
	protected  ArrayList<TreeNode> treeNodeRepo = new ArrayList<TreeNode>();
	
	public ExplorerModel()
	{
		// build initial tree
		fTreeChanged = true;
		
		fRootNode = createTreeNode(null, "WaveManager", 1, "Root");
				
		// register for device changes
		AppContext.getInstance().registerEvent("sys", this);
		AppContext.getInstance().registerEvent("1sec", this);
	}
	
	// node types: 1 = root, 3 = device, 4 = file resource
	protected TreeNode createTreeNode(TreeNode parent, String name, int type, Object data)
	{
		// A node matches when name and type agree and, for type 4, data is equal too, so
		// same-named files in different folders stay distinct. For type 4, data is dereferenced
		// and must not be null. A match is cleared, reparented and undeleted; if several match,
		// the last one wins. Only a newly made node flags a change.
		TreeNode node = null;

		for (TreeNode n : treeNodeRepo) {
			if (n.getName().equals(name) && n.getType() == type && (n.getType() != 4 || data.equals(n.getData()))) {
				node = n;
				node.clear();
				node.setParent(parent);
				node.setDeleted(false);
			}
		}

		if (node == null) {
			node = new TreeNode(parent, name, type, data);
			fTreeChanged = true;
			treeNodeRepo.add(node);
		}
		
		return node;
	}
	
	@Override
	public String getId()
	{
		return "expdev";
	}
	
	public TreeNode getRootNode()
	{
		return fRootNode;
	}

	public void repopulateTree()
	{
		// Resetting the flag first means only this rebuild's additions and removals count.
		fTreeChanged = false;
		
		// mark for delete
		for (TreeNode node : treeNodeRepo) {
			node.setDeleted(true);
		}		

		// rebuild
		fRootNode = createTreeNode(null, "WaveManager", 1, "Root");
		
		loadDevices();		
		// Each resource folder becomes a type-4 node whose data is the directory File. Only its
		// direct files with the given extension are added beneath it.
		loadMibeVexResource(createTreeNode(fRootNode, "WSP", 4, new File(MibeVexConfiguration.getInstance().getWSPDir())), "wsp");
		loadMibeVexResource(createTreeNode(fRootNode, "UCF", 4, new File(MibeVexConfiguration.getInstance().getUCFDir())), "ucf");
		loadMibeVexResource(createTreeNode(fRootNode, "flexgrid", 4, new File(MibeVexConfiguration.getInstance().getGridDir())), "wsgrid");
		loadMibeVexResource(createTreeNode(fRootNode, "WSConfig", 4, new File(MibeVexConfiguration.getInstance().getWsconfigDir())), "wsconfig");
		
		// remove delete tag nodes
		ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
		// Any node not revived above no longer matches a device or file, so it is pruned.
		for (TreeNode node : treeNodeRepo) {
			if (node.isDeleted()) {
				fTreeChanged = true;
				nodes.add(node);
			}
		}
		treeNodeRepo.removeAll(nodes);
		
		if (fTreeChanged) {
			logger.info("tree changed");
			fireEvent(new SimpleEvent("treeupdate"));
		}
	}
	
	public void loadDevices()
	{
		for (IDevice dev : AppContext.getInstance().listDevices()) {
			String devid = dev.getId();
			// The model's own id and "sysdev" are skipped. A device node's name and data are both
			// its id, which performNodeAction uses to find the view.
			if (devid != null && !devid.equals("expdev") && !devid.equals("sysdev")) {
				createTreeNode(fRootNode, devid, 3, devid);
			}
		}
	}

	public void loadMibeVexResource(TreeNode parentNode, String fileExt)
	{
		// listFiles returns null for a missing or unreadable folder, in which case nothing is
		// added.
		File[] fs = ((File) parentNode.getData()).listFiles();
		if (fs != null) {
			for (File f : fs) {			
				loadMibeVexResource0(parentNode, f, fileExt, false);
			}
		}
	}

	public void loadMibeVexResource0(TreeNode parentNode, File file, String fileExt, boolean recurse)
	{
		// Names starting with a dot are skipped. With recurse set, a directory becomes a node and
		// its children load beneath it; otherwise directories are ignored. The extension is
		// lowercased before comparing, so "A.WSP" matches fileExt "wsp"; a null fileExt accepts
		// any file.
		if (file.getName().startsWith(".")) {
			// omit hidden files
		} else if (recurse && file.isDirectory()) {
			parentNode = createTreeNode(parentNode, file.getName(), 4, file);
			File[] fs = file.listFiles();
			for (File f : fs) {
				loadMibeVexResource0(parentNode, f, fileExt, recurse);
			}
		} else if (file.isFile()) {
			String filename = file.getName();
			if (fileExt == null || FilenameUtils.getExtension(filename).toLowerCase().equals(fileExt)) {
				createTreeNode(parentNode, filename, 4, file);
			}
		}
	}

	
	public void performNodeAction(TreeNode node)
	{
		// A file node posts "fileact" with the canonical path, a device node shows its view, and a
		// directory node does nothing.
		if (node.getType() == 4) {
			try {
				if (((File) node.getData()).isFile()) {
					// getCanonicalPath can throw an IOException, which is caught and printed
					// below.
					ExplorerActionEvent event = new ExplorerActionEvent("fileact", ((File) node.getData()).getCanonicalPath());
					AppContext.getInstance().postEvent("exp", event);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (node.getType() == 3) {
			IView view = AppContext.getInstance().getView((String) node.getData());
			AppContext.getInstance().handleCommand(new SetViewVisibilityCmd(view, true));
		}
	}

	public void performNodeAction(TreeNode node, String action)
	{
		// Only "Run Simulation" on a type-4 node does anything; it posts the File itself under
		// "runsim".
		if (node.getType() == 4) {
			try {
				if (action.equals("Run Simulation")) {
					ExplorerActionEvent event = new ExplorerActionEvent("runsim", (File) node.getData());
					AppContext.getInstance().postEvent("exp", event);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (node.getType() == 3) {
		}		
	}
	
	public boolean walkTree(TreeNode node, ITreeNodeVisitor visitor)
	{		
		// Walks the tree depth-first, visiting each node before its children (in the map's order).
		// A visitor returning true stops the walk, and the true propagates up to the caller.
		boolean rc = visitor.visitTreeNode(node);
		if (!rc && node.map != null) {
			Collection<TreeNode> nodes = node.map.values();
			for (TreeNode tn : nodes) {
				rc = walkTree(tn, visitor);
				if (rc) break;
			}
		}
		
		return rc;
	}
	
	public ArrayList<String> getContextMenuList(TreeNode node)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		// "Run Simulation" is offered only for file nodes whose name ends in ".wsconfig"
		// (case-insensitive), which is the action performNodeAction(node, action) accepts. Other
		// nodes get an empty list.
		if (node.getType() == 3) {
		} else if (node.getType() == 4) {
			File f = (File) node.getData();
			if (f != null && f.getName().toLowerCase().endsWith(".wsconfig")) {
				list.add("Run Simulation");
			}
		}
		
		return list;
	}

	@Override
	public void onEvent(IEvent event)
	{
		// A "devadded" rebuild runs on the calling thread; a "1s" rebuild is queued onto the Swing
		// event thread.
		if (event.getId().equals("devadded")) {
			repopulateTree();
		} else if (event.getId().equals("1s")) {
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					repopulateTree();
				}
			});
		}
	}
	
	
	protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();

	
	@Override
	public void addEventListener(IEventListener listener)
	{
		fListenerRegistry.addListener(listener);
	}

	@Override
	public void removeEventListener(IEventListener listener)
	{
		fListenerRegistry.removeListener(listener);
	}


	private void fireEvent(IEvent e)
	{
		fListenerRegistry.fireEvent(e);
	}
}
