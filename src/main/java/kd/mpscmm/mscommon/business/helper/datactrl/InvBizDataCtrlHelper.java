/*
 * Works out which bill ids the current user may reach under a data-control strategy. The
 * string-based getDataByUser expands the control field to its full path and picks the enabled
 * strategy for the first matching entity from getEntityTypeList. The id-based getDataByUser then
 * builds one parameter map (org, operator, operatorgroup, dept) for every scheme in that strategy,
 * and getDataByDataCtrl runs each scheme and intersects the results. Handlers registered with
 * addFilter are keyed by scheme number and can skip a scheme or reshape its result;
 * buildLimitHelper also restricts evaluation to the handlers' schemes. Both getDataByUser methods
 * log any exception and return an empty set.
 */
package kd.mpscmm.mscommon.business.helper.datactrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.mpscmm.msbd.datacontrol.business.helper.DataCtrlServiceHelper;

/**
 * <p>
 * 业务单据数据控制帮助类
 *
 */
public class InvBizDataCtrlHelper {
	private static final Log log = LogFactory.getLog(InvBizDataCtrlHelper.class);
	/**
	 * Maps a scheme number to the handlers applied to it, in registration order; a handler naming
	 * several numbers sits in several lists.
	 */
	private final Map<String, List<DataCtrlSchemeResultHandle>> filterMap = new HashMap<>(4);
	/**
	 * Scheme numbers to evaluate; when empty, every scheme of the strategy is evaluated. Only
	 * buildLimitHelper fills it.
	 */
	private Set<String> checkNumList = new HashSet<>(4);

	private InvBizDataCtrlHelper() {
	}

	/**
	 * No check numbers are set here, so schemes without a handler still run plainly alongside the
	 * two handled ones.
	 */
	public static InvBizDataCtrlHelper buildF7Helper() {
		InvBizDataCtrlHelper helper = new InvBizDataCtrlHelper();
		helper.addFilter(new WarehouseIsolateResultHandle());
		helper.addFilter(new MaterielIsolateResultHandle());
		return helper;
	}

	/**
	 * 根据参数和数据控制方案获取过滤后的结果
	 *
	 * @param paramMap          方案参数
	 * @param dataCtrlSchemeNum 数据控制方案编码
	 * @param filter            结果过滤器，可为空
	 * @return 允许的数据id集合，无匹配数据时返回仅含 -1 的集合
	 */
	private static Set<Long> getCtrlDataByScheme(Map<String, Object> paramMap, String dataCtrlSchemeNum,
												 DataCtrlSchemeResultHandle filter) {
		// Return convention: an empty set means no restriction, and a singleton of -1 means the
		// scheme matched no data or failed. With a handler, its result is returned as-is, without
		// the -1 substitution.
		try {
			// The service takes a map of this one scheme number to its parameters; only the
			// "ALLOW_DATA" entry of its answer is read.
			Map<String, Set<Long>> resultMap = DataCtrlServiceHelper
					.getCtrlDataByScheme(Collections.singletonMap(dataCtrlSchemeNum, paramMap), dataCtrlSchemeNum);
			// A null answer counts as no restriction.
			if (null == resultMap) {
				return Collections.emptySet();
			}
			Set<Long> dataSet = resultMap.get("ALLOW_DATA");
			if (null != filter) {
				return filter.dealResult(dataSet);
			}
			if (!CollectionUtils.isEmpty(dataSet)) {
				return dataSet;
			}
			log.info("数据控制方案[{}]匹配为空,参数:{}",dataCtrlSchemeNum,paramMap);
			return Collections.singleton(-1L);
		} catch (Exception e) {
			// Exceptions are logged and reported as no data, so a failed scheme never lifts the
			// restriction.
			log.error(e);
		}
		return Collections.singleton(-1L);
	}

