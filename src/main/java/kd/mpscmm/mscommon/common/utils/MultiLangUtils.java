package kd.mpscmm.mscommon.common.utils;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * <p>
 * 多语言工具类
 *
 */
public class MultiLangUtils {

	/**
	 * The display name in the language of the field key ("field" or "entry.field"); null when the
	 * entity has no such field.
	 */
	public static String getEntityKeyWithLang(String langName, MainEntityType entityType, String key) {
		IDataEntityProperty property = entityType.findProperty(key.substring(key.lastIndexOf('.') + 1));
		return property == null ? null : property.getDisplayName().getItem(langName);
	}
}
