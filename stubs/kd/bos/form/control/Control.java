// Stands in for the host platform's Control.
package kd.bos.form.control;

public class Control {
	private final String key;

	public Control(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
