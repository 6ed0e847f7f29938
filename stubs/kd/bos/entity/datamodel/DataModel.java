// Stands in for the host platform's data model: one record of a MainEntityType; outside init mode a change calls propertyChanged.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel implements IDataModel {
	private final MainEntityType type;
	private final DynamicObject data;
	private final Map<String, Integer> currentRows = new HashMap<>();
	private Consumer<PropertyChangedArgs> listener = e -> {
	};
	private boolean init;
	private boolean changed;

	public DataModel(MainEntityType type, DynamicObject data) {
		this.type = type;
		this.data = data;
	}

	public void setListener(Consumer<PropertyChangedArgs> listener) {
		this.listener = listener;
	}

	// An entry field without a row index means that entry's current row; a header field has row 0.
	private int rowOf(IDataEntityProperty property, int row) {
		if (property == null || property.getParent() == type) {
			return 0;
		}
		return row < 0 ? getEntryCurrentRowIndex(property.getParent().getName()) : row;
	}

	private DynamicObject holder(IDataEntityProperty property, int row) {
		if (property == null || property.getParent() == type) {
			return data;
		}
		return getEntryEntity(property.getParent().getName()).get(row);
	}

	@Override
	public Object getValue(String key) {
		return getValue(key, -1);
	}

	@Override
	public Object getValue(String key, int row) {
		IDataEntityProperty property = type.findProperty(key);
		return holder(property, rowOf(property, row)).get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		setValue(key, value, -1);
	}

	@Override
	public void setValue(String key, Object value, int row) {
		IDataEntityProperty property = type.findProperty(key);
		int index = rowOf(property, row);
		Object old = holder(property, index).put(key, value);
		if (Objects.equals(old, value)) {
			return;
		}
		changed = true;
		if (!init) {
			listener.accept(new PropertyChangedArgs(property, new ChangeData[] { new ChangeData(index, old, value) }));
		}
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return data.getDynamicObjectCollection(entryKey);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		return getEntryEntity(entryKey).size();
	}

	@Override
	public int getEntryCurrentRowIndex(String entryKey) {
		return currentRows.getOrDefault(entryKey, 0);
	}

	@Override
	public void setEntryCurrentRowIndex(String entryKey, int row) {
		currentRows.put(entryKey, row);
	}

	@Override
	public void deleteEntryData(String entryKey) {
		getEntryEntity(entryKey).clear();
	}

	@Override
	public void beginInit() {
		init = true;
	}

	@Override
	public void endInit() {
		init = false;
	}

	@Override
	public boolean getDataChanged() {
		return changed;
	}

	@Override
	public void setDataChanged(boolean changed) {
		this.changed = changed;
	}
}
