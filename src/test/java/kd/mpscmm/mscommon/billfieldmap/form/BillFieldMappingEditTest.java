/*
 * Drives BillFieldMappingEdit through a DataModel over a mapping from src_bill to sbs_supplybill
 * with two colsmap rows. row0 maps material to material with a formula; row1 holds only
 * selectvalue 1. open rebuilds the shared data with Walkthrough.setUp and creates a fresh model
 * and view under the given app. The tests then read the plug-in's effects from the row objects and
 * from the view's shown forms, tips, errors, updates and page cache. view.click opens a picker or
 * formula form, and view.close feeds return data back to that form's close callback.
 */
package kd.mpscmm.mscommon.billfieldmap.form;

import static host.Walkthrough.entityObject;
import static host.Walkthrough.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import host.Walkthrough;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

public class BillFieldMappingEditTest {
	/**
	 * Formula JSON with only an en_US translation. The load test switches to en_US to see
	 * Qty*Price, and the formula tests check that the form receives this JSON unchanged.
	 */
	private static final String CONDITION = "{\"expression\":\"qty*price\",\"localeExprTran\":{\"en_US\":\"Qty*Price\"}}";
	private final BillFieldMappingEdit plugin = new BillFieldMappingEdit();
	private DataModel model;
	private FormView view;
	private DynamicObject row0;
	private DynamicObject row1;

	@Before
	public void setUp() {
		open("sbs");
	}

	/**
	 * Calling it again inside a test resets all data and reopens the plug-in under another app id.
	 */
	private void open(String appId) {
		Walkthrough.setUp();
		row0 = record("targetobjcol", "billentry.material", "sourcebillcol", "billentry.material", "selectvalue", "1",
				"formula_tag", CONDITION);
		row1 = record("selectvalue", "1");
		model = new DataModel(EntityMetadataCache.getDataEntityType("sbs_billfieldmapping"), record("sourcebill",
				entityObject("src_bill"), "targetobj", entityObject("sbs_supplybill"), "colsmap", Walkthrough.rows(row0, row1)));
		view = Walkthrough.open(plugin, appId, model);
	}

	private String picked(String tree) {
		return (String) view.shownForms.get(0).getCustomParams().get(tree);
	}

	@Test
	public void loadShowsFieldNamesAndFormulaInUserLanguage() {
		// setUp reset the language to zh_CN, so the switch to en_US must come after it. The target
		// material has an English name, but the source material, which has only its Chinese name,
		// still shows 物料.
		RequestContext.get().setLang(RequestContext.Lang.en_US);
		plugin.afterLoadData(null);
		assertEquals("Material", row0.get("targetobjcolno"));
		assertEquals("物料", row0.get("sourcebillcolno"));
		assertEquals("Qty*Price", row0.get("formuladesc"));
		assertEquals("billentry.material", row0.get("sourcebillcol"));
		assertEquals("billentry.material", row0.get("targetobjcol"));
		assertNull(row1.get("targetobjcolno"));
		// Filling the display columns on load must not mark the bill as changed.
		assertFalse(model.getDataChanged());
	}

	@Test
	public void formulaTextFallsBackAndReadsValueByConditions() {
		// Without localeExprTran, the expression itself becomes the text.
		row0.set("formula_tag", "{\"expression\":\"qty*price\"}");
		// With selectvalue 2, formula_tag holds condition items. The text of each item is joined
		// with a backslash: the zh_CN translation 甲>1 and the bare expression b give 甲>1\b.
		row1.set("selectvalue", "2").set("formula_tag", "{\"items\":[{\"formula\":{\"expression\":\"a>1\","
				+ "\"localeExprTran\":{\"zh_CN\":\"甲>1\"}}},{\"formula\":{\"expression\":\"b\"}}]}");
		plugin.afterCopyData(null);
		assertEquals("qty*price", row0.get("formuladesc"));
		assertEquals("甲>1\\b", row1.get("formuladesc"));
		// A description map supplies its zh_CN entry. Text that is not JSON adds the error
		// "Translate fail:not json".
		row0.set("formula_tag", "{\"description\":{\"zh_CN\":\"说明\"}}");
		row1.set("formula_tag", "not json");
		plugin.afterLoadData(null);
		assertEquals("说明", row0.get("formuladesc"));
		assertEquals(List.of("Translate fail:not json"), view.errors);
	}

