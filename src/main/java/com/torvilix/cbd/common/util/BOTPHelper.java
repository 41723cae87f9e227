/*
 * Wraps the platform's bill conversion (push) service. Each path builds a PushArgs from source and
 * target entity numbers plus selected primary keys, then calls ConvertServiceHelper.push. It then
 * loads the generated target bills through a provider that fills in referenced data with
 * BusinessDataServiceHelper.loadRefence. On a failed conversion, the push overloads throw
 * KDBizException, pushBill returns null, and pushBills reports the failure in a result map;
 * pushBills also saves the targets. The find and isPush methods pass straight through to the
 * business-flow tracking services, and the logger is the only state shared between calls.
 */
package com.torvilix.cbd.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.botp.BusinessFlowDataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BOTPHelper {

	private static final Log logger = LogFactory.getLog(BOTPHelper.class);

	/**
	 * The constructor throws, so the class cannot be instantiated even through reflection; every
	 * member is static.
	 */
	private BOTPHelper() {
		throw new IllegalStateException("BOTPHelper class");
	}

	/**
	 * 根据下推规则批量下推
	 * 
	 * 单据转换默认规则 不记录沟通性日志
	 *
	 * @param sourceEntity 源单标识
	 * @param targetEntity 目标单标识
	 *                     规则id 为空则使用默认规则
	 * @param sourceBills  单据ID列表
	 * @return List<DynamicObject> 目标单据对象
	 * @throws KDBizException
	 */
	public static List<DynamicObject> push(String sourceEntity, String targetEntity, List<Long> sourceBills) {
		// Passing null as ruleid leaves the rule unset in getConvertOperationResult, so the
		// conversion service falls back to its default rule.
		return push(sourceEntity, targetEntity, null, sourceBills);
	}

	/**
	 * 根据下推规则按照【下推】按钮服务
	 * 
	 * 单据转换默认规则 不记录沟通性日志
	 *
	 * @param sourceEntity 源单标识
	 * @param targetEntity 目标单标识
	 *                     规则id 为空则使用默认规则
	 * @param pk           单据ID
	 * @return DynamicObject 目标单据对象
	 * @throws KDBizException
	 */
	public static DynamicObject push(String sourceEntity, String targetEntity, Long pk) {
		// Takes only the first generated target, so a conversion that succeeds but yields no
		// target bill throws IndexOutOfBoundsException here instead of returning null.
		return push(sourceEntity, targetEntity, null, pk).get(0);
	}

	/**
	 * 根据下推规则按照【下推】按钮服务
	 * 
	 * 不记录沟通性日志
	 *
	 * @param sourceEntity 源单标识
	 * @param targetEntity 目标单标识
	 * @param ruleid       规则id 为空则使用默认规则
	 * @param pk           单据ID
	 * @return List<DynamicObject> 目标单据对象
	 * @throws KDBizException
	 */
	public static List<DynamicObject> push(String sourceEntity, String targetEntity, String ruleid, Long pk) {
		ConvertOperationResult operationResult = getConvertOperationResult(sourceEntity, targetEntity, ruleid, pk);
		// A failed conversion is turned into an exception: the conversion message becomes the
		// ErrorCode message and the per-bill reports are passed as its arguments.
		if (!operationResult.isSuccess()) {
			throw new KDBizException(new ErrorCode("botp", operationResult.getMessage()),
					operationResult.getBillReports().toArray());
		}

		// loadTargetDataObjects calls this provider so reference fields on the loaded targets are
		// populated rather than left as bare ids.
		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
			public void fillReferenceData(Object[] dataEntitys, IDataEntityType entityType) {
				BusinessDataServiceHelper.loadRefence(dataEntitys, entityType);
			}
		};

		// The target's entity type tells loadTargetDataObjects how to build the returned
		// DynamicObjects.
		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(targetEntity);
		return operationResult.loadTargetDataObjects(refDataProvider, mainType);
	}

	/**
	 * 根据下推规则按照【下推】按钮服务
	 * 
	 * 不记录沟通性日志
	 *
	 * @param sourceEntity 源单标识
	 * @param targetEntity 目标单标识
	 * @param ruleid       规则id 为空则使用默认规则
	 * @param sourceBills  单据ID列表
	 * @return List<DynamicObject> 目标单据对象
	 * @throws KDBizException
	 */
	public static List<DynamicObject> push(String sourceEntity, String targetEntity, String ruleid, List<Long> sourceBills) {
		// Converts every id in one service call, so one failing bill makes the whole batch throw
		// and no targets are returned.
		ConvertOperationResult operationResult = getConvertOperationResult(sourceEntity, targetEntity, ruleid, sourceBills);
		if (!operationResult.isSuccess()) {
			throw new KDBizException(new ErrorCode("botp", operationResult.getMessage()),
					operationResult.getBillReports().toArray());
		}

		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
			public void fillReferenceData(Object[] dataEntitys, IDataEntityType entityType) {
				BusinessDataServiceHelper.loadRefence(dataEntitys, entityType);
			}
		};

		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(targetEntity);
		return operationResult.loadTargetDataObjects(refDataProvider, mainType);
	}

	private static ConvertOperationResult getConvertOperationResult(String sourceEntity, String targetEntity,
			String ruleid, List<Long> sourceBills) {

		logger.info("------BOTPHelper.push()------ ruleid = " + ruleid + ", srcEntity = " + sourceEntity
				+ ", trgEntity = " + targetEntity);

		// 选中源单行
		List<ListSelectedRow> selectedRows = new ArrayList<ListSelectedRow>(100);
		// Each id becomes a selected row carrying only its primary key; a null list throws
		// NullPointerException here before any service call.
		for (Long pk : sourceBills) {
			ListSelectedRow row = new ListSelectedRow();
			row.setPrimaryKeyValue(pk);
			selectedRows.add(row);
		}

		PushArgs args = new PushArgs();
		args.setSourceEntityNumber(sourceEntity);
		args.setTargetEntityNumber(targetEntity);
		// The rule id is only set when given, keeping the service's default-rule behaviour for
		// null.
		if (ruleid != null) {
			args.setRuleId(ruleid);
		}
		args.setBuildConvReport(true);// 不记录沟通性日志：true
		args.setHasRight(true);
		args.setSelectedRows(selectedRows);
		return ConvertServiceHelper.push(args);
	}

	private static ConvertOperationResult getConvertOperationResult(String sourceEntity, String targetEntity,
			String ruleid, Long pk) {

		logger.info("------BOTPHelper.push()------ ruleid = " + ruleid + ", srcEntity = " + sourceEntity
				+ ", trgEntity = " + targetEntity);

		// 选中源单行
		List<ListSelectedRow> selectedRows = new ArrayList<ListSelectedRow>(100);
		// Same argument building as the list overload, but with a single selected row.
		ListSelectedRow row = new ListSelectedRow();
		row.setPrimaryKeyValue(pk);
		selectedRows.add(row);

		PushArgs args = new PushArgs();
		args.setSourceEntityNumber(sourceEntity);
		args.setTargetEntityNumber(targetEntity);
		if (ruleid != null) {
			args.setRuleId(ruleid);
		}

		args.setBuildConvReport(true);// 不记录沟通性日志：true
		args.setHasRight(true);
		args.setSelectedRows(selectedRows);
		return ConvertServiceHelper.push(args);
	}

	/**
	 * Unlike push, this sets no rule id and no right flag, reads metadata from
	 * EntityMetadataCache, and returns null on failure instead of throwing.
	 */
	public static DynamicObject pushBill(String sourceBill, String targetBill, DynamicObject sourceObj,
			Map<String, Object> defaultValue) {

		Map<String, Object> res = new HashMap<>();
		res.put("success", true);
		res.put("billid", 0);
		res.put("message", "");

		PushArgs pushArgs = new PushArgs();
		pushArgs.setSourceEntityNumber(sourceBill);
		pushArgs.setTargetEntityNumber(targetBill);
		pushArgs.setBuildConvReport(true);
		List<ListSelectedRow> selectedRowList = new ArrayList<>();
		ListSelectedRow row = new ListSelectedRow();
		// Only the primary key of sourceObj is used; a null sourceObj throws NullPointerException.
		row.setPrimaryKeyValue(sourceObj.getPkValue());
		selectedRowList.add(row);
		pushArgs.setSelectedRows(selectedRowList);
		ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(targetBill);

		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
			public void fillReferenceData(Object[] dataEntitys, IDataEntityType entityType) {
				BusinessDataServiceHelper.loadRefence(dataEntitys, entityType);
			}
		};

		// Callers must check for null, which is the only failure signal this method gives.
		if (result.isSuccess()) {
			List<DynamicObject> targetDataObjects = result.loadTargetDataObjects(refDataProvider, mainType);
			if (defaultValue != null) {
				for (Entry<String, Object> entry : defaultValue.entrySet()) {
					// Defaults are written onto the first target only, overwriting whatever the
					// conversion put in those fields.
					targetDataObjects.get(0).set(entry.getKey(), entry.getValue());
				}
			}

			// A successful conversion with no targets throws IndexOutOfBoundsException.
			return targetDataObjects.get(0);
		}
		return null;

	}

	public static Map<String, HashSet<Long>> findSourceBills(String targetEntityNumber,
			Long[] targetBillIds) {
		
		BusinessFlowDataService service = new BusinessFlowDataService();
		// Returns the service's map unchanged for the given target bills.
		return service.findSourceBills(targetEntityNumber, targetBillIds);
	}

	/**
	 * Here sourceEntityNumber and sourceBillIds refer to the bills whose downstream targets are
	 * looked up.
	 */
	public static Map<String, HashSet<Long>> findTargetBills(String sourceEntityNumber,
			Long[] sourceBillIds) {
		
		BusinessFlowDataService service = new BusinessFlowDataService();
		// Returns the service's map unchanged for the given source bills.
		return service.findTargetBills(sourceEntityNumber, sourceBillIds);
	}

	public static boolean isPush(String targetEntityNumber, Long billId) {
		
		// Pure delegation; whatever BFTrackerServiceHelper.isPush answers for this bill is
		// returned.
		return BFTrackerServiceHelper.isPush(targetEntityNumber, billId);
	}

	/**
	 * 根据下推规则批量下推并保存目标单
	 * 单据转换默认规则 不记录沟通性日志
	 *
	 * @param sourceBill   源单标识
	 * @param targetBill   目标单标识
	 * @param sourceObj    源单据列表
	 * @param defaultValue 目标单字段默认值
	 *
	 * @return "billid" :源单据ID列表
	 * @return "message" :转换或保存的消息
	 */
	public static Map<String, Object> pushBills(String sourceBill, String targetBill, List<DynamicObject> sourceObj,
			Map<String, Object> defaultValue) {

		// Null is returned only when all three inputs are blank together. For example, with
		// sourceBill "a", targetBill "b" and sourceObj null, execution continues and the loop
		// below throws NullPointerException.
		if ((sourceBill == null || sourceBill.length() == 0) && (targetBill == null || targetBill.length() == 0)
				&& (sourceObj == null || sourceObj.isEmpty())) {
			return null;
		}

		// These defaults mean the result map always carries success, billid and message keys.
		Map<String, Object> res = new HashMap<>();
		res.put("success", true);
		res.put("billid", 0);
		res.put("message", "");
		PushArgs pushArgs = new PushArgs();
		pushArgs.setSourceEntityNumber(sourceBill);
		pushArgs.setTargetEntityNumber(targetBill);
		pushArgs.setBuildConvReport(true);
		List<Object> sourceBillIds = new ArrayList<>();
		List<ListSelectedRow> selectedRowList = new ArrayList<>();
		for (DynamicObject sobj : sourceObj) {
			ListSelectedRow row = new ListSelectedRow();
			row.setPrimaryKeyValue(sobj.getPkValue());
			selectedRowList.add(row);
			// Source ids are collected alongside the selected rows because, on success, billid
			// reports these source ids rather than the saved target ids.
			sourceBillIds.add(sobj.getLong("id"));
		}
		pushArgs.setSelectedRows(selectedRowList);
		ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);

		String errorMessage = result.getMessage();
		// Conversion failure is reported in the map rather than thrown, so callers must read the
		// success key.
		if (!result.isSuccess()) {
			res.put("success", false);
			res.put("message", errorMessage);
			return res;
		}

		MainEntityType mainType = EntityMetadataCache.getDataEntityType(targetBill);
		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
			public void fillReferenceData(Object[] dataEntitys, IDataEntityType entityType) {
				BusinessDataServiceHelper.loadRefence(dataEntitys, entityType);
			}
		};

		// This test always holds here because a failed conversion has already returned.
		if (result.isSuccess()) {
			List<DynamicObject> targetDataObjects = result.loadTargetDataObjects(refDataProvider, mainType);
			if (defaultValue != null) {
				// Every target gets every default, unlike pushBill, which touches only the first
				// target.
				for (DynamicObject dynamicObject : targetDataObjects) {
					for (Entry<String, Object> entry : defaultValue.entrySet()) {
						dynamicObject.set(entry.getKey(), entry.getValue());
					}
				}

			}
			// All targets are saved in one call with no extra options, so a validation failure is
			// reported for the batch as a whole.
			OperationResult saveResult = SaveServiceHelper.saveOperate(targetBill,
					targetDataObjects.toArray(new DynamicObject[0]), null);
			if (!saveResult.isSuccess()) {
				StringBuilder msg = new StringBuilder();
				List<ValidateResult> list = saveResult.getValidateResult().getValidateErrors();
				for (ValidateResult validateResult : list) {
					// Messages are joined with no separator; errors "A" and "B" become "AB".
					msg.append(validateResult.getMessage());
				}
				res.put("success", false);
				// The message is the validation text gathered into msg, else saveResult's own.
				res.put("message", msg.length() > 0 ? msg.toString() : saveResult.getMessage());
				return res;
			}
			// On success, billid switches from 0 to the list of source ids and message holds the
			// conversion's message, not the save's.
			res.put("billid", sourceBillIds);
			res.put("message", result.getMessage());
		}
		return res;
	}
}
