/*
 * Drives the edit form of a bill field mapping, whose entry "colsmap" pairs a target entity field
 * with either a source bill field or a formula or condition held as JSON in formula_tag. After a
 * load or copy, every row's display names and formula description are rebuilt in the current
 * language. Clicking the name or formula cells opens a field tree or formula dialog tagged with an
 * action id, and closedCallBack routes the chosen value back into the current entry row.
 * Property-change handlers clear dependent fields when the source bill, target entity, a field
 * name or the assignment mode changes. Several writes run between beginInit and endInit so that
 * they do not re-enter those handlers.
 */
package kd.mpscmm.mscommon.billfieldmap.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.mscommon.business.helper.PageShowHelper;
import kd.mpscmm.mscommon.business.strategy.FilterStrategy;
import kd.mpscmm.mscommon.business.strategy.IColsSelectStrategy;
import kd.mpscmm.mscommon.business.strategy.TypeSelectStategy;
import kd.mpscmm.mscommon.common.utils.ColsTreeUtil;
import kd.mpscmm.mscommon.common.utils.MultiLangUtils;
import kd.mpscmm.mscommon.template.form.AbstractMSCBillPlugin;

/**
 * 单据字段映射表
 *
 */
public class BillFieldMappingEdit extends AbstractMSCBillPlugin {

    /**
     * Used only by bindColNames, to record formula JSON that cannot be parsed or translated.
     */
    private static final Log log = LogFactory.getLog(BillFieldMappingEdit.class);

    /**
     * Action ids given to CloseCallBack; closedCallBack dispatches on them.
     */
    private static final String TARGET_OBJ_COL_CB = "targetObjColCB";
    private static final String SOURCE_BILL_COL_CB = "sourceBillColCB";
    /**
     * FORMULA_CB belongs to the plain formula dialog and CONDITION_CB to the value-by-conditions
     * dialog; both callbacks write formula_tag and formuladesc.
     */
    private static final String FORMULA_CB = "formulaCB";
    private static final String CONDITION_CB  = "conditionCB";


    /**
     * Stored rows carry only field keys and formula JSON, so the readable columns are rebuilt for
     * the user's language after each load.
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        translateField();
    }

    /**
     * Reads the header source bill and target entity once, resolves their metadata once, and then
     * fills each entry row through bindColNames. With no source bill, sourceBillNumber is "",
     * sourceBillDt stays null and every row skips the source-name step.
     */
    private void translateField() {
        // 保持国际化名称的正常显示
        IDataModel model = this.getModel();
        Object sourceBill = model.getValue("sourcebill");
        Object targetObj = model.getValue("targetobj");
        // The enum name of the request language is the key later used to look up translated
        // formula texts in getLocaleExprTran.
        String langName = RequestContext.get().getLang().name();
        String sourceBillNumber = sourceBill instanceof DynamicObject ? ((DynamicObject)sourceBill).getString("number") : "";
        String targetObjNumber = targetObj instanceof DynamicObject ? ((DynamicObject)targetObj).getString("number") : "";
        MainEntityType sourceBillDt = "".equals(sourceBillNumber) ? null : EntityMetadataCache.getDataEntityType(sourceBillNumber);
        MainEntityType targetObjDt = "".equals(targetObjNumber) ? null : EntityMetadataCache.getDataEntityType(targetObjNumber);
        // The count is taken before init mode begins; translating a row adds or removes no rows,
        // so the count stays valid through the loop.
        int count = model.getEntryRowCount("colsmap");

        // Init mode, so the display names written here do not reach changeSourceBillColNo and
        // changeTargetObjColNo, which would clear the keys they were built from.
        model.beginInit();
        for (int i = 0; i < count; ++i) {
            bindColNames(i, langName, sourceBillDt, targetObjDt);
        }
        model.endInit();
        // The names written above come from stored data rather than from user edits, so the form
        // is reset to unchanged and does not report unsaved edits right after opening.
        model.setDataChanged(false);
    }

