// Stands in for the host platform's ResManager: returns the default text it is given.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project) {
		return text;
	}
}
