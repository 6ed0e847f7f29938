package kd.mpscmm.mscommon.billfieldmap.form;

import kd.bos.form.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * <p>
 * 单据字段映射列表插件
 *
 */
public class BillFieldMappingList extends AbstractListPlugin {

	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
		super.filterContainerBeforeF7Select(e);
		// A non-null target object filter limits the target objects offered in the filter panel.
		QFilter targetObjFilter = getTargetObjFilter();
		if ("targetobj".equals(e.getFieldName()) && targetObjFilter != null) {
			e.addCustomQFilter(targetObjFilter);
		}
	}

	/**
	 * 目标业务实体的过滤条件，为空时不限制
	 */
	protected QFilter getTargetObjFilter() {
		return null;
	}
}
