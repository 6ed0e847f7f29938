// Stands in for the host platform's RequestContext: the current user and language.
package kd.bos.context;

public class RequestContext {
	public enum Lang {
		zh_CN, en_US
	}

	private static final RequestContext CURRENT = new RequestContext();
	private long currUserId;
	private Lang lang = Lang.zh_CN;

	public static RequestContext get() {
		return CURRENT;
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(long currUserId) {
		this.currUserId = currUserId;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}
}
