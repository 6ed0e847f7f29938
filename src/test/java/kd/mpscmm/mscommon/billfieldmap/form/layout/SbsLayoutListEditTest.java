/*
 * Checks SbsLayoutListEdit under app sbs after Walkthrough.setUp: its list filter, the form that
 * New and Copy open in, the number hyperlink and the target objects offered in the filter panel.
 * The helper query runs an event's custom filters against the stored records, so each filter is
 * judged by the rows it lets through.
 */
package kd.mpscmm.mscommon.billfieldmap.form.layout;

import static host.Walkthrough.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import host.Walkthrough;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFilterF7SelectEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.New;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.mscommon.billfieldmap.form.BillFieldMappingList;

public class SbsLayoutListEditTest {
	private final SbsLayoutListEdit plugin = new SbsLayoutListEdit();
	private FormView view;

	@Before
	public void setUp() {
		Walkthrough.setUp();
		view = Walkthrough.open(plugin, "sbs", null);
	}

	private static List<String> query(String entityName, String field, SetFilterEvent e) {
		return QueryServiceHelper.query(entityName, field, e.getCustomQFilters().toArray(new QFilter[0])).stream()
				.map(record -> record.getString(field)).collect(Collectors.toList());
	}

	@Test
	public void listShowsOnlyMappingsOfLayoutForms() {
		SetFilterEvent e = new SetFilterEvent();
		plugin.setFilter(e);
		// MAP-002 targets im_purinbill, which is not among FORM_IDS, so only MAP-001 is listed.
		assertEquals(List.of("MAP-001"), query("sbs_billfieldmapping", "number", e));
	}

	@Test
	public void newAndCopyOpenInLayoutForm() {
		New newOp = new New();
		Copy copy = new Copy();
		plugin.beforeDoOperation(new BeforeDoOperationEventArgs(newOp));
		plugin.beforeDoOperation(new BeforeDoOperationEventArgs(copy));
		assertEquals("sbs_billfieldmapping", newOp.getViewBillFormId());
		assertEquals("sbs_billfieldmapping", copy.getViewBillFormId());
	}

	/**
	 * Clears earlier forms, focuses pk 1 (MAP-001) and checks that the plug-in cancelled the click
	 * and opened a form of its own.
	 */
	private BaseShowParameter clickNumber() {
		view.shownForms.clear();
		view.setFocusRowPkId(1L);
		HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent("number"));
		plugin.billListHyperLinkClick(args);
		assertTrue(args.isCancel());
		return (BaseShowParameter) view.shownForms.get(0);
	}

	@Test
	public void numberOpensRecordInLayoutFormOnNewTab() {
		BaseShowParameter form = clickNumber();
		assertEquals("sbs_billfieldmapping", form.getFormId());
		assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
		assertEquals(1L, form.getPkId());
		assertEquals("refresh", form.getCloseCallBack().getActionId());
		assertEquals(OperationStatus.VIEW, form.getStatus());
	}

	@Test
	public void numberOpensEditableOnlyWithBothPermissionItems() {
		// With only the first permission item, the record still opens in VIEW status. With both
		// items, no status is set.
		PermissionServiceHelper.grant(USER_ID, "sbs", "sbs_billfieldmapping", "47156aff000000ac");
		assertEquals(OperationStatus.VIEW, clickNumber().getStatus());
		PermissionServiceHelper.grant(USER_ID, "sbs", "sbs_billfieldmapping", "4715a0df000000ac");
		assertNull(clickNumber().getStatus());
	}

	@Test
	public void filterPanelOffersOnlyLayoutFormsAsTargetObject() {
		BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent("targetobj");
		plugin.filterContainerBeforeF7Select(e);
		// Only the two FORM_IDS are offered, in that order.
		assertEquals(List.of("sbs_supplybill", "sbs_demandbill"), query("bos_entityobject", "id", e));
		BeforeFilterF7SelectEvent other = new BeforeFilterF7SelectEvent("sourcebill");
		plugin.filterContainerBeforeF7Select(other);
		// A field other than targetobj gets no filter, and the base list plug-in adds none because
		// its target object filter is null.
		new BillFieldMappingList().filterContainerBeforeF7Select(e = new BeforeFilterF7SelectEvent("targetobj"));
		assertTrue(other.getCustomQFilters().isEmpty() && e.getCustomQFilters().isEmpty());
	}
}