	/**
	 * 根据参数和数据控制策略获取对应的单据id集合
	 *
	 * @param paramsMap     参数
	 * @param strategyDym   数据控制策略
	 *
	 * @return  单据id集合
	 */
	private Set<Long> getDataByDataCtrl(Map<String, Map<String, Object>> paramsMap, DynamicObject strategyDym) {

		// Any exception here is logged and yields an empty set.
		try {
			if (null == paramsMap || null == strategyDym) {
				return Collections.emptySet();
			}
			DynamicObjectCollection collection = strategyDym.getDynamicObjectCollection("entryentity");
			// Scheme numbers are taken in entry order. The bracket and logic columns loaded with
			// the strategy are not read, so all scheme results are combined by intersection.
			List<String> dataCtrlSchemeNumList = collection.stream().map(item -> item.getString("datactrlscheme.number"))
					.collect(Collectors.toList());
			Set<Long> allDataSet = new HashSet<>(4);
			for (String dataCtrlSchemeNum : dataCtrlSchemeNumList) {
				// With a limit helper, schemes that no handler supports are skipped.
				if (!checkNumList.isEmpty() && !checkNumList.contains(dataCtrlSchemeNum)) {
					continue;
				}
				List<DataCtrlSchemeResultHandle> filterList = filterMap.get(dataCtrlSchemeNum);
				if (CollectionUtils.isEmpty(filterList)) {
					// 没有过滤器正常执行
					Map<String, Object> params = paramsMap.get(dataCtrlSchemeNum);
					if (null == params) {
						continue;
					}
					Set<Long> dataSet = getCtrlDataByScheme(params, dataCtrlSchemeNum, null);
					// A single scheme reporting -1 ends the whole evaluation, so the user gets no
					// data regardless of the other schemes.
					if (null != dataSet && dataSet.contains(-1L)) {
						return noData();
					}
					allDataSet = retainAll(allDataSet, dataSet);
					continue;
				}
				// Each handler that accepts the parameters queries the scheme again with its own
				// dealResult. A scheme with two matching handlers is therefore queried twice, and
				// both results are intersected.
				for (DataCtrlSchemeResultHandle filter : filterList) {
					Map<String, Object> params = paramsMap.get(dataCtrlSchemeNum);
					if (null == params || !filter.filter(params)) {
						continue;
					}
					Set<Long> dataSet = getCtrlDataByScheme(params, dataCtrlSchemeNum, filter);
					// A handler's result can be null; retainAll then keeps the running set
					// unchanged.
					if (null != dataSet && dataSet.contains(-1L)) {
						return noData();
					}
					allDataSet = retainAll(allDataSet, dataSet);
				}
			}
			return allDataSet;
		} catch (Exception e) {
			log.error(e);
		}
		return Collections.emptySet();
	}

	private Set<Long> noData() {
		return Collections.singleton(-1L);
	}

	/**
	 * Intersects results while keeping the -1 convention. Example: {1,2,3} with {2,4} gives {2};
	 * {1} with {5} gives {-1}; an empty or null dataSet leaves allDataSet unchanged. Once
	 * allDataSet is {-1}, the early returns keep it, so an immutable singleton never reaches the
	 * in-place retainAll.
	 */
	private Set<Long> retainAll(Set<Long> allDataSet, Set<Long> dataSet) {
		if (null == dataSet || dataSet.isEmpty()) {
			return allDataSet;
		}
		if (allDataSet.isEmpty()) {
			// A copy is taken so that the later in-place retainAll never modifies the scheme's own
			// set, which may be immutable.
			return new HashSet<>(dataSet);
		}
		if (dataSet.contains(-1L)) {
			return dataSet;
		}
		if (allDataSet.contains(-1L)) {
			return allDataSet;
		}
		allDataSet.retainAll(dataSet);
		if (allDataSet.isEmpty()) {
			return Collections.singleton(-1L);
		}
		return allDataSet;
	}

	/**
	 * Loads the strategy by id only if it is enabled; the caller treats a null result as no
	 * strategy.
	 */
	private DynamicObject loadDataCtrlStrategy(Long id) {
		QFilter qFilter = new QFilter("id", "=", id);
		qFilter.and("enable", "=", Boolean.TRUE);

		return BusinessDataServiceHelper.loadSingleFromCache("msbd_datactrlstrategy",
				"bizbill,ctrlField,entryentity.leftbracket,entryentity.datactrlscheme,entryentity.rightbracket,entryentity.logic",
				qFilter.toArray());
	}

	/**
	 * 添加过滤器
	 */
	public InvBizDataCtrlHelper addFilter(DataCtrlSchemeResultHandle resultHandle) {
		// A null handler, or one listing no scheme numbers, is ignored. Registering the same
		// handler twice makes it run twice.
		if (null == resultHandle || CollectionUtils.isEmpty(resultHandle.supportDataCtrlNum())) {
			return this;
		}
		for (String dataCtrlNum : resultHandle.supportDataCtrlNum()) {
			List<DataCtrlSchemeResultHandle> filterList = filterMap.get(dataCtrlNum);
			if (filterList == null) {
				filterList = new ArrayList<>(4);
				filterMap.put(dataCtrlNum, filterList);
			}
			filterList.add(resultHandle);
		}
		return this;
	}

