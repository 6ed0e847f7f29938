// Stands in for the host platform's RowDataModel.
package kd.bos.entity.formula;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
	public static IDataEntityProperty findProperty(MainEntityType type, String key) {
		return type.findProperty(key);
	}
}
