// Stands in for the host platform's form and list view: runs one plug-in and records what it asks of the view.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public class FormView implements IListView {
	public final List<FormShowParameter> shownForms = new ArrayList<>();
	public final List<String> tips = new ArrayList<>();
	public final List<String> errors = new ArrayList<>();
	public final List<String> updates = new ArrayList<>();
	private final FormShowParameter formShowParameter;
	private final IDataModel model;
	private final Map<String, String> pageCache = new HashMap<>();
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private Object focusRowPkId;
	private AbstractFormPlugin plugin;

	public FormView(FormShowParameter formShowParameter, IDataModel model) {
		this.formShowParameter = formShowParameter;
		this.model = model;
	}

	public void open(AbstractFormPlugin plugin) {
		this.plugin = plugin;
		plugin.setView(this);
		if (model instanceof DataModel) {
			((DataModel) model).setListener(plugin::propertyChanged);
		}
		plugin.registerListener(new EventObject(this));
	}

	public void click(String key) {
		if (plugin.getClickListeners().contains(key)) {
			plugin.click(new EventObject(new Control(key)));
		}
	}

	public void close(FormShowParameter shown, Object returnData) {
		CloseCallBack callBack = shown.getCloseCallBack();
		callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
	}

	public void setFocusRowPkId(Object focusRowPkId) {
		this.focusRowPkId = focusRowPkId;
	}

	@Override
	public Object getFocusRowPkId() {
		return focusRowPkId;
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	@Override
	public IDataModel getModel() {
		return model;
	}

	@Override
	public Map<String, String> getPageCache() {
		return pageCache;
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	/**
	 * Only records the parameter in shownForms for tests to inspect; unlike the platform view, no
	 * form is opened.
	 */
	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	@Override
	public void showTipNotification(String message) {
		tips.add(message);
	}

	@Override
	public void showErrorNotification(String message) {
		errors.add(message);
	}

	/**
	 * Only appends a marker to updates; the platform view refreshes the client here.
	 */
	@Override
	public void updateView() {
		updates.add("");
	}

	@Override
	public void updateView(String key) {
		updates.add(key);
	}
}
