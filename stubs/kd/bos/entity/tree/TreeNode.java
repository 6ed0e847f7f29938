// Stands in for the host platform's TreeNode.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private final String parentid;
	private final String id;
	private final String text;
	private List<TreeNode> children;

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public String getParentid() {
		return parentid;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<TreeNode> getChildren() {
		return children;
	}
}