	public static InvBizDataCtrlHelper buildLimitHelper(DataCtrlSchemeResultHandle... resultHandles) {
		InvBizDataCtrlHelper helper = new InvBizDataCtrlHelper();
		for (DataCtrlSchemeResultHandle resultHandle : resultHandles) {
			helper.addFilter(resultHandle);
			// A null handler in the array throws NullPointerException here, since addFilter
			// ignores it but its scheme numbers are still read.
			helper.addCheckNum(resultHandle.supportDataCtrlNum());
		}
		return helper;
	}

	private InvBizDataCtrlHelper addCheckNum(Set<String> supportDataCtrlNum) {
		checkNumList.addAll(supportDataCtrlNum);
		return this;
	}

	/**
	 * 根据权限方案获取允许的单据集合
	 *
	 * @param orgIds    权限组织id
	 * @param formId    表单实体
	 * @param ctrlField 单据字段
	 * @return 单据id集合
	 */
	public Set<Long> getDataByUser(List<Long> orgIds, String formId, String ctrlField) {
		try {
			// Missing orgs, form or field give an empty set rather than an error.
			if (CollectionUtils.isEmpty(orgIds) || StringUtils.isBlank(formId) || StringUtils.isBlank(ctrlField)) {
				return Collections.emptySet();
			}
			// The expanded path must equal the strategy's ctrlField for the lookup below to match.
			ctrlField = getFullFieldPath(formId, ctrlField);
			DynamicObject strategyDym = loadDataCtrlStrategy(formId, ctrlField);
			if (null == strategyDym) {
				return Collections.emptySet();
			}
			return getDataByUser(orgIds, strategyDym.getLong("id"));
		} catch (Exception e) {
			log.error(e);
		}
		return Collections.emptySet();
	}


