package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeQueryListener;

/**
 * Host stand-in: a tree view; its nodes are recorded as they are at the time of printing.
 */
public class TreeView extends Control {

	private final List<TreeNode> nodes = new ArrayList<TreeNode>();

	private final List<TreeNodeClickListener> clickListeners = new ArrayList<TreeNodeClickListener>();

	private final List<TreeNodeQueryListener> queryListeners = new ArrayList<TreeNodeQueryListener>();

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		clickListeners.add(listener);
	}

	public List<TreeNodeClickListener> getTreeNodeClickListeners() {
		return clickListeners;
	}

	public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
		queryListeners.add(listener);
	}

	public void deleteAllNodes() {
		nodes.clear();
		put("nodes", nodes);
	}

	public void addNode(TreeNode node) {
		nodes.add(node);
		put("nodes", nodes);
	}

	/** The node with the given id, or null. */
	public TreeNode getNode(String nodeId) {
		for (TreeNode node : nodes) {
			TreeNode found = node.getTreeNode(nodeId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public void setMulti(boolean multi) {
		put("multi", multi);
	}

	public void setRootVisible(boolean visible) {
		put("rootVisible", visible);
	}

	public void focusNode(TreeNode node) {
		put("focus", node.getId());
	}

	public void expand(String nodeId) {
		put("expand", nodeId);
	}
}
