/*
 * Abstract list of bill field mappings that subclasses narrow to a set of target forms and to one
 * layout form. getFormIds drives both the list filter and the target-object filter. New, copy and
 * clicks on the "number" link all open the form named by getLayOutKey. A link click opens the
 * record in a new main tab, in view status unless the current user passes both permission checks.
 */
package kd.mpscmm.mscommon.billfieldmap.form.layout;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.mscommon.billfieldmap.form.BillFieldMappingList;

/**
 * <p>
 * 单据字段映射 列表编辑抽象类
 * 
 */
public abstract class AbstractLayoutListEdit extends BillFieldMappingList {
	
	protected abstract String getLayOutKey();

	@Override
    public void setFilter(SetFilterEvent e) {
    	super.setFilter(e);
		// 列表中仅显示 getFormIds 指定的表单下的字段映射
    	String[] formIds = getFormIds();
    	// With null form ids no extra filter is added and every mapping is listed.
    	if(formIds != null) {
    		e.addCustomQFilter(new QFilter("targetobj", "in", formIds));
    		
    	}
    } 
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		String operationKey = ((FormOperate) args.getSource()).getOperateKey();
		// Only new and copy are redirected to the layout form; the parent's beforeDoOperation is
		// not called for any key.
		switch (operationKey) {
			case "new":
				New newOp = (New) args.getSource();
				newOp.setViewBillFormId(getLayOutKey());
				break;
			case "copy":
				Copy copyOp = (Copy)args.getSource();
				copyOp.setViewBillFormId(getLayOutKey());
				break;
		}
	}
	
	@Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
        HyperLinkClickEvent evt = args.getHyperLinkClickEvent();
        if ("number".equals(evt.getFieldName())) {
    		String appId = this.getView().getFormShowParameter().getAppId();
			long currUserId = RequestContext.get().getCurrUserId();
			// Because of &&, the second permission item is checked only when the first passes;
			// failing either one opens the form read-only below.
			boolean checkPermission = PermissionServiceHelper.checkPermission(currUserId, appId, "sbs_billfieldmapping",
					"47156aff000000ac")
					&& PermissionServiceHelper.checkPermission(currUserId, appId, "sbs_billfieldmapping",
							"4715a0df000000ac");
    		
        	BaseShowParameter showParameter = new BaseShowParameter();
        	showParameter.setFormId(getLayOutKey());
    		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    		showParameter.setPkId((Long) ((IListView) this.getView()).getFocusRowPkId());
    		showParameter.setCloseCallBack(new CloseCallBack(this, "refresh"));
			if (!checkPermission) {
				showParameter.setStatus(OperationStatus.VIEW);
			}
    		this.getView().showForm(showParameter);
    		// Cancelling stops the default link handling from opening the row a second time.
    		args.setCancel(true);
        }
    }
	
	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract String[] getFormIds();
	
	@Override
	protected QFilter getTargetObjFilter() {
		return new QFilter("id", "in", getFormIds());
	}
	
}
