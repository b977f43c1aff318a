package kd.bos.form.control.events;

/**
 * Host stand-in: asked for the children of a tree node that is opened.
 */
public interface TreeNodeQueryListener {

	void queryTreeNodeChildren(TreeNodeEvent evt);
}
