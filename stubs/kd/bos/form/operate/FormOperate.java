// Stands in for the host platform's FormOperate: an operation by key and type.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
	private final String type;
	private String viewBillFormId;

	public FormOperate(String operateKey, String type) {
		super(operateKey);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getViewBillFormId() {
		return viewBillFormId;
	}

	public void setViewBillFormId(String viewBillFormId) {
		this.viewBillFormId = viewBillFormId;
	}
}
