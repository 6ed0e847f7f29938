/*
 * Accepts a candidate only when its class is exactly the reference property's class, so a subclass
 * is refused. For base data, the two must also name the same base entity; this is compared with
 * Objects.equals, so two null ids match.
 */
package kd.mpscmm.mscommon.business.strategy;

import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * <p>
 * 按字段类型选择：只出现与目标字段同类的字段，基础资料还须同一基础资料
 *
 */
public class TypeSelectStategy implements IColsSelectStrategy {

	private final IDataEntityProperty property;

	public TypeSelectStategy(IDataEntityProperty property) {
		this.property = property;
	}

	@Override
	public boolean accept(IDataEntityProperty candidate) {
		if (candidate.getClass() != property.getClass()) {
			return false;
		}
		return !(property instanceof BasedataProp) || Objects.equals(((BasedataProp) property).getBaseEntityId(),
				((BasedataProp) candidate).getBaseEntityId());
	}
}