	@Test
	public void targetPickerLeavesOutMappedFieldsAndPickClearsSource() {
		model.setEntryCurrentRowIndex("colsmap", 1);
		row1.set("sourcebillcol", "billentry.qty").set("sourcebillcolno", "数量");
		view.click("targetobjcolno");
		// Material is already mapped in row0, so the target picker leaves it out and still offers
		// qty.
		assertTrue(picked("treenodes").contains("billentry.qty") && !picked("treenodes").contains("billentry.material"));
		// Closing without a pick leaves the target empty. The same show parameter is reused below
		// because shownForms was not cleared.
		view.close(view.shownForms.get(0), null);
		assertNull(row1.get("targetobjcol"));
		// A pick sets both the target key and its name, clears the source pair that belonged to
		// the old target, and refreshes the colsmap grid exactly once.
		view.close(view.shownForms.get(0), "[{\"id\":\"billentry.qty\",\"text\":\"数量\"}]");
		assertEquals("billentry.qty", row1.get("targetobjcol"));
		assertEquals("数量", row1.get("targetobjcolno"));
		assertNull(row1.get("sourcebillcol"));
		assertNull(row1.get("sourcebillcolno"));
		assertEquals(List.of("colsmap"), view.updates);
		view.shownForms.clear();
		// beginInit lets targetobj be cleared without the change handling that deletes every row.
		// After that, the click opens nothing.
		model.beginInit();
		model.setValue("targetobj", null);
		view.click("targetobjcolno");
		assertTrue(view.shownForms.isEmpty());
	}

	@Test
	public void sourcePickerOffersOnlyFieldsOfTargetKind() {
		row0.set("sourcebillcol", null);
		view.click("sourcebillcolno");
		String tree = picked("treenodes");
		assertTrue(tree.contains("billentry.material"));
		// The target is material, which is base data on bd_material. qty (a plain field) and org
		// (base data on bos_org) are refused.
		assertFalse(tree.contains("billentry.qty") || tree.contains("\"id\":\"org\""));
		view.close(view.shownForms.get(0), "[{\"id\":\"billentry.material\",\"text\":\"物料\"}]");
		assertEquals("billentry.material", row0.get("sourcebillcol"));
		assertEquals("物料", row0.get("sourcebillcolno"));
	}

	@Test
	public void pickersAndFormulaNeedSourceBillAndTargetField() {
		model.setEntryCurrentRowIndex("colsmap", 1);
		view.click("sourcebillcolno");
		// Row1 has no target field, so the first click only gives the target tip. With sourcebill
		// cleared under beginInit, both the source picker and the formula give the source-bill
		// tip.
		model.beginInit();
		model.setValue("sourcebill", null);
		view.click("sourcebillcolno");
		view.click("formuladesc");
		assertEquals(List.of("当前行目标业务实体名称为空，请先选择目标业务实体名称。", "来源单据为空，请先选择来源单据。", "来源单据为空，请先选择来源单据。"),
				view.tips);
		assertTrue(view.shownForms.isEmpty());
	}

	@Test
	public void formulaFormGetsSourceTreeAndStoresResult() {
		// With selectvalue 1, row0 opens botp_formula. The form receives the stored formula, the
		// source entity number, the source field tree including the id node, and the app's
		// function list.
		view.click("formuladesc");
		FormShowParameter form = view.shownForms.get(0);
		assertEquals("botp_formula", form.getFormId());
		assertEquals(CONDITION, form.getCustomParams().get("formula"));
		assertEquals("src_bill", form.getCustomParams().get("entitynumber"));
		assertTrue(picked("treenodes").contains("\"id\":\"id\""));
		assertTrue(picked("functiontypes").contains("GetSupplyOrg"));
		// A close without a result keeps the stored formula_tag.
		view.close(form, null);
		assertEquals(CONDITION, row0.get("formula_tag"));
		view.close(form, "{\"expression\":\"price*2\",\"exprDesc\":\"单价*2\"}");
		assertEquals("{\"expression\":\"price*2\",\"exprDesc\":\"单价*2\"}", row0.get("formula_tag"));
		assertEquals("单价*2", row0.get("formuladesc"));
	}

