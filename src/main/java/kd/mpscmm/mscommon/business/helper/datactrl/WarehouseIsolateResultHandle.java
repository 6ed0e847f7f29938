/*
 * Handles the data-control scheme numbered warehouse_isolate. It applies only when the parameters
 * carry a non-empty operatorgroup collection, and it keeps the default result handling. A value
 * that is not a Collection fails the cast.
 */
package kd.mpscmm.mscommon.business.helper.datactrl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.util.CollectionUtils;

/**
 * <p>
 * 仓库隔离方案结果处理器：按业务组隔离仓库
 *
 */
public class WarehouseIsolateResultHandle implements DataCtrlSchemeResultHandle {

	public static final String SCHEME_NUMBER = "warehouse_isolate";

	@Override
	public Set<String> supportDataCtrlNum() {
		return Collections.singleton(SCHEME_NUMBER);
	}

	@Override
	public boolean filter(Map<String, Object> params) {
		return CollectionUtils.isNotEmpty((Collection<?>) params.get("operatorgroup"));
	}
}
