// Stands in for the host platform's entity type: a name, its parent type and its fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.FieldProp;

public class EntryType implements IDataEntityType {
	private final String name;
	private final String displayName;
	private final IDataEntityType parent;
	private final List<IDataEntityProperty> fields = new ArrayList<>();

	public EntryType(String name, String displayName, IDataEntityType parent) {
		this.name = name;
		this.displayName = displayName;
		this.parent = parent;
	}

	public EntryType addField(FieldProp field) {
		field.setParent(this);
		fields.add(field);
		return this;
	}

	public List<IDataEntityProperty> getFields() {
		return fields;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}
}