	@Test
	public void formulaFunctionListFollowsApp() {
		// Under invp the function list includes GetRelationOrg; under another app, no function
		// list is passed at all.
		open("invp");
		view.click("formuladesc");
		assertTrue(picked("functiontypes").contains("GetRelationOrg"));
		open("other");
		view.click("formuladesc");
		assertNull(picked("functiontypes"));
	}

	@Test
	public void valueByConditionGetsBaseEntityAndCachedFunctions() {
		row0.set("selectvalue", "2");
		// A function list already in the page cache is passed on unchanged instead of being built
		// again.
		view.getPageCache().put("functiontypes", "<cached/>");
		view.click("formuladesc");
		assertEquals("botp_valbycondition", view.shownForms.get(0).getFormId());
		// The base entity comes from the row's target material field.
		assertEquals("bd_material", view.shownForms.get(0).getCustomParams().get("baseentityid"));
		assertEquals("<cached/>", picked("functiontypes"));
		view.close(view.shownForms.get(0), "{\"description\":\"按条件\",\"items\":[]}");
		assertEquals("按条件", row0.get("formuladesc"));
	}

	@Test
	public void funcsXmlListsCommonAndBizCloudFunctionsInPageCache() {
		// Building the function list also stores it in the page cache under functiontypes.
		String xml = plugin.getFuncsXML();
		assertTrue(xml.contains("IsNull") && xml.contains("SCMC"));
		assertEquals(xml, view.getPageCache().get("functiontypes"));
		assertTrue(plugin.getPurFuncsXML().contains("GetRelationOrg") && plugin.getSupplyOrgFuncXML().contains("GetSupplyOrg"));
	}

	@Test
	public void newEntryNeedsTargetObject() {
		// The same args object is reused, so the second check reads the cancel flag set by the
		// second call.
		BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("newentry", "newentry"));
		plugin.beforeDoOperation(args);
		assertFalse(args.isCancel());
		model.setValue("targetobj", null);
		plugin.beforeDoOperation(args);
		assertTrue(args.isCancel());
		assertEquals(List.of("请先选择“目标业务实体”。"), view.errors);
	}

	@Test
	public void saveSetsModifierToCurrentUser() {
		plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("save", "save"), new OperationResult(true)));
		assertEquals(Walkthrough.USER_ID, model.getValue("modifier"));
	}

	@Test
	public void newSourceBillClearsSourceFieldsAndNewTargetObjectDeletesRows() {
		// A new source bill clears source fields only; target fields stay.
		model.setValue("sourcebill", entityObject("sbs_demandbill"));
		assertNull(row0.get("sourcebillcol"));
		assertEquals("billentry.material", row0.get("targetobjcol"));
		// A new target object deletes every row and fills bizapp from the entity's bizappid, here
		// sbs. A bizapp the user already chose is kept.
		model.setValue("targetobj", entityObject("sbs_demandbill"));
		assertEquals(0, model.getEntryRowCount("colsmap"));
		assertEquals("sbs", ((DynamicObject) model.getValue("bizapp")).getString("number"));
		DynamicObject chosen = record("id", "invp");
		model.setValue("bizapp", chosen);
		model.setValue("targetobj", entityObject("sbs_supplybill"));
		assertSame(chosen, model.getValue("bizapp"));
	}

	@Test
	public void rowEditsClearWhatDependsOnThem() {
		// Editing a name column clears the keys that depend on it. A new source name clears the
		// source key. A new target name clears both the target and source keys. A new selectvalue
		// clears the source, the formula text and formula_tag.
		model.setValue("sourcebillcolno", "x", 0);
		assertNull(row0.get("sourcebillcol"));
		assertEquals("billentry.material", row0.get("targetobjcol"));
		row0.set("sourcebillcol", "billentry.material");
		model.setValue("targetobjcolno", "y", 0);
		assertNull(row0.get("targetobjcol"));
		assertNull(row0.get("sourcebillcol"));
		row1.set("sourcebillcol", "billentry.qty").set("formuladesc", "f").set("formula_tag", "{}");
		model.setValue("selectvalue", "2", 1);
		assertNull(row1.get("sourcebillcol"));
		assertNull(row1.get("formuladesc"));
		assertNull(row1.get("formula_tag"));
	}
}
