/*
 * Accepts a field only when its name is not in the given list of already-mapped fields. The list
 * reference is stored as given, so later changes to that list take effect.
 */
package kd.mpscmm.mscommon.business.strategy;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * <p>
 * 过滤已选字段：已映射的字段不再出现
 *
 */
public class FilterStrategy implements IColsSelectStrategy {

	private final List<String> existCols;

	public FilterStrategy(List<String> existCols) {
		this.existCols = existCols;
	}

	@Override
	public boolean accept(IDataEntityProperty property) {
		return !existCols.contains(property.getName());
	}
}
