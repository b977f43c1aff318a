package kd.bos.form.control.events;

/**
 * Host stand-in: listens to node clicks on a tree view.
 */
public interface TreeNodeClickListener {

	void treeNodeClick(TreeNodeEvent evt);
}
