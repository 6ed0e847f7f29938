/*
 * Supplies the layout form sbs_billfieldmapping and the bill forms sbs_supplybill and
 * sbs_demandbill to the base list plug-in, which lists and opens mappings by them.
 */
package kd.mpscmm.mscommon.billfieldmap.form.layout;

/**
 * <p>
 * 平衡利库 单据字段映射列表
 *
 */
public class SbsLayoutListEdit extends AbstractLayoutListEdit {

	public static final String LAYOUT_KEY = "sbs_billfieldmapping";

	public static final String[] FORM_IDS = { "sbs_supplybill", "sbs_demandbill" };

	@Override
	protected String getLayOutKey() {
		return LAYOUT_KEY;
	}

	@Override
	String[] getFormIds() {
		return FORM_IDS;
	}
}
