// Stands in for the host platform's form plug-in base: the host hands it its view and calls its empty event methods.
package kd.bos.form.plugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin {
	private IFormView view;
	private final Set<String> clickListeners = new HashSet<>();

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public Map<String, String> getPageCache() {
		return view.getPageCache();
	}

	/**
	 * Unlike the platform, which hooks each named control up to this plug-in, this stub only
	 * stores the keys, so nothing here calls click.
	 */
	public void addClickListeners(String... keys) {
		clickListeners.addAll(Arrays.asList(keys));
	}

	public Set<String> getClickListeners() {
		return clickListeners;
	}

	public void registerListener(EventObject e) {
	}

	public void afterLoadData(EventObject e) {
	}

	public void afterCopyData(EventObject e) {
	}

	public void click(EventObject evt) {
	}

	public void closedCallBack(ClosedCallBackEvent e) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs args) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}
}
