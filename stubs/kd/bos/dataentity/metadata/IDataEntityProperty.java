// Stands in for the host platform's IDataEntityProperty.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
	String getName();

	IDataEntityType getParent();

	LocaleString getDisplayName();
}
