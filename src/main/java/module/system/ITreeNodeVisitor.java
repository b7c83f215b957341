package module.system;

/**
 * Besucher der Knoten des Explorer-Baums; true beendet den Durchlauf.
 */
public interface ITreeNodeVisitor
{
	/**
	 * A caller that records each node it is given is left holding the node that returned true.
	 */
	boolean visitTreeNode(TreeNode node);
}