	private String getFullFieldPath(String entityKey, String ctrlField) {
		// A path that already contains a dot, or a field the entity lacks, is returned unchanged.
		if (ctrlField.contains(".")) {
			return ctrlField;
		}
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
		IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, ctrlField);
		if (null == property) {
			return ctrlField;
		}
		String field = property.getName();
		// Each enclosing entity except the root is prefixed, so a field "material" on an entry
		// "billentry" becomes "billentry.material" while a header field stays bare.
		for (IDataEntityType entityType = property.getParent(); null != entityType; entityType = entityType
				.getParent()) {
			if (null == entityType.getParent()) {
				break;
			}
			field = entityType.getName() + "." + field;
		}
		return field;
	}

	/**
	 * 获取数据控制策略
	 *
	 * @param formId    表单实体
	 * @param ctrlField 控制字段
	 * @return 控制策略
	 */
	private DynamicObject loadDataCtrlStrategy(String formId, String ctrlField) {
		List<String> entityTypeList = getEntityTypeList(formId);
		QFilter qFilter = new QFilter("bizbill", "in", entityTypeList);
		qFilter.and("ctrlField", "=", ctrlField);
		qFilter.and("enable", "=", Boolean.TRUE);
		Map<Object, DynamicObject> resultMap = BusinessDataServiceHelper.loadFromCache("msbd_datactrlstrategy",
				"bizbill,ctrlField,entryentity.leftbracket,entryentity.datactrlscheme,entryentity.rightbracket,entryentity.logic",
				qFilter.toArray());
		if (resultMap.isEmpty()) {
			return null;
		}
		// Strategies are keyed by bill number; if two share a number, the one read later replaces
		// the earlier.
		Map<String, DynamicObject> dataCtrlMap = new HashMap<>(4);
		for (DynamicObject dataCtrlDym : resultMap.values()) {
			String bizbill = dataCtrlDym.getString("bizbill.number");
			dataCtrlMap.put(bizbill, dataCtrlDym);
		}
		// The list starts with the form itself, so the form's own strategy wins over any inherited
		// one.
		for (String entityType : entityTypeList) {
			if (dataCtrlMap.containsKey(entityType)) {
				return dataCtrlMap.get(entityType);
			}
		}
		return null;
	}

	/**
	 * 获取单据实体
	 *
	 * @param entityKey 单据实体
	 * @return 单据实体列表
	 */
	public static List<String> getEntityTypeList(String entityKey) {
		// Builds the form key followed by the names of the entities in its inherit path, read from
		// last id to first and skipping names that start with "bos_". Example: form "a" with
		// inherit path "x,y" gives [a, name of y, name of x]. An unknown form yields just its key.
		List<String> entityTypeList = new ArrayList<>(4);
		entityTypeList.add(entityKey);
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
		if (null == mainEntityType) {
			return entityTypeList;
		}
		String inheritPath = mainEntityType.getInheritPath();
		if (StringUtils.isNotBlank(inheritPath)) {
			String[] parentEntityTypes = StringUtils.split(inheritPath, ",");
			for (int i = parentEntityTypes.length - 1; i >= 0; i--) {
				String parentEntityTypeId = parentEntityTypes[i];
				MainEntityType parentType = EntityMetadataCache.getDataEntityTypeById(parentEntityTypeId);
				if (parentType.getName().startsWith("bos_")) {
					continue;
				}
				entityTypeList.add(parentType.getName());
			}
		}
		return entityTypeList;
	}

	/**
	 * 根据数据控制策略和当前用户获取对应的权限单据id
	 *
	 * @param orgIds     权限组织id
	 * @param strategyId 数据控制策略
	 * @return 单据集合
	 */
	public Set<Long> getDataByUser(List<Long> orgIds, Long strategyId) {
		try {
			Long userId = UserServiceHelper.getCurrentUserId();
			List<Long> operatorGrp = getOperatorGroupByOrg(orgIds);
			Set<Long> operatorIds = getOperatorIds(orgIds, userId, operatorGrp);
			// A user with no matching operator record gets an empty set without any scheme being
			// run.
			if(operatorIds.isEmpty()){
				return Collections.emptySet();
			}
			// This one map is shared by every scheme of the strategy, so all schemes see the same
			// org, operator, group and department values.
			Map<String, Object> param = new HashMap<>(4);
			param.put("org", orgIds);
			param.put("operator", operatorIds);
			param.put("operatorgroup", operatorGrp);
			param.put("dept", UserServiceHelper.getAllDepartmentByUserId(userId));
			Map<String, Map<String, Object>> paramMap = new HashMap<>(4);
			DynamicObject strategyDym = loadDataCtrlStrategy(strategyId);
			if(null == strategyDym){
				return Collections.emptySet();
			}
			DynamicObjectCollection entryRows = strategyDym.getDynamicObjectCollection("entryentity");
			for (DynamicObject entryRow : entryRows) {
				paramMap.put(entryRow.getString("datactrlscheme.number"), param);
			}
			return getDataByDataCtrl(paramMap, strategyDym);
		} catch (Exception e) {
			log.error(e);
		}
		return Collections.emptySet();
	}

	/**
	 * 获取控制范围内的业务人员集合
	 *
	 * @param orgIds      权限组织
	 * @param userId      用户id
	 * @param operatorGrp 业务组id列表
	 * @return 业务人员id集合
	 */
	private Set<Long> getOperatorIds(List<Long> orgIds, Long userId, List<Long> operatorGrp) {
		// Selects operator rows for this user with group type "KCZ". When groups were found, only
		// rows in those groups count; otherwise any group qualifies.
		QFilter qFilter = new QFilter("operatorid", "=", userId);
		qFilter.and(new QFilter("opergrptype", "=", "KCZ"));
		if(CollectionUtils.isNotEmpty(operatorGrp)){
			qFilter.and(new QFilter("operatorgrpid", "in", operatorGrp));
		}
		DynamicObjectCollection operators = QueryServiceHelper.query("bd_operator", "id", qFilter.toArray());
		if(operators.isEmpty()){
			return Collections.emptySet();
		}
		Set<Long> operatorIds = new HashSet<>(operators.size());
		for (DynamicObject operator : operators) {
			operatorIds.add(operator.getLong("id"));
		}
		return operatorIds;
	}
	/**
	 *  通过组织获取业务组
	 * @param orgIdList 组织ID列表
	 * @return Long型业务组ID列表
	 */
	private List<Long> getOperatorGroupByOrg(List<Long> orgIdList) {
		// Finds enabled "KCZ" operator groups that are visible to the given orgs under base-data
		// control and have an enabled operator entry. The ids come from each row's primary key.
		QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgIdList, true);
		QFilter groupFilter = new QFilter("operatorgrouptype", "=","KCZ");
		groupFilter.and("enable","=","1");
        QFilter operatorFilter=new QFilter("entryentity.operator.enable","=","1");
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup","id", new QFilter[]{orgFilter, groupFilter,operatorFilter});
		if(map == null || map.isEmpty()){
			return Collections.emptyList();
		}else{
			List<DynamicObject> list = new ArrayList<>(map.values());
			List<Long> operatorGroupList = new ArrayList<>(list.size());
			for(int i = 0; i < list.size(); i++){
				operatorGroupList.add((Long)list.get(i).getPkValue());
			}
			return operatorGroupList;
		}
	}
}
