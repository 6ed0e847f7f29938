package kd.mpscmm.mscommon.business.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.mpscmm.mscommon.business.strategy.IColsSelectStrategy;

/**
 * <p>
 * 页面显示帮助类
 *
 */
public class PageShowHelper {

	public static final String COLS_TREE_FORM = "msmod_colstree";

	/**
	 * Shows the field picker of the entity with only the fields the strategy offers; the picker
	 * closes with the picked nodes as a JSON array of {id, text}.
	 */
	public static void showColsTreePage(IFormView view, String entityNumber, IColsSelectStrategy strategy,
			CloseCallBack closeCallBack, String caption) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		TreeNode root = EntityParseHelper.buildBillTreeNodes(new BillTreeBuildParameter(entityType));
		offer(root, entityType, strategy);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(COLS_TREE_FORM);
		showParameter.getCustomParams().put("treenodes", SerializationUtils.toJsonString(root));
		showParameter.setCaption(caption);
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(showParameter);
	}

	// A field node ("field" or "entry.field") stays when the strategy offers it; an entry stays while it has a field left.
	private static boolean offer(TreeNode node, MainEntityType entityType, IColsSelectStrategy strategy) {
		if (node.getChildren() == null) {
			String key = node.getId().substring(node.getId().lastIndexOf('.') + 1);
			IDataEntityProperty property = entityType.findProperty(key);
			return property != null && strategy.accept(property);
		}
		node.getChildren().removeIf(child -> !offer(child, entityType, strategy));
		return !node.getChildren().isEmpty();
	}
}
