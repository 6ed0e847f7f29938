// Stands in for the host platform's EntityParseHelper: an entity's fields as a tree, entry fields as "entry.field".
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class EntityParseHelper {
	public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
		MainEntityType type = parameter.getEntityType();
		TreeNode root = new TreeNode(null, type.getName(), type.getDisplayName());
		if (parameter.isIncludePKField()) {
			root.addChild(new TreeNode(type.getName(), "id", "id"));
		}
		addFields(root, type, "");
		for (EntryType entry : type.getEntries()) {
			TreeNode node = new TreeNode(type.getName(), entry.getName(), entry.getDisplayName());
			addFields(node, entry, entry.getName() + ".");
			root.addChild(node);
		}
		return root;
	}

	private static void addFields(TreeNode node, EntryType type, String prefix) {
		for (IDataEntityProperty field : type.getFields()) {
			node.addChild(new TreeNode(node.getId(), prefix + field.getName(), field.getDisplayName().getLocaleValue()));
		}
	}
}
