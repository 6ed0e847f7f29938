// Stands in for the host platform's IDataEntityType.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();

	IDataEntityType getParent();
}
