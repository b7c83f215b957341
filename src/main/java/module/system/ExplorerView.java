/*
 * Shows the ExplorerModel's tree in a Swing JTree on the left side of the main window and rebuilds
 * it whenever a "treeupdate" event arrives. Each JTree node wraps a TreeNode as its user object. A
 * mouse press selects the row under the cursor; a right-click then builds a popup from the model's
 * context menu for that node, and a double-click runs the node's default action.
 */
package module.system;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.MainWindow;
import wavemanager.ui.ViewSetting;

/**
 * Zeigt den Baum des ExplorerModel im linken Bereich des Hauptfensters.
 */
public class ExplorerView implements IView, IEventListener
{
	private ExplorerModel fModel;
	private JTree fTree;
	private JScrollPane fComponent;
	private ViewSetting fViewSetting;

	public ExplorerView(ExplorerModel model)
	{
		fModel = model;
		// Starts with no root; onEvent supplies one.
		fTree = new JTree(new DefaultTreeModel(null));
		fComponent = new JScrollPane(fTree);
		fViewSetting = new ViewSetting(this, MainWindow.LEFT, "Explorer", ViewSetting.MODE_NOCLOSE);

		fTree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				TreePath path = fTree.getPathForLocation(e.getX(), e.getY());
				if (path == null) {
					// Presses outside any row are ignored.
					return;
				}
				// The row is selected before any action, so it is highlighted for right-clicks
				// too.
				fTree.setSelectionPath(path);
				// Relies on build storing a TreeNode as the user object of every JTree node.
				final TreeNode node = (TreeNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (SwingUtilities.isRightMouseButton(e)) {
					JPopupMenu popup = new JPopupMenu();
					for (final String action : fModel.getContextMenuList(node)) {
						JMenuItem item = new JMenuItem(action);
						// Each item passes its own label to performNodeAction along with the node.
						item.addActionListener(a -> fModel.performNodeAction(node, action));
						popup.add(item);
					}
					// An empty action list shows no popup.
					if (popup.getComponentCount() > 0) {
						popup.show(fTree, e.getX(), e.getY());
					}
				} else if (e.getClickCount() == 2) {
					fModel.performNodeAction(node);
				}
			}
		});

		// Registering before repopulateTree means any event that call posts already reaches this
		// view.
		fModel.addEventListener(this);
		fModel.repopulateTree();
	}

	private DefaultMutableTreeNode build(TreeNode node)
	{
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
		// Recurses through map, a LinkedHashMap, so children appear in the order they were added.
		for (TreeNode child : node.map.values()) {
			treeNode.add(build(child));
		}
		return treeNode;
	}

	@Override
	public void onEvent(IEvent event)
	{
		// Events with other ids are ignored.
		if (event.getId().equals("treeupdate")) {
			((DefaultTreeModel) fTree.getModel()).setRoot(build(fModel.getRootNode()));
			// Setting a new root collapses the tree; getRowCount grows as rows expand, so this
			// loop also reaches newly shown children and ends with every node open.
			for (int i = 0; i < fTree.getRowCount(); i++) {
				fTree.expandRow(i);
			}
		}
	}

	@Override
	public String getId()
	{
		return "explorer";
	}

	@Override
	public JComponent getComponent()
	{
		return fComponent;
	}

	@Override
	public ViewSetting getViewSetting()
	{
		return fViewSetting;
	}
}
