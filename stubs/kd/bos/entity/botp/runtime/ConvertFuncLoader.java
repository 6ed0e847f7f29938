// Stands in for the host platform's ConvertFuncLoader: the host's biz-cloud function list.
package kd.bos.entity.botp.runtime;

import kd.bos.entity.function.FunctionGroup;
import kd.bos.entity.function.FunctionTypes;

public class ConvertFuncLoader {
	public static FunctionTypes loadBizCloudFuncTypes() {
		FunctionTypes types = new FunctionTypes();
		types.getFunctionGroups().add(new FunctionGroup("SCMC", "供应链"));
		return types;
	}
}
