// Stands in for the host platform's list plug-in base.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeFilterF7SelectEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
	public ListSelectedRowCollection getSelectedRows() {
		return ((IListView) getView()).getSelectedRows();
	}

	public void setFilter(SetFilterEvent e) {
	}

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
	}

	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
	}
}
