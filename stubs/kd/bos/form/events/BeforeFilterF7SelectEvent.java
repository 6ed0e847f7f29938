// Stands in for the host platform's event before a list filter panel's F7 opens: the filters that limit its choices.
package kd.bos.form.events;

public class BeforeFilterF7SelectEvent extends SetFilterEvent {
	private final String fieldName;

	public BeforeFilterF7SelectEvent(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
