// Stands in for the host platform's FunctionType.
package kd.bos.entity.function;

import kd.bos.dataentity.entity.LocaleString;

public class FunctionType {
	String def;
	String id;
	String groupId;
	String returnType;
	LocaleString desc;
	LocaleString name;

	public void setDef(String def) {
		this.def = def;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public void setDesc(LocaleString desc) {
		this.desc = desc;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
