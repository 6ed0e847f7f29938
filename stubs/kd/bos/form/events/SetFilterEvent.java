// Stands in for the host platform's SetFilterEvent: the filters a list plug-in adds.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
	private final List<QFilter> customQFilters = new ArrayList<>();

	public void addCustomQFilter(QFilter filter) {
		customQFilters.add(filter);
	}

	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}
}
