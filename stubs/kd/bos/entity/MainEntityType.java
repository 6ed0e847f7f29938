// Stands in for the host platform's MainEntityType: header fields, entries and inherit path.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntryType {
	private final String id;
	private String inheritPath;
	private final List<EntryType> entries = new ArrayList<>();

	public MainEntityType(String name, String id, String displayName) {
		super(name, displayName, null);
		this.id = id;
	}

	public EntryType addEntry(String name, String displayName) {
		EntryType entry = new EntryType(name, displayName, this);
		entries.add(entry);
		return entry;
	}

	public List<EntryType> getEntries() {
		return entries;
	}

	public IDataEntityProperty findProperty(String key) {
		List<EntryType> types = new ArrayList<>(entries);
		types.add(0, this);
		for (EntryType type : types) {
			for (IDataEntityProperty property : type.getFields()) {
				if (property.getName().equals(key)) {
					return property;
				}
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}
}