    /**
     * Fills one row's readable columns. Column keys go through MultiLangUtils with the entity
     * metadata, and the formula JSON is parsed as CRValByConditions when selectvalue is "2" and as
     * CRCondition otherwise. A side is skipped when its metadata is null or its key is blank.
     */
    private void bindColNames(int index, String langName, MainEntityType sourceBillDt, MainEntityType targetObjDt) {
        IDataModel model = this.getModel();
        // The stored key may be a dotted path such as "billentry.material"; it is passed whole to
        // getEntityKeyWithLang together with the entity metadata.
        String sourceValue = String.valueOf(model.getValue("sourcebillcol", index));
        String colName;
        if (sourceBillDt != null && StringUtils.isNotBlank(sourceValue)) {
            colName = MultiLangUtils.getEntityKeyWithLang(langName, sourceBillDt, sourceValue);
            model.setValue("sourcebillcolno", colName, index);
        }
        String targetValue = String.valueOf(model.getValue("targetobjcol", index));
        if (targetObjDt != null && StringUtils.isNotBlank(targetValue)) {
            colName = MultiLangUtils.getEntityKeyWithLang(langName, targetObjDt, targetValue);
            model.setValue("targetobjcolno", colName, index);
        }

        // formula_tag holds the raw JSON returned by the formula or condition dialog in
        // callBackFormula or callBackCondition.
        String formulaExpr = (String)model.getValue("formula_tag", index);
        if (formulaExpr != null && StringUtils.isNotBlank(formulaExpr)) {
            try {
                String transExpr = null;
                //赋值条件
                if ("2".equals(model.getValue("selectvalue", index))) {
                    CRValByConditions formula = SerializationUtils.fromJsonString(formulaExpr, CRValByConditions.class);
                    if (formula != null && formula.getItems() != null && formula.getItems().size() > 0) {
                        List<String> exprs = new ArrayList<>();
                        // Each condition item contributes its formula text for langName, or its
                        // raw expression when no translation exists for that language.
                        formula.getItems().forEach(item -> {
                            CRFormula crFormula = item.getFormula();
                            String localExpr = crFormula.getLocaleExprTran().get(langName);
                            if (localExpr != null) {
                                exprs.add(localExpr);
                            } else {
                                exprs.add(crFormula.getExpression());
                            }
                        });
                        // The Java literal "\\" is a single backslash, so two items with texts A
                        // and B give the description A\B.
                        transExpr = String.join("\\", exprs);
                    }
                } else {
                    // A single formula falls back in three steps: the translated expression, then
                    // the raw expression, then the locale value of its description.
                    CRCondition formula = SerializationUtils.fromJsonString(formulaExpr, CRCondition.class);
                    transExpr = formula.getLocaleExprTran().get(langName);
                    if (StringUtils.isBlank(transExpr)) {
                        transExpr = formula.getExpression();
                        if (StringUtils.isBlank(transExpr)) {
                            LocaleString description = formula.getDescription();
                            if (description != null) {
                                transExpr = description.getLocaleValue();
                            }
                        }
                    }
                }
                // When every fallback is blank, formuladesc keeps whatever value it already had.
                if (StringUtils.isNotBlank(transExpr)) {
                    model.setValue("formuladesc", transExpr, index);
                }
            }catch (Exception e){
                log.error("计算公式翻译错误："+formulaExpr,e);
                this.getView().showErrorNotification("Translate fail:"+formulaExpr);
            }
        }
    }


