// Stands in for the host platform's HyperLinkClickEvent.
package kd.bos.form.events;

public class HyperLinkClickEvent {
	private final String fieldName;

	public HyperLinkClickEvent(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
