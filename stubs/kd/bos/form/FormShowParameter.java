// Stands in for the host platform's FormShowParameter.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
	private String formId;
	private String appId;
	private String caption;
	private Map<String, Object> customParams = new HashMap<>();
	private CloseCallBack closeCallBack;
	private final OpenStyle openStyle = new OpenStyle();

	public static class OpenStyle {
		private ShowType showType;

		public ShowType getShowType() {
			return showType;
		}

		public void setShowType(ShowType showType) {
			this.showType = showType;
		}
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}
}