    /**
     * A copied record carries the same stored keys and JSON as a loaded one, so its display
     * columns are rebuilt the same way.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        translateField();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These three entry cells act as buttons; click dispatches on their keys.
        this.addClickListeners(new String[]{"targetobjcolno", "sourcebillcolno", "formuladesc"});
    }

    /**
     * 点击事件
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        // Keys other than the three registered ones fall through the switch without action.
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case "targetobjcolno":
                this.clickTargetObjCol(evt);
                break;
            case "sourcebillcolno":
                this.clickSourceBillCol(evt);
                break;
            case "formuladesc":
                this.clickFormula();
        }
    }

    /**
     * Requires a source bill and a target field on the current row. It then opens the source
     * bill's field tree through a TypeSelectStategy built from the target property, and the chosen
     * field arrives in sourceBillColCloseCallBack.
     */
    private void clickSourceBillCol(EventObject evt) {
        IDataModel model = this.getModel();
        DynamicObject sourceBill = (DynamicObject)model.getValue("sourcebill");
        if (sourceBill == null) {
            String message = ResManager.loadKDString("来源单据为空，请先选择来源单据。", "PlsSelectSourceBill", "mpscmm-mscommon-common");
            this.getView().showTipNotification(message);
            return;
        }

        String sourcebilltype = sourceBill.getString("number");
        DynamicObject targetObj = (DynamicObject)model.getValue("targetobj");
        String targetObjtype = targetObj.getString("number");
        int index = model.getEntryCurrentRowIndex("colsmap");
        String prop = (String)model.getValue("targetobjcol", index);
        if (StringUtils.isEmpty(prop)) {
            String message = ResManager.loadKDString("当前行目标业务实体名称为空，请先选择目标业务实体名称。", "PlsCheckTargetObjCol", "mpscmm-mscommon-common");
            this.getView().showTipNotification(message);
            return;
        }

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(targetObjtype);
        // Only the last segment is used, so "billentry.material" is looked up as "material" on the
        // target entity.
        String[] props = prop.split("\\.");
        if (props.length > 1) {
            prop = props[props.length - 1];
        }

        IDataEntityProperty property = dataEntityType.findProperty(prop);
        // The dialog caption carries the target field's display name in the current language.
        String caption = String.format(ResManager.loadKDString("选择“%s”的映射字段", "plsselectmapfield", "mpscmm-mscommon-common"), property.getDisplayName().getLocaleValue());
        this.showColsTreePage(sourcebilltype, new TypeSelectStategy(property), SOURCE_BILL_COL_CB, caption);
    }

    /**
     * Without a target entity the click is ignored silently; beforeDoNewEntry already stops rows
     * from being added in that state.
     */
    private void clickTargetObjCol(EventObject evt) {
        DynamicObject targetObj = (DynamicObject)this.getModel().getValue("targetobj");
        if (targetObj == null) {
            return;
        } else {
            String caption = String.format(ResManager.loadKDString("选择“%s”字段", "plsselectfield", "mpscmm-mscommon-common"), targetObj.getString("name"));
            // The tree lists the target entity's fields, filtered through the strategy built from
            // the fields already mapped.
            this.showColsTreePage(targetObj.getString("number"), this.buildTargetObjSelectStrategy(), TARGET_OBJ_COL_CB, caption);
        }
    }

    /**
     * Collects the last key segment of every row's target field and hands the list to a
     * FilterStrategy. Rows "billentry.qty" and "org" give ["qty", "org"]. Blank rows are skipped,
     * the current row's own field is included, and a field mapped twice appears twice.
     */
    protected IColsSelectStrategy buildTargetObjSelectStrategy() {
        List<String> existCols = new ArrayList<>(16);
        DynamicObjectCollection colsMap = this.getModel().getEntryEntity("colsmap");

        for (DynamicObject colMap : colsMap){
            String targetObjCol = colMap.getString("targetobjcol");
            if (StringUtils.isNotEmpty(targetObjCol)) {
                String[] splitKey = targetObjCol.split("\\.");
                if (splitKey.length > 1) {
                    targetObjCol = splitKey[splitKey.length - 1];
                }

                existCols.add(targetObjCol);
            }
        }

        return new FilterStrategy(existCols);
    }

    /**
     * The CloseCallBack points back at this plugin, so the tree's result comes back through
     * closedCallBack under the given action id.
     */
    private void showColsTreePage(String entityNumber, IColsSelectStrategy strategy, String closeCallBackKey, String caption) {
        PageShowHelper.showColsTreePage(this.getView(), entityNumber, strategy, new CloseCallBack(this, closeCallBackKey), caption);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Each action id set by showColsTreePage, clickFormula or showValByConditionForm selects
        // its own result handler.
        String actionId = e.getActionId();
        switch(actionId){
            case TARGET_OBJ_COL_CB:
                this.targetObjColCloseCallBack(e);
                break;
            case SOURCE_BILL_COL_CB:
                this.sourceBillColCloseCallBack(e);
                break;
            case FORMULA_CB:
                this.callBackFormula(e);
                break;
            case CONDITION_CB:
                this.callBackCondition(e);
        }

    }


