/*
 * Checks which warehouse ids InvBizDataCtrlHelper returns for the current user on the supply bill,
 * against records that Walkthrough.setUp seeds before each test. Each test changes that data in
 * place and then asserts the result. A test may edit a record fetched by stored(), switch the user
 * in RequestContext or save a new strategy. Set.of(-1L) is expected where data is controlled but
 * nothing is allowed, and an empty set where no restriction applies.
 */
package kd.mpscmm.mscommon.business.helper.datactrl;

import static host.Walkthrough.entityObject;
import static host.Walkthrough.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import host.Walkthrough;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvBizDataCtrlHelperTest {
	/**
	 * The organisation id list passed by most tests; the test for missing data passes organisation
	 * 3 instead.
	 */
	private static final List<Long> ORG = List.of(1L);

	@Before
	public void setUp() {
		Walkthrough.setUp();
	}

	/**
	 * Tests call set on the returned record and then expect a different helper result, so they
	 * rely on getting the record the helper reads.
	 */
	private static DynamicObject stored(String entityName, Object id) {
		return BusinessDataServiceHelper.loadSingleFromCache(entityName, "id", new QFilter("id", "=", id).toArray());
	}

	/**
	 * Asks by bill entity and control field. The Long overload is passed 10L, the id of the
	 * strategy record that the blank-input test disables.
	 */
	private static Set<Long> byField(InvBizDataCtrlHelper helper, List<Long> orgIds) {
		return helper.getDataByUser(orgIds, "sbs_supplybill", "warehouse");
	}

	@Test
	public void allowedIdsIntersectTheStrategySchemes() {
		// With the seeded data, the field-based and strategy-id-based calls both give warehouse
		// 301.
		assertEquals(Set.of(301L), byField(InvBizDataCtrlHelper.buildLimitHelper(), ORG));
		assertEquals(Set.of(301L), InvBizDataCtrlHelper.buildLimitHelper().getDataByUser(ORG, 10L));
	}

	@Test
	public void strategyOnFormComesBeforeParentEntity() {
		// Saves strategy 11, bound directly to sbs_supplybill with control field
		// billentry.warehouse and scheme 1. The expected 301 and 302 then come from it rather than
		// from the strategy reached through the parent entity.
		BusinessDataServiceHelper.save("msbd_datactrlstrategy", record("id", 11L, "bizbill", entityObject("sbs_supplybill"),
				"ctrlField", "billentry.warehouse", "enable", true, "entryentity",
				Walkthrough.rows(record("datactrlscheme", stored("msbd_datactrlscheme", 1L)))));
		assertEquals(Set.of(301L, 302L), byField(InvBizDataCtrlHelper.buildLimitHelper(), ORG));
	}

	@Test
	public void noDataOrEmptyIntersectionGivesMinusOne() {
		assertEquals(Set.of(-1L), byField(InvBizDataCtrlHelper.buildLimitHelper(), List.of(3L)));
		// Moving warehouse 301 into group 999 leaves the schemes with no common id, so the result
		// falls to -1.
		stored("bd_warehouse", 301L).set("group", 999L);
		assertEquals(Set.of(-1L), byField(InvBizDataCtrlHelper.buildLimitHelper(), ORG));
	}

	@Test
	public void failingSchemeGivesNoData() {
		stored("msbd_datactrlscheme", 2L).set("param", "customer");
		assertEquals(Set.of(-1L), byField(InvBizDataCtrlHelper.buildLimitHelper(), ORG));
	}

	@Test
	public void noRestrictionForBlankInputNoEnabledStrategyOrNoOperator() {
		InvBizDataCtrlHelper helper = InvBizDataCtrlHelper.buildLimitHelper();
		assertTrue(byField(helper, List.of()).isEmpty());
		assertTrue(helper.getDataByUser(ORG, "sbs_supplybill", " ").isEmpty());
		// RequestContext is one shared static instance, so the user id is set back right after the
		// no-operator check.
		RequestContext.get().setCurrUserId(2002L);
		assertTrue(byField(helper, ORG).isEmpty());
		RequestContext.get().setCurrUserId(Walkthrough.USER_ID);
		stored("msbd_datactrlstrategy", 10L).set("enable", false);
		assertTrue(byField(helper, ORG).isEmpty());
		assertTrue(helper.getDataByUser(ORG, 10L).isEmpty());
	}

	@Test
	public void f7HelperTakesEmptyIsolationResultAsNoRestriction() {
		// Changing scheme 2's field to keeper gives -1 for the limit helper. The F7 helper reads
		// the same empty isolation result as no restriction and returns 301 and 302.
		stored("msbd_datactrlscheme", 2L).set("field", "keeper");
		assertEquals(Set.of(-1L), byField(InvBizDataCtrlHelper.buildLimitHelper(), ORG));
		assertEquals(Set.of(301L, 302L), byField(InvBizDataCtrlHelper.buildF7Helper(), ORG));
	}

	@Test
	public void limitHelperEvaluatesOnlyItsHandlersSchemes() {
		assertEquals(Set.of(301L, 303L), byField(InvBizDataCtrlHelper.buildLimitHelper(new WarehouseIsolateResultHandle()), ORG));
		assertTrue(byField(InvBizDataCtrlHelper.buildLimitHelper(new MaterielIsolateResultHandle()), ORG).isEmpty());
	}

	@Test
	public void entityTypesAreFormThenInheritPathFromTheEndWithoutBos() {
		// Inherit path SUP01,BOS01,TPL01 is read from the end with BOS01 dropped, so TPL01 gives
		// sbs_billtpl and then SUP01 gives sbs_supplybill, both after the form itself.
		MainEntityType child = new MainEntityType("child_bill", "CHD01", "子单据");
		child.setInheritPath("SUP01,BOS01,TPL01");
		EntityMetadataCache.register(child);
		assertEquals(List.of("child_bill", "sbs_billtpl", "sbs_supplybill"), InvBizDataCtrlHelper.getEntityTypeList("child_bill"));
	}
}
