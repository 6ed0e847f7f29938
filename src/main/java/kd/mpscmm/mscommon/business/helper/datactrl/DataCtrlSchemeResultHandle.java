package kd.mpscmm.mscommon.business.helper.datactrl;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 数据控制方案结果处理器
 *
 */
public interface DataCtrlSchemeResultHandle {

	/**
	 * 支持的数据控制方案编码
	 */
	Set<String> supportDataCtrlNum();

	/**
	 * Whether the scheme applies to these parameters.
	 */
	boolean filter(Map<String, Object> params);

	/**
	 * The result is used as it is: a scheme that allows no data gives an empty set, no restriction.
	 */
	default Set<Long> dealResult(Set<Long> allowData) {
		return allowData == null ? Collections.emptySet() : allowData;
	}
}
