// Stands in for the host platform's FunctionGroup.
package kd.bos.entity.function;

public class FunctionGroup {
	final String id;
	final String name;

	public FunctionGroup(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
