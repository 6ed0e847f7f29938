// Stands in for the host platform's BusinessDataServiceHelper: records kept in memory by entity, read by filter.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

	public static void save(String entityName, DynamicObject... records) {
		STORE.computeIfAbsent(entityName, k -> new ArrayList<>()).addAll(Arrays.asList(records));
	}

	public static void clear() {
		STORE.clear();
	}

	static List<DynamicObject> find(String entityName, QFilter[] filters) {
		return STORE.getOrDefault(entityName, Collections.emptyList()).stream()
				.filter(record -> Arrays.stream(filters).allMatch(filter -> filter.match(record)))
				.collect(Collectors.toList());
	}

	/**
	 * The fields argument is ignored and whole stored records come back, whereas the platform
	 * loads only the listed properties.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String fields, QFilter[] filters) {
		Map<Object, DynamicObject> records = new LinkedHashMap<>();
		find(entityName, filters).forEach(record -> records.put(record.getPkValue(), record));
		return records;
	}

	public static DynamicObject loadSingleFromCache(String entityName, String fields, QFilter[] filters) {
		List<DynamicObject> records = find(entityName, filters);
		return records.isEmpty() ? null : records.get(0);
	}
}
