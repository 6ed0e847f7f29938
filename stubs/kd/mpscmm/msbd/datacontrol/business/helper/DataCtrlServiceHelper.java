// Stands in for the msbd module's DataCtrlServiceHelper, which can't be had: a scheme allows the records of its entity whose field is in one of the parameters.
package kd.mpscmm.msbd.datacontrol.business.helper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class DataCtrlServiceHelper {
	public static Map<String, Set<Long>> getCtrlDataByScheme(Map<String, Map<String, Object>> params, String schemeNumber) {
		DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache("msbd_datactrlscheme", "entity,field,param",
				new QFilter("number", "=", schemeNumber).toArray());
		if (scheme == null) {
			return null;
		}
		Object values = params.get(schemeNumber).get(scheme.getString("param"));
		Set<Long> allowData = new HashSet<>();
		for (DynamicObject record : QueryServiceHelper.query(scheme.getString("entity"), "id",
				new QFilter(scheme.getString("field"), "in", values).toArray())) {
			allowData.add(record.getLong("id"));
		}
		return Collections.singletonMap("ALLOW_DATA", allowData);
	}
}
