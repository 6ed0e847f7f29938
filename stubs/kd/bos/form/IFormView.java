// Stands in for the host platform's IFormView.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
	IDataModel getModel();

	Map<String, String> getPageCache();

	FormShowParameter getFormShowParameter();

	void showForm(FormShowParameter parameter);

	void showTipNotification(String message);

	void showErrorNotification(String message);

	void updateView();

	void updateView(String key);
}
