// Stands in for the host platform's plain field property.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class FieldProp implements IDataEntityProperty {
	private final String name;
	private final LocaleString displayName;
	private IDataEntityType parent;

	public FieldProp(String name, String displayName) {
		this.name = name;
		this.displayName = new LocaleString(displayName);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}
}
