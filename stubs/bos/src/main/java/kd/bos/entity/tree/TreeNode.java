package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: a node of a tree view, with its parent's id, its data and its children.
 */
public class TreeNode {

	private final String parentid;

	private final String id;

	private final String text;

	private Object data;

	private boolean expend;

	private List<TreeNode> children;

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public String getParentid() {
		return parentid;
	}

	public String getId() {
		return id;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setExpend(boolean expend) {
		this.expend = expend;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		children.add(child);
	}

	public void addChildren(List<TreeNode> nodes) {
		for (TreeNode node : nodes) {
			addChild(node);
		}
	}

	/** This node or the node below it with the given id, or null. */
	public TreeNode getTreeNode(String nodeId) {
		if (id.equals(nodeId)) {
			return this;
		}
		if (children != null) {
			for (TreeNode child : children) {
				TreeNode found = child.getTreeNode(nodeId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return id + ":" + text + (children == null || children.isEmpty() ? "" : children.toString());
	}
}
