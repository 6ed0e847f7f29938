/*
 * Handles the data-control scheme numbered materiel_isolate. It applies only when the parameters
 * carry a non-empty org collection, and it keeps the interface's default result handling. An org
 * value that is not a Collection fails the cast.
 */
package kd.mpscmm.mscommon.business.helper.datactrl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.util.CollectionUtils;

/**
 * <p>
 * 物料隔离方案结果处理器：按组织隔离物料
 *
 */
public class MaterielIsolateResultHandle implements DataCtrlSchemeResultHandle {

	public static final String SCHEME_NUMBER = "materiel_isolate";

	@Override
	public Set<String> supportDataCtrlNum() {
		return Collections.singleton(SCHEME_NUMBER);
	}

	@Override
	public boolean filter(Map<String, Object> params) {
		return CollectionUtils.isNotEmpty((Collection<?>) params.get("org"));
	}
}
