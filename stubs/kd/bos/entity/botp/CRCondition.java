// Stands in for the host platform's CRCondition: a formula with its description.
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;

public class CRCondition extends CRFormula {
	public String exprDesc;
	public LocaleString description;

	public String getExprDesc() {
		return exprDesc;
	}

	public LocaleString getDescription() {
		return description;
	}
}
