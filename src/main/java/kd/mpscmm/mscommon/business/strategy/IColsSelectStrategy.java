/*
 * Decides, field by field, whether the field picker keeps a field.
 */
package kd.mpscmm.mscommon.business.strategy;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * <p>
 * 字段选择策略：决定实体的字段是否出现在字段选择树中
 *
 */
public interface IColsSelectStrategy {

	boolean accept(IDataEntityProperty property);
}
