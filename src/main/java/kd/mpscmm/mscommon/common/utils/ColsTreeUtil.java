package kd.mpscmm.mscommon.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.form.events.ClosedCallBackEvent;

/**
 * <p>
 * 字段选择树工具类
 *
 */
public class ColsTreeUtil {

	/**
	 * The nodes picked in the field picker; null when it closed without a pick.
	 */
	public static JSONArray parseReturnData(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		return returnData == null ? null : JSON.parseArray(returnData.toString());
	}
}
