// Stands in for the host platform's New operation.
package kd.bos.form.operate;

public class New extends FormOperate {
	public New() {
		super("new", "new");
	}
}
