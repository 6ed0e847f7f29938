// Stands in for the host platform's DynamicObject: a map-backed record whose pk is "id".
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class DynamicObject extends LinkedHashMap<String, Object> {
	public DynamicObject set(String key, Object value) {
		put(key, value);
		return this;
	}

	/**
	 * This stub always reads the primary key from the "id" entry, whereas the platform's
	 * DynamicObject takes it from the primary key property that its entity type defines.
	 */
	public Object getPkValue() {
		return get("id");
	}

	private Object resolve(String path) {
		Object value = this;
		for (String key : path.split("\\.")) {
			value = value instanceof DynamicObject ? ((DynamicObject) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = resolve(path);
		return value == null ? null : value.toString();
	}

	public long getLong(String path) {
		Object value = resolve(path);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public DynamicObject getDynamicObject(String path) {
		return (DynamicObject) resolve(path);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String key) {
		return (DynamicObjectCollection) computeIfAbsent(key, k -> new DynamicObjectCollection());
	}
}
