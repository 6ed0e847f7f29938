// Stands in for the host platform's BaseDataServiceHelper: base data visible to the orgs is the records of those orgs.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
	public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeSubOrg) {
		return new QFilter("org", "in", orgIds);
	}
}
