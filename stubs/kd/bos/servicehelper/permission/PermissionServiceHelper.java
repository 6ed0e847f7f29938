// Stands in for the host platform's PermissionServiceHelper: grants only what was granted, refuses everything else.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
	private static final Set<String> GRANTS = new HashSet<>();

	public static void grant(long userId, String appId, String entityNum, String permItemId) {
		GRANTS.add(userId + "/" + appId + "/" + entityNum + "/" + permItemId);
	}

	public static void clear() {
		GRANTS.clear();
	}

	public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
		return GRANTS.contains(userId + "/" + appId + "/" + entityNum + "/" + permItemId);
	}
}
