// Stands in for the host platform's UserServiceHelper: the current user, and departments from the stored bos_user record.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
	public static Long getCurrentUserId() {
		return RequestContext.get().getCurrUserId();
	}

	public static List<Long> getAllDepartmentByUserId(long userId) {
		List<Long> departments = new ArrayList<>();
		DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "entryentity.dpt",
				new QFilter("id", "=", userId).toArray());
		if (user != null) {
			user.getDynamicObjectCollection("entryentity").forEach(row -> departments.add(row.getLong("dpt")));
		}
		return departments;
	}
}
