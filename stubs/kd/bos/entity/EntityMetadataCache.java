// Stands in for the host platform's EntityMetadataCache: a registry of entity types by number and id.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> BY_NUMBER = new HashMap<>();
	private static final Map<String, MainEntityType> BY_ID = new HashMap<>();

	public static void register(MainEntityType type) {
		BY_NUMBER.put(type.getName(), type);
		BY_ID.put(type.getId(), type);
	}

	public static MainEntityType getDataEntityType(String number) {
		return BY_NUMBER.get(number);
	}

	public static MainEntityType getDataEntityTypeById(String id) {
		return BY_ID.get(id);
	}
}
