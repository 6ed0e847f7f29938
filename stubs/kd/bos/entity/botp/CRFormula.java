// Stands in for the host platform's CRFormula: an expression and its translations by language name.
package kd.bos.entity.botp;

import java.util.HashMap;
import java.util.Map;

public class CRFormula {
	public String expression;
	public Map<String, String> localeExprTran = new HashMap<>();

	public String getExpression() {
		return expression;
	}

	public Map<String, String> getLocaleExprTran() {
		return localeExprTran;
	}
}
