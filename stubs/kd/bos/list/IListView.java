// Stands in for the host platform's IListView.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
	Object getFocusRowPkId();

	ListSelectedRowCollection getSelectedRows();
}
