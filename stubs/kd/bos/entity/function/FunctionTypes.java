// Stands in for the host platform's FunctionTypes: the host's function lists, written as XML.
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;

public class FunctionTypes {
	private final List<FunctionGroup> functionGroups = new ArrayList<>();
	private final List<FunctionType> functionTypes = new ArrayList<>();

	public List<FunctionGroup> getFunctionGroups() {
		return functionGroups;
	}

	public List<FunctionType> getFunctionTypes() {
		return functionTypes;
	}

	public static FunctionTypes getCommonFuncs() {
		FunctionTypes types = new FunctionTypes();
		types.functionGroups.add(new FunctionGroup("Common", "常用函数"));
		FunctionType isNull = new FunctionType();
		isNull.setId("IsNull");
		isNull.setGroupId("Common");
		isNull.setDef("IsNull(value)");
		isNull.setReturnType("bool");
		isNull.setName(new LocaleString("是否为空"));
		types.functionTypes.add(isNull);
		return types;
	}

	public static FunctionTypes get() {
		FunctionTypes types = getCommonFuncs();
		types.functionGroups.addAll(ConvertFuncLoader.loadBizCloudFuncTypes().functionGroups);
		return types;
	}

	public static String serializeToXML(FunctionTypes types) {
		StringBuilder xml = new StringBuilder("<FunctionTypes>");
		for (FunctionGroup group : types.functionGroups) {
			element(xml, "FunctionGroup", "Id", group.id, "Name", group.name);
		}
		for (FunctionType type : types.functionTypes) {
			element(xml, "FunctionType", "Id", type.id, "GroupId", type.groupId, "Def", type.def, "ReturnType",
					type.returnType, "Name", text(type.name), "Desc", text(type.desc));
		}
		return xml.append("</FunctionTypes>").toString();
	}

	private static String text(LocaleString value) {
		return value == null ? null : value.getLocaleValue();
	}

	private static void element(StringBuilder xml, String tag, String... attributes) {
		xml.append('<').append(tag);
		for (int i = 0; i < attributes.length; i += 2) {
			String value = attributes[i + 1] == null ? "" : attributes[i + 1];
			value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
			xml.append(' ').append(attributes[i]).append("=\"").append(value).append('"');
		}
		xml.append("/>");
	}
}
