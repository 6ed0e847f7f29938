/*
 * After a list operation succeeds, the "applyorg" key opens the "msmod_assigncfg_org" form as a
 * modal dialog for the one selected row, passing that row's primary key as the custom parameter
 * "fid". afterDoOperation only dispatches on the operation key, and showFormByOrg reads the list
 * selection and builds the show parameter.
 */
package kd.mpscmm.mscommon.assigncfg.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 
 * <p>分配配置列表插件
 *
 */
public class AssignCfgListPlugin extends AbstractListPlugin {
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// 获取操作结果
		OperationResult result = args.getOperationResult();
		// 如果操作成功
		if (result != null && result.isSuccess()) {
			// The event source is cast to AbstractOperate, so a source of any other type throws
			// ClassCastException here, and a null key throws NullPointerException in the switch.
			String key = ((AbstractOperate) args.getSource()).getOperateKey();
			switch (key) {
				case "applyorg":
					this.showFormByOrg();
					break;
				// Every other successful operation is left to the base list behaviour.
				default:
					break;
			}
		}
	}

	private void showFormByOrg() {
		ListSelectedRowCollection billIds = this.getSelectedRows();
		// Anything but exactly one selected row is rejected with a tip; that row's primary key
		// is passed to the modal form as "fid".
		if (billIds.size() != 1) {
			getView().showTipNotification(ResManager.loadKDString("只能选择一行数据进行操作。",
					"AssignCfgListPlugin_0", "mpscmm-mscommon-common"));
			return;
		}
		Map<String, Object> params = new HashMap<>(16);
		params.put("fid", billIds.get(0).getPrimaryKeyValue());

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("msmod_assigncfg_org");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParams(params);
		getView().showForm(showParameter);
	}
}
