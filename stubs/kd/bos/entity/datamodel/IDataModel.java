// Stands in for the host platform's IDataModel.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
	Object getValue(String key);

	Object getValue(String key, int row);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int row);

	DynamicObjectCollection getEntryEntity(String entryKey);

	int getEntryRowCount(String entryKey);

	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int row);

	void deleteEntryData(String entryKey);

	void beginInit();

	void endInit();

	boolean getDataChanged();

	void setDataChanged(boolean changed);
}
