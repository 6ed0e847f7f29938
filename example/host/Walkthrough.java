// Plays the host's part on the stand-in in stubs/: registers entity types and records, opens each plug-in, fires a user's events and prints what the view shows.
package host;

import java.util.Arrays;
import java.util.Collections;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFilterF7SelectEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.mscommon.assigncfg.form.AssignCfgListPlugin;
import kd.mpscmm.mscommon.billfieldmap.form.BillFieldMappingEdit;
import kd.mpscmm.mscommon.billfieldmap.form.layout.SbsLayoutListEdit;
import kd.mpscmm.mscommon.business.helper.datactrl.InvBizDataCtrlHelper;
import kd.mpscmm.mscommon.business.helper.datactrl.WarehouseIsolateResultHandle;

/**
 * Shared fixture for the printed run in main and for the plug-in tests. setUp has to run first,
 * because open, entityObject and every later step read the static stores that setUp clears and
 * refills.
 */
public class Walkthrough {
	/**
	 * The current user set in setUp. The same id is the operator id behind operator 200 and the id
	 * of the bos_user record, and the save step is expected to write it into modifier.
	 */
	public static final long USER_ID = 1001L;

	/**
	 * Builds a record from alternating key/value arguments. For example, record("id", 1L,
	 * "number", "MAP-001") sets id to 1 and number to "MAP-001". Keys must be Strings and the
	 * arguments must come in pairs; an odd count ends in ArrayIndexOutOfBoundsException when the
	 * last key's value is read.
	 */
	public static DynamicObject record(Object... keyValues) {
		DynamicObject record = new DynamicObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			record.set((String) keyValues[i], keyValues[i + 1]);
		}
		return record;
	}

	/**
	 * Keeps the given order, so entry row 0 is the first argument; the tests rely on this order
	 * when they address rows by index.
	 */
	public static DynamicObjectCollection rows(DynamicObject... rows) {
		DynamicObjectCollection collection = new DynamicObjectCollection();
		collection.addAll(Arrays.asList(rows));
		return collection;
	}

	/**
	 * The entity object records saved in setUp use the entity number as their id, so this looks
	 * one up by number. It only works after those records are saved, which is why the mapping
	 * records are saved after them.
	 */
	public static DynamicObject entityObject(String number) {
		return BusinessDataServiceHelper.loadSingleFromCache("bos_entityobject", "id",
				new QFilter("id", "=", number).toArray());
	}

	// Entity types and records of a small supply-chain setup; the tests start from it too.
	public static void setUp() {
		// Both stores are static and shared by every test, so they are emptied before anything is
		// saved; otherwise records and permission grants from an earlier test would leak into the
		// next one.
		BusinessDataServiceHelper.clear();
		PermissionServiceHelper.clear();
		RequestContext.get().setCurrUserId(USER_ID);
		// zh_CN is reset on every setUp, because one edit test switches to en_US and later tests
		// expect Chinese names and tips.
		RequestContext.get().setLang(RequestContext.Lang.zh_CN);

		// Source bill with header billno and org, and entry billentry holding material (base data
		// on bd_material), qty and price. The field pickers and the formula form read their fields
		// from it.
		MainEntityType source = new MainEntityType("src_bill", "SRC01", "来源单据");
		source.addField(new FieldProp("billno", "单据编号")).addField(new BasedataProp("org", "组织", "bos_org"));
		source.addEntry("billentry", "明细").addField(new BasedataProp("material", "物料", "bd_material"))
				.addField(new FieldProp("qty", "数量")).addField(new FieldProp("price", "单价"));
		MainEntityType target = new MainEntityType("sbs_supplybill", "SUP01", "供应单");
		// The two ids are the ids given to the template types bos_billtpl and sbs_billtpl, which
		// are registered further down in this block.
		target.setInheritPath("BOS01,TPL01");
		target.addField(new BasedataProp("org", "组织", "bos_org"));
		target.addEntry("billentry", "明细").addField(new BasedataProp("material", "物料", "bd_material"))
				.addField(new FieldProp("qty", "数量")).addField(new BasedataProp("warehouse", "仓库", "bd_warehouse"));
		// Only the target's material gets an English name. Under en_US the target column then
		// shows "Material", while the source material, which has only its Chinese name, still
		// shows 物料.
		target.findProperty("material").getDisplayName().put("en_US", "Material");
		// Every mapping field uses its key as its display name, because only the keys matter to
		// the plug-ins.
		MainEntityType mapping = new MainEntityType("sbs_billfieldmapping", "MAP01", "单据字段映射");
		for (String field : new String[] { "sourcebill", "targetobj", "bizapp", "modifier" }) {
			mapping.addField(new FieldProp(field, field));
		}
		var colsmap = mapping.addEntry("colsmap", "字段映射");
		for (String field : new String[] { "targetobjcol", "targetobjcolno", "sourcebillcol", "sourcebillcolno",
				"selectvalue", "formula", "formula_tag", "formuladesc" }) {
			colsmap.addField(new FieldProp(field, field));
		}
		// Types must be registered before any DataModel is built, because the model takes its type
		// from EntityMetadataCache.getDataEntityType.
		for (MainEntityType type : new MainEntityType[] { source, target, mapping,
				new MainEntityType("bos_billtpl", "BOS01", "单据模板"), new MainEntityType("sbs_billtpl", "TPL01", "平衡利库单据模板") }) {
			EntityMetadataCache.register(type);
		}

		// Business app record with id sbs. Every entity object points to it through bizappid, and
		// the edit tests expect this app to be filled in as bizapp when a target object is chosen.
		DynamicObject sbs = record("id", "sbs", "number", "sbs");
		for (String[] entity : new String[][] { { "src_bill", "来源单据" }, { "sbs_supplybill", "供应单" },
				{ "sbs_demandbill", "需求单" }, { "sbs_billtpl", "平衡利库单据模板" }, { "im_purinbill", "采购入库单" } }) {
			BusinessDataServiceHelper.save("bos_entityobject",
					record("id", entity[0], "number", entity[0], "name", entity[1], "bizappid", sbs));
		}
		// Only MAP-001 targets a form listed in SbsLayoutListEdit.FORM_IDS (sbs_supplybill);
		// MAP-002 targets im_purinbill, so the layout list keeps only MAP-001.
		BusinessDataServiceHelper.save("sbs_billfieldmapping",
				record("id", 1L, "number", "MAP-001", "targetobj", entityObject("sbs_supplybill")),
				record("id", 2L, "number", "MAP-002", "targetobj", entityObject("im_purinbill")));

		// Data control: the user's inventory group 100 in org 1, two schemes on warehouses.
		BusinessDataServiceHelper.save("bos_user", record("id", USER_ID, "entryentity", rows(record("dpt", 50L))));
		// Group 100 is of type KCZ in org 1, and its entry holds operator 200, which is enabled.
		BusinessDataServiceHelper.save("bd_operatorgroup", record("id", 100L, "org", 1L, "operatorgrouptype", "KCZ",
				"enable", "1", "entryentity", rows(record("operator", record("id", 200L, "enable", "1")))));
		// Operator 200 ties USER_ID to group 100 with the same group type KCZ.
		BusinessDataServiceHelper.save("bd_operator",
				record("id", 200L, "operatorid", USER_ID, "opergrptype", "KCZ", "operatorgrpid", 100L));
		// Warehouse 301 is in org 1 and group 100, 302 is in org 1 but group 999, and 303 is in
		// group 100 but org 2. Only 301 matches both org 1 and the user's group.
		BusinessDataServiceHelper.save("bd_warehouse", record("id", 301L, "org", 1L, "group", 100L),
				record("id", 302L, "org", 1L, "group", 999L), record("id", 303L, "org", 2L, "group", 100L));
		DynamicObject byOrg = record("id", 1L, "number", "warehouse_org", "entity", "bd_warehouse", "field", "org",
				"param", "org");
		// The param key operatorgroup is the key that WarehouseIsolateResultHandle.filter reads,
		// and the scheme number is that handler's SCHEME_NUMBER.
		DynamicObject byGroup = record("id", 2L, "number", WarehouseIsolateResultHandle.SCHEME_NUMBER, "entity",
				"bd_warehouse", "field", "group", "param", "operatorgroup");
		BusinessDataServiceHelper.save("msbd_datactrlscheme", byOrg, byGroup);
		// The strategy is bound to the template sbs_billtpl rather than to sbs_supplybill, whose
		// inherit path names the template's id TPL01. It controls the entry field
		// billentry.warehouse through both schemes.
		BusinessDataServiceHelper.save("msbd_datactrlstrategy", record("id", 10L, "bizbill", entityObject("sbs_billtpl"),
				"ctrlField", "billentry.warehouse", "enable", true, "entryentity",
				rows(record("datactrlscheme", byOrg), record("datactrlscheme", byGroup))));
	}

	/**
	 * The app id travels only in the view's own show parameter. The edit tests open under sbs,
	 * invp and other to get different formula function lists. List plug-ins pass a null model.
	 */
	public static FormView open(AbstractFormPlugin plugin, String appId, DataModel model) {
		FormShowParameter own = new FormShowParameter();
		own.setAppId(appId);
		FormView view = new FormView(own, model);
		view.open(plugin);
		return view;
	}

	/**
	 * Prints each shown form's id and show type, its caption if set, its pk and status when it is
	 * a BaseShowParameter, its callback action id if set, and its custom param keys, followed by
	 * any tips and errors.
	 */
	private static void show(String step, FormView view) {
		System.out.println("== " + step);
		for (FormShowParameter form : view.shownForms) {
			System.out.println("  opened " + form.getFormId() + " " + form.getOpenStyle().getShowType()
					+ (form.getCaption() == null ? "" : " \"" + form.getCaption() + "\"")
					+ (form instanceof BaseShowParameter ? " pk=" + ((BaseShowParameter) form).getPkId() + " status="
							+ ((BaseShowParameter) form).getStatus() : "")
					+ (form.getCloseCallBack() == null ? "" : " callback=" + form.getCloseCallBack().getActionId())
					+ " " + form.getCustomParams().keySet());
		}
		view.tips.forEach(tip -> System.out.println("  tip: " + tip));
		view.errors.forEach(error -> System.out.println("  error: " + error));
		// Clearing all three lists lets the next step print only its own output, and lets main
		// take the new picker with shownForms.get(0).
		view.shownForms.clear();
		view.tips.clear();
		view.errors.clear();
	}

	public static void main(String[] args) {
		setUp();

		AssignCfgListPlugin assignCfg = new AssignCfgListPlugin();
		FormView assignView = open(assignCfg, "msmod", null);
		// Exactly one selected row, because applyorg with none or two rows only shows a tip.
		assignView.getSelectedRows().add(new ListSelectedRow(5001L));
		assignCfg.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("applyorg", "donothing"), new OperationResult(true)));
		show("assign config list: applyorg on row 5001", assignView);

		SbsLayoutListEdit list = new SbsLayoutListEdit();
		FormView listView = open(list, "sbs", null);
		SetFilterEvent filter = new SetFilterEvent();
		// setFilter fills the event's custom filters; running them through QueryServiceHelper
		// prints the rows the list would show.
		list.setFilter(filter);
		System.out.println("== layout list shows: " + QueryServiceHelper.query("sbs_billfieldmapping", "number",
				filter.getCustomQFilters().toArray(new QFilter[0])).stream().map(r -> r.getString("number")).toList());
		New newOp = new New();
		// beforeDoOperation sets the form that New opens its bill in, which is printed on the next
		// line.
		list.beforeDoOperation(new BeforeDoOperationEventArgs(newOp));
		System.out.println("== new opens in " + newOp.getViewBillFormId());
		// Pk 1 is MAP-001. No permission has been granted after setUp, so the record opens in VIEW
		// status.
		listView.setFocusRowPkId(1L);
		list.billListHyperLinkClick(new HyperLinkClickArgs(new HyperLinkClickEvent("number")));
		show("number of MAP-001 clicked, no permission granted", listView);
		BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent("targetobj");
		list.filterContainerBeforeF7Select(f7);
		System.out.println("== target objects offered in the filter panel: " + QueryServiceHelper.query("bos_entityobject",
				"id", f7.getCustomQFilters().toArray(new QFilter[0])).stream().map(r -> r.getString("name")).toList());

		// Row 0 is a complete material-to-material mapping whose formula has a zh_CN translation.
		// Row 1 holds only selectvalue 1, and the following steps fill it.
		DynamicObject bill = record("id", 1L, "sourcebill", entityObject("src_bill"), "targetobj",
				entityObject("sbs_supplybill"), "colsmap", rows(record("targetobjcol", "billentry.material",
						"sourcebillcol", "billentry.material", "selectvalue", "1", "formula_tag",
						"{\"expression\":\"qty*price\",\"localeExprTran\":{\"zh_CN\":\"数量*单价\"}}"),
						record("selectvalue", "1")));
		DataModel model = new DataModel(EntityMetadataCache.getDataEntityType("sbs_billfieldmapping"), bill);
		BillFieldMappingEdit edit = new BillFieldMappingEdit();
		FormView editView = open(edit, "sbs", model);
		// Called directly, without a load, so that only the plug-in's filling of the display
		// columns shows in the printout, which also reports whether the model became dirty.
		edit.afterLoadData(null);
		System.out.println("== mapping loaded: " + model.getEntryEntity("colsmap") + " dirty=" + model.getDataChanged());
		// Index 1 is the second row, printed as row 2.
		model.setEntryCurrentRowIndex("colsmap", 1);
		editView.click("targetobjcolno");
		// Taken before show clears shownForms, because it is needed again when the picker is
		// closed.
		FormShowParameter picker = editView.shownForms.get(0);
		System.out.println("   picker tree: " + picker.getCustomParams().get("treenodes"));
		show("row 2: target field clicked", editView);
		// The return data is a JSON array of {id, text}, the shape the field picker closes with.
		editView.close(picker, "[{\"id\":\"billentry.qty\",\"text\":\"数量\"}]");
		// Source picker for the row whose target is now qty; it offers only source fields of the
		// target field's kind.
		editView.click("sourcebillcolno");
		picker = editView.shownForms.get(0);
		System.out.println("   picker tree: " + picker.getCustomParams().get("treenodes"));
		show("row 2: target qty picked, source field clicked", editView);
		editView.close(picker, "[{\"id\":\"billentry.price\",\"text\":\"单价\"}]");
		editView.click("formuladesc");
		FormShowParameter formula = editView.shownForms.get(0);
		show("row 2: source price picked, formula clicked", editView);
		// The formula form closes with expression and exprDesc JSON, which becomes the row's
		// formula_tag, and exprDesc becomes its text.
		editView.close(formula, "{\"expression\":\"price*2\",\"exprDesc\":\"单价*2\"}");
		// A successful save fills modifier with the current user.
		edit.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("save", "save"), new OperationResult(true)));
		System.out.println("== formula set and saved: " + model.getEntryEntity("colsmap").get(1) + " modifier="
				+ model.getValue("modifier"));

		// Asks for the warehouses the user may pick in org 1 on sbs_supplybill, using the
		// data-control records saved in setUp.
		InvBizDataCtrlHelper helper = InvBizDataCtrlHelper.buildF7Helper();
		System.out.println("== warehouses user " + USER_ID + " may pick on sbs_supplybill in org 1: "
				+ helper.getDataByUser(Collections.singletonList(1L), "sbs_supplybill", "warehouse"));
		System.out.println("== entity types of sbs_supplybill: " + InvBizDataCtrlHelper.getEntityTypeList("sbs_supplybill"));
	}
}
