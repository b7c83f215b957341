/*
 * Node of the explorer tree that keeps itself entered under its name in its parent's child map;
 * setParent moves it between parents and keeps both maps consistent.
 */
package module.system;

import java.util.LinkedHashMap;

/**
 * Knoten des Explorer-Baums; map haelt seine Kinder nach Namen.
 */
public class TreeNode
{
	/**
	 * Keyed by child name: a second child with the same name replaces the first, and it keeps the
	 * first one's position.
	 */
	public LinkedHashMap<String, TreeNode> map = new LinkedHashMap<String, TreeNode>();

	private TreeNode fParent;
	private String fName;
	private int fType;
	private Object fData;
	private boolean fDeleted;

	public TreeNode(TreeNode parent, String name, int type, Object data)
	{
		fName = name;
		fType = type;
		fData = data;
		setParent(parent);
	}

	public String getName()
	{
		return fName;
	}

	public int getType()
	{
		return fType;
	}

	public Object getData()
	{
		return fData;
	}

	public void setParent(TreeNode parent)
	{
		// Removes the entry only if it is still this node, so a sibling that replaced it under the
		// same name stays.
		if (fParent != null && fParent.map.get(fName) == this) {
			fParent.map.remove(fName);
		}
		fParent = parent;
		if (parent != null) {
			parent.map.put(fName, this);
		}
	}

	public void clear()
	{
		// Children are dropped from the map but keep this node as their parent.
		map.clear();
	}

	public boolean isDeleted()
	{
		return fDeleted;
	}

	public void setDeleted(boolean deleted)
	{
		fDeleted = deleted;
	}

	@Override
	public String toString()
	{
		return fName;
	}
}
