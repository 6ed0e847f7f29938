/*
 * Checks that a successful applyorg with exactly one selected row opens msmod_assigncfg_org as a
 * modal form, carrying that row's id under custom param fid. Each test starts from
 * Walkthrough.setUp, a list view opened under app msmod and row 5001 selected. With two rows or
 * with none, each call only adds the same tip. Another operation key, or applyorg with a failed
 * result, opens nothing. afterDo passes the key and the success flag with operation type
 * donothing.
 */
package kd.mpscmm.mscommon.assigncfg.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import host.Walkthrough;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

public class AssignCfgListPluginTest {
	private final AssignCfgListPlugin plugin = new AssignCfgListPlugin();
	private FormView view;

	@Before
	public void setUp() {
		Walkthrough.setUp();
		view = Walkthrough.open(plugin, "msmod", null);
		view.getSelectedRows().add(new ListSelectedRow(5001L));
	}

	private void afterDo(String key, boolean success) {
		plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate(key, "donothing"), new OperationResult(success)));
	}

	@Test
	public void applyorgOpensOrgFormForSelectedRow() {
		afterDo("applyorg", true);
		FormShowParameter form = view.shownForms.get(0);
		assertEquals("msmod_assigncfg_org", form.getFormId());
		assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
		assertEquals(5001L, form.getCustomParams().get("fid"));
	}

	@Test
	public void applyorgWithNoneOrTwoRowsOnlyTips() {
		view.getSelectedRows().add(new ListSelectedRow(5002L));
		afterDo("applyorg", true);
		view.getSelectedRows().clear();
		afterDo("applyorg", true);
		assertEquals(List.of("只能选择一行数据进行操作。", "只能选择一行数据进行操作。"), view.tips);
		assertTrue(view.shownForms.isEmpty());
	}

	@Test
	public void otherOrFailedOperationsOpenNothing() {
		afterDo("audit", true);
		afterDo("applyorg", false);
		assertTrue(view.shownForms.isEmpty());
	}
}