    /**
     * 来源单据字段选择树
     * @param e
     */
    private void sourceBillColCloseCallBack(ClosedCallBackEvent e) {
        // The row is read when the dialog closes and is taken to be the row that opened it. Only
        // the first returned node is used: its id becomes the stored key and its text the
        // displayed name.
        IDataModel model = this.getModel();
        int index = model.getEntryCurrentRowIndex("colsmap");
        JSONArray data = ColsTreeUtil.parseReturnData(e);
        if (data != null && !data.isEmpty()) {
            // Init mode keeps the write to sourcebillcolno from reaching changeSourceBillColNo,
            // which would otherwise clear the key written just before it.
            model.beginInit();
            JSONObject info = data.getJSONObject(0);
            model.setValue("sourcebillcol", info.getString("id"), index);
            model.setValue("sourcebillcolno", info.getString("text"), index);
            model.endInit();
            // The entry grid is redrawn so the new key and name show on the row.
            this.getView().updateView("colsmap");
        }
    }

    /**
     * 目标业务实体选择树
     * @param e
     */
    private void targetObjColCloseCallBack(ClosedCallBackEvent e) {
        // Writes the chosen target field's id and text to the current row from the first returned
        // node. Any earlier source field is cleared because it was matched to the previous target
        // field.
        IDataModel model = this.getModel();
        int index = model.getEntryCurrentRowIndex("colsmap");
        JSONArray data = ColsTreeUtil.parseReturnData(e);
        if (data != null && !data.isEmpty()) {
            // Init mode keeps these writes from reaching changeTargetObjColNo and
            // changeSourceBillColNo, which would wipe the target key just set.
            model.beginInit();
            JSONObject info = data.getJSONObject(0);
            model.setValue("targetobjcol", info.getString("id"), index);
            model.setValue("targetobjcolno", info.getString("text"), index);
            model.setValue("sourcebillcol", null, index);
            model.setValue("sourcebillcolno", null, index);
            model.endInit();
            this.getView().updateView("colsmap");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the new-entry operation is checked here; every other operation passes through
        // unchanged.
        String type = ((FormOperate)args.getSource()).getType();
        switch (type) {
            case "newentry":
                this.beforeDoNewEntry(args);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels adding a mapping row while no target entity is chosen, because the row's field tree,
     * names and type filter all depend on that entity.
     */
    private void beforeDoNewEntry(BeforeDoOperationEventArgs args){
        Object targetObj = this.getModel().getValue("targetobj");
        if (targetObj == null) {
            args.setCancel(true);
            String cancelMessage = ResManager.loadKDString("请先选择“目标业务实体”。", "targetObjIsNullCanNotAddMapping", "mpscmm-mscommon-common");
            args.setCancelMessage(cancelMessage);
            this.getView().showErrorNotification(cancelMessage);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        // Operation keys other than save need no follow-up here.
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        switch (operateKey) {
            case "save":
                //当前用户执行“保存”操作，维护修改人为当前操作用户
                long currUserId = RequestContext.get().getCurrUserId();
                this.getModel().setValue("modifier", currUserId);
                this.getView().updateView("modifier");
                break;
            default:

        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Writes made in init mode by this plugin do not arrive here, as the init-mode comments
        // above describe, so these handlers see user edits and plain setValue calls.
        String key = e.getProperty().getName();
        switch (key) {
            case "sourcebill":
                this.changeSourceBill(e);
                break;
            case "targetobj":
                this.changeTargetObj(e);
                break;
            case "targetobjcolno":
                this.changeTargetObjColNo(e);
                break;
            case "sourcebillcolno":
                this.changeSourceBillColNo(e);
                break;
            case "selectvalue":
                this.selectValueChanged(e);
        }
    }

    /**
     * 目标业务实体字段选择变化，需要清空来源对应字段选择、同时需要清空后面携带的属性值。
     * @param e
     */
    private void changeTargetObjColNo(PropertyChangedArgs e) {
        this.getModel().beginInit();
        for (ChangeData changeData : e.getChangeSet()) {
            int rowIndex = changeData.getRowIndex();
            this.getModel().setValue("sourcebillcol", null, rowIndex);
            this.getModel().setValue("sourcebillcolno", null, rowIndex);
            this.getModel().setValue("targetobjcol", null, rowIndex);
        }
        this.getModel().endInit();
        this.getView().updateView();
    }

    /**
     * 来源对应字段选择变化，需要清空后面携带的属性值。
     * @param e
     */
    private void changeSourceBillColNo(PropertyChangedArgs e) {
        this.getModel().beginInit();
        for (ChangeData changeData : e.getChangeSet()) {
            int rowIndex = changeData.getRowIndex();
            this.getModel().setValue("sourcebillcol", null, rowIndex);
        }
        this.getModel().endInit();
        this.getView().updateView();
    }

    /**
     * 目标业务实体变化，清空所有字段选择。
     * @param e
     */
    private void changeTargetObj(PropertyChangedArgs e) {
        // Every mapping row is dropped because its field keys belong to the previous entity.
        IDataModel model = this.getModel();
        model.deleteEntryData("colsmap");
        Object bizappObj = model.getValue("bizapp");

        for (ChangeData changeData : e.getChangeSet()) {
            DynamicObject newValue = (DynamicObject)changeData.getNewValue();
            // bizapp is filled from the new entity's bizappid only while it is still empty, so a
            // value the user already chose is never overwritten.
            if (bizappObj == null && newValue != null) {
                model.setValue("bizapp", newValue.getDynamicObject("bizappid"));
            }
        }

    }

    /**
     * 来源单据变化，清空所有来源字段和来源对应字段
     * @param e
     */
    private void changeSourceBill(PropertyChangedArgs e) {
        // Keeps the target fields and formulas of every row but clears the source key and name,
        // since they refer to fields of the previous source bill. With no rows it returns before
        // touching the view.
        IDataModel model = this.getModel();
        DynamicObjectCollection colsMap = model.getEntryEntity("colsmap");
        if (colsMap.isEmpty()) {
            return;
        }
        model.beginInit();
        for (int i = 0; i < colsMap.size(); i++) {
            model.setValue("sourcebillcol", null, i);
            model.setValue("sourcebillcolno", null, i);
        }
        model.endInit();
        this.getView().updateView();
    }

    /**
     * 赋值方式切换，清除来源字段、公式描述和公式
     * @param e
     */
    private void selectValueChanged(PropertyChangedArgs e) {
        // Clears the source field and all formula data of each changed row. A formula_tag left
        // over from the other mode would be parsed by bindColNames as the wrong class, CRCondition
        // versus CRValByConditions.
        for (ChangeData changeData : e.getChangeSet()) {
            int rowIndex = changeData.getRowIndex();
            this.getModel().setValue("sourcebillcolno", null, rowIndex);
            this.getModel().setValue("sourcebillcol", null, rowIndex);
            this.getModel().setValue("formuladesc", null, rowIndex);
            this.getModel().setValue("formula", null, rowIndex);
            this.getModel().setValue("formula_tag", null, rowIndex);

        }
    }

    /**
     * 点击公式
     */
    private void clickFormula() {
        // Builds the source bill's field tree as JSON and opens one of two dialogs. Mode "2" opens
        // the value-by-conditions dialog and passes the target property. Any other mode opens
        // botp_formula, whose function list depends on the app id.
        int row = this.getModel().getEntryCurrentRowIndex("colsmap");
        String selectValue = (String)this.getModel().getValue("selectvalue");
        DynamicObject sourceBill = (DynamicObject)this.getModel().getValue("sourcebill");
        DynamicObject targetObj = (DynamicObject)this.getModel().getValue("targetobj");
        if (sourceBill == null) {
            String message = ResManager.loadKDString("来源单据为空，请先选择来源单据。", "BillFieldMappingEdit_0", "mpscmm-mscommon-common");
            this.getView().showTipNotification(message);
            return;
        }else {
            String formulaJson = (String)this.getModel().getValue("formula_tag", row);
            String entityName = sourceBill.getString("number");
            String targetEntityName = targetObj.getString("number");
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
            MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetEntityName);
            BillTreeBuildParameter parameter = new BillTreeBuildParameter(dataEntityType);
            // The primary key field is also listed in the tree handed to the dialog.
            parameter.setIncludePKField(true);
            TreeNode billTreeNode = EntityParseHelper.buildBillTreeNodes(parameter);
            String fldNodes = SerializationUtils.toJsonString(billTreeNode);

            // With no target field on the row, targetProperty stays null and the conditions dialog
            // gets no base entity id.
            String targetPropName = (String)this.getModel().getValue("targetobjcol", row);
            // As in clickSourceBillCol, only the last segment of "billentry.material" is looked up.
            IDataEntityProperty targetProperty = targetPropName == null ? null
                    : targetEntityType.findProperty(targetPropName.substring(targetPropName.lastIndexOf('.') + 1));
            // "2" is also the value bindColNames checks before parsing formula_tag as
            // CRValByConditions.
            if ("2".equals(selectValue)) {
                this.showValByConditionForm(formulaJson, fldNodes, CONDITION_CB, targetProperty, entityName);
            } else {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.getCustomParams().put("formula", formulaJson);
                showParameter.getCustomParams().put("entitynumber", dataEntityType.getName());
                showParameter.getCustomParams().put("treenodes", fldNodes);

                // Only the "invp" and "sbs" apps put a functiontypes entry, each with one extra
                // function. Other apps open the dialog without that parameter.
                String appId = this.getView().getFormShowParameter().getAppId();
                if ("invp".equals(appId)) {
                    showParameter.getCustomParams().put("functiontypes", getPurFuncsXML());
                } else if ("sbs".equals(appId)){
                    showParameter.getCustomParams().put("functiontypes", getSupplyOrgFuncXML());//平衡利库
                }

                showParameter.setFormId("botp_formula");
                // The dialog's result comes back to callBackFormula through closedCallBack under
                // FORMULA_CB.
                showParameter.setCloseCallBack(new CloseCallBack(this, FORMULA_CB));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
            }

        }

    }

    /**
     * Opens botp_valbycondition modally with the stored JSON, the source entity number and the
     * field tree. When the target field is base data, its base entity id is also passed, along
     * with the function list from getFuncsXML.
     */
    private void showValByConditionForm(String json, String fieldNodes, String closeCallBackKey, IDataEntityProperty targetProperty, final String entityNumber) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_valbycondition");
        showParameter.getCustomParams().put("crvalbyconditions", json);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        if (targetProperty instanceof BasedataProp) {
            showParameter.getCustomParams().put("baseentityid", ((BasedataProp)targetProperty).getBaseEntityId());
        }

        showParameter.getCustomParams().put("functiontypes", this.getFuncsXML());
        showParameter.setCloseCallBack(new CloseCallBack(this, closeCallBackKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * The serialized function list is cached in the page cache under "functiontypes". The first
     * call merges the common functions with the business-cloud groups and types and stores the
     * XML, and later calls on the same page return the cached string.
     */
    public String getFuncsXML() {
        String funcsXML = this.getPageCache().get("functiontypes");
        if (StringUtils.isBlank(funcsXML)) {
            FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
            FunctionTypes cloudFunc = ConvertFuncLoader.loadBizCloudFuncTypes();
            functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
            // The merged list is wrapped in LoadFuncTypesEventArgs and read back through
            // getFuncTypes before serialization.
            LoadFuncTypesEventArgs args = new LoadFuncTypesEventArgs(functionTypes);

            funcsXML = FunctionTypes.serializeToXML(args.getFuncTypes());
            this.getPageCache().put("functiontypes", funcsXML);
        }

        return funcsXML;
    }

    /**
     * 公式回调
     *
     *
     * @param e
     */
    private void callBackFormula(ClosedCallBackEvent e) {
        // A null return value, as when the dialog closes with no result, leaves the row unchanged.
        // Otherwise the raw JSON goes into formula_tag and the parsed expression description into
        // formuladesc.
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;

        } else {
            // The JSON is parsed only to check it and to read its description; the stored text is
            // the unparsed string, which bindColNames later reads as CRCondition.
            CRCondition formula = SerializationUtils.fromJsonString(returnData.toString(), CRCondition.class);
            int row = this.getModel().getEntryCurrentRowIndex("colsmap");
            if (formula != null) {
                this.getModel().setValue("formula_tag", returnData.toString());
                this.getModel().setValue("formuladesc", formula.getExprDesc(), row);

            }
        }
    }

    /**
     * 条件回调
     * @param e
     */
    private void callBackCondition(ClosedCallBackEvent e) {
        // Mirrors callBackFormula for the conditions dialog. The JSON is parsed as
        // CRValByConditions, and its description becomes the row's formuladesc.
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;
        } else {
            CRValByConditions formula = SerializationUtils.fromJsonString(returnData.toString(), CRValByConditions.class);
            int row = this.getModel().getEntryCurrentRowIndex("colsmap");
            if (formula != null) {
                this.getModel().setValue("formula_tag", returnData.toString());
                this.getModel().setValue("formuladesc", formula.getDescription(), row);

            }
        }
    }

    /**
     * 获取采购常用的自定函数
     *
     * @return
     */
    public String getPurFuncsXML(){
        FunctionTypes functionTypes = FunctionTypes.get();
        addRelationOrgCustomMethod(functionTypes);
        return FunctionTypes.serializeToXML(functionTypes);
    }

    /**
     * Static, so it can add the same GetRelationOrg definition to any FunctionTypes list. It has
     * group SCMC, returns long, and takes three organization arguments.
     */
    public static void addRelationOrgCustomMethod(FunctionTypes functionTypes){
        FunctionType customType = new FunctionType();
        customType.setDef("GetRelationOrg(ownerid, entryrecorgid, entryreqorgid)");
        customType.setId("GetRelationOrg");
        customType.setGroupId("SCMC");
        StringBuilder desc = new StringBuilder();
        // The appended "\\n" is a backslash followed by the letter n, not a newline character.
        desc.append(ResManager.loadKDString("1.函数描述：获取受源组织委托的目标组织；", "BillFieldMappingEdit_1", "mpscmm-mscommon-common")).append("\\n");
        desc.append(ResManager.loadKDString("2.函数格式：GetRelationOrg(ownerid, entryrecorgid, entryreqorgid)；", "BillFieldMappingEdit_2", "mpscmm-mscommon-common")).append("\\n");
        desc.append(ResManager.loadKDString("3.函数参数：ownerid，货主；entryrecorgid，收货组织；entryreqorgid， 需求组织；", "BillFieldMappingEdit_3", "mpscmm-mscommon-common")).append("\\n");
        desc.append(ResManager.loadKDString("4.举例：GetRelationOrg(0,  billentry.entryrecorg ,  billentry.entryreqorg )，0代表参数值为空，其他则是字段标识；", "BillFieldMappingEdit_4", "mpscmm-mscommon-common")).append("\\n");
        customType.setDesc(new LocaleString(desc.toString()));
        customType.setReturnType("long");
        customType.setName(new LocaleString(ResManager.loadKDString("采购组织委托的收货组织", "BillFieldMappingEdit_5", "mpscmm-mscommon-common")));
        functionTypes.getFunctionTypes().add(customType);
    }

    /**
     * 获取清单交易平衡利库单据的自定函数
     * @return
     */
    public String getSupplyOrgFuncXML() {
        FunctionTypes functionTypes = FunctionTypes.get();
        functionTypes.getFunctionTypes().add(addSupplyOrgFun());
        return FunctionTypes.serializeToXML(functionTypes);
    }

    /**
     * 构建自定函数
     *
     * @return
     */
    private FunctionType addSupplyOrgFun(){
        FunctionType functionType = new FunctionType();
        functionType.setDef("GetSupplyOrg(entityNumber,owner,org,reqOrg)");
        functionType.setId("GetSupplyOrg");
        functionType.setGroupId("SCMC");
        StringBuilder desc = new StringBuilder();
        desc.append(ResManager.loadKDString("1.函数描述：平衡利库供应单据获取供应组织", "BillFieldMappingEdit_6", "mpscmm-mscommon-common")).append("\\n");
        desc.append(ResManager.loadKDString("2.函数格式：GetSupplyOrg(entityNumber,owner,org,reqOrg)", "BillFieldMappingEdit_7", "mpscmm-mscommon-common")).append("\\n");
        desc.append(ResManager.loadKDString("3.函数参数：entityNumber：实体标识，owner：货主，org：库存组织，reqOrg：需求组织", "BillFieldMappingEdit_8", "mpscmm-mscommon-common")).append("\\n");
        desc.append(ResManager.loadKDString("4.举例：略", "BillFieldMappingEdit_9", "mpscmm-mscommon-common")).append("\\n");
        functionType.setDesc(new LocaleString(desc.toString()));
        functionType.setReturnType("long");
        functionType.setName(new LocaleString(ResManager.loadKDString("平衡利库供应单据获取供应组织", "BillFieldMappingEdit_10", "mpscmm-mscommon-common")));
        return functionType;
    }

}
