// Stands in for the host platform's QueryServiceHelper: reads the in-memory records.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.addAll(BusinessDataServiceHelper.find(entityName, filters));
		return rows;
	}
}
