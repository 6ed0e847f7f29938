// Stands in for the host platform's Copy operation.
package kd.bos.form.operate;

public class Copy extends FormOperate {
	public Copy() {
		super("copy", "copy");
	}
}
