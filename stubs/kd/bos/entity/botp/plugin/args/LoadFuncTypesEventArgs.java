// Stands in for the host platform's LoadFuncTypesEventArgs.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.function.FunctionTypes;

public class LoadFuncTypesEventArgs {
	private final FunctionTypes funcTypes;

	public LoadFuncTypesEventArgs(FunctionTypes funcTypes) {
		this.funcTypes = funcTypes;
	}

	public FunctionTypes getFuncTypes() {
		return funcTypes;
	}
}
