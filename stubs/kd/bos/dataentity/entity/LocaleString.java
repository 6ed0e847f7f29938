// Stands in for the host platform's LocaleString: texts by language name, with a default text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {
	private String defaultValue;

	public LocaleString() {
	}

	public LocaleString(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getItem(String lang) {
		return getOrDefault(lang, defaultValue);
	}

	public String getLocaleValue() {
		return getItem(RequestContext.get().getLang().name());
	}
}
