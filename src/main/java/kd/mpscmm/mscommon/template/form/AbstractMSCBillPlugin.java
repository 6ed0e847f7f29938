package kd.mpscmm.mscommon.template.form;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * <p>
 * 供应链单据插件基类
 *
 */
public abstract class AbstractMSCBillPlugin extends AbstractBillPlugIn {
}
