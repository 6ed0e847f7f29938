// Stands in for the host platform's CRValByConditions: value-by-condition items, each with a formula.
package kd.bos.entity.botp;

import java.util.List;

public class CRValByConditions {
	public List<Item> items;
	public String description;

	public static class Item {
		public CRFormula formula;

		public CRFormula getFormula() {
			return formula;
		}
	}

	public List<Item> getItems() {
		return items;
	}

	public String getDescription() {
		return description;
	}
}
