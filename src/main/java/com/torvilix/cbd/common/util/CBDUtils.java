package com.torvilix.cbd.common.util;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.form.operate.flowchart.AbstractViewFlowchart;

/**
 * 工具类
 *
 */
public class CBDUtils {
	/**
	 * 结束日期不早于开始日期
	 */
	public static boolean dateCompareTo(Date begin , Date end){
		// Equal dates count as valid, so an end date on the same instant as the begin date passes.
		// Both arguments must be non-null.
		if(begin.compareTo(end) <= 0){
			return true;
		}
		return false;
	}

	/**
	 * 校验结束日期不早于开始日期
	 */
	public static void beginDateAndEndDateCompare(IDataModel model, IFormView view, String begin, String end, String errorInfo) {
		Date beginDate = (Date)model.getValue(begin);
		Date endDate = (Date)model.getValue(end);
		// A null begin or end date skips the check.
		if(beginDate != null && endDate != null){
			// On a bad range both fields are cleared, not just the end date, and a tip is shown.
			if(!dateCompareTo(beginDate, endDate)){
				model.setValue(begin, null);
				model.setValue(end, null);
				view.showTipNotification(errorInfo);
			}
		}
	}

	/**
	 * 校验分录的结束日期不早于开始日期
	 */
	public static void beginDateAndEndDateCompare(IDataModel model, IFormView view, String begin, String end, String errorInfo, int row) {
		Date beginDate = (Date)model.getValue(begin, row);
		Date endDate = (Date)model.getValue(end, row);
		if(beginDate != null && endDate != null){
			if(!dateCompareTo(beginDate, endDate)){
				model.setValue(begin, null, row);
				model.setValue(end, null, row);
				// The row index is zero-based, so the message shows row + 1. Example: row 2 is
				// reported as "第3行".
				view.showTipNotification(new StringBuilder().append("第").append(row+1).append("行").append(errorInfo).toString());
			}
		}
	}

	/**
	 * Always writes the value in the "yyyy-MM" pattern through a formatter of its own, as the shared
	 * sdDate is not thread-safe; a null source clears the target field.
	 */
	public static void formatDate(IDataModel model, String name, String toname) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		Date date = (Date)model.getValue(name);
		if(date != null) {
			model.setValue(toname, dateFormat.format(date));
		} else {
			model.setValue(toname, null);
		}
	}

	/**
	 * 时间转换
	 */
	public static void formatDate(IDataModel model, String name, String toname, String format) {
		// A new formatter is built on each call from the given pattern; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = (Date)model.getValue(name);
		if(date != null) {
			model.setValue(toname, dateFormat.format(date));
		} else {
			model.setValue(toname, null);
		}
	}
	/**
	 * 当前日期
	 */
	public static final Date currDate = new Date();
	/**
	 * 当前时间
	 */
	public static final Timestamp currTime = new Timestamp(System.currentTimeMillis());
	/**
	 * 一天的时间（毫秒）
	 */
	public static final long dayTime = 86400000;

	public static final DBRoute emcDBRoute = new DBRoute("eamc");
	/**
	 * 设备档案实体ID
	 */
	public static final String ENTITY_EQUARCHIVES  = "eam_equarchives";
	/**
	 * 岗位实体ID
	 */
	public static final String ENTITY_FUNCTIONPOSITION  = "eam_functionposition";
	/**
	 * 岗位实体F7ID
	 */
	public static final String ENTITY_FUNCTIONPOSITION_F7  = "eam_functionposition_bd";

	/**
	 * 一小时的时间（毫秒）
	 */
	public static final long hourTime = 3600000;
	/**
	 * 一分钟的时间（毫秒）
	 */
	public static final long minuteTime = 60000;
	/**
	 * 日期格式化
	 */
	public static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared SimpleDateFormat instances hold mutable state; the JDK class is not thread-safe.
	 */
	public static final SimpleDateFormat sdDate = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat sDate = new SimpleDateFormat("yyyy");
	/**
	 * 日期时间格式化
	 */
	public static final SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 日历
	 */
	public static final Calendar calendar = Calendar.getInstance();
	/**
	 * 一秒的时间（毫秒）
	 */
	public static final long secondTime = 1000;
	/**
	 * 树节点最大层数
	 */
	public static final int treeNodeMaxLevel = 50;

	public static final DBRoute wfsDBRoute = new DBRoute("wfs");






	public static BillShowParameter createBillShowParameter(String formID, ShowType showType, OperationStatus operationStatus, long id, Map customParameters, CloseCallBack closeCallBack) {
		//参数校验
		if(isEmptyString(formID) || showType == null) {
			return null;
		}
		BillShowParameter billShowParameter = new BillShowParameter();
		//设置标识
		billShowParameter.setFormId(formID);
		//设置页面显示类型
		billShowParameter.getOpenStyle().setShowType(showType);
		//设置主键
		if(id > 0) {
			billShowParameter.setPkId(id);
			//设置页面状态
			if(operationStatus != null) {
				billShowParameter.setStatus(operationStatus);
			}
		}
		//设置回传参数
		if(customParameters != null) {
			billShowParameter.setCustomParams(customParameters);
		}
		//设置关闭回调
		if(closeCallBack != null) {
			billShowParameter.setCloseCallBack(closeCallBack);
		}
		return billShowParameter;
	}

	public static FormShowParameter createFormShowParameter(String formID, ShowType showType, Map customParameters, CloseCallBack closeCallBack) {
		//参数校验
		if(isEmptyString(formID) || showType == null) {
			return null;
		}
		FormShowParameter formShowParameter = new FormShowParameter();
		//设置标识
		formShowParameter.setFormId(formID);
		//设置页面显示类型
		formShowParameter.getOpenStyle().setShowType(showType);
		//设置回传参数
		if(customParameters != null) {
			formShowParameter.setCustomParams(customParameters);
		}
		//设置关闭回调
		if(closeCallBack != null) {
			formShowParameter.setCloseCallBack(closeCallBack);
		}
		return formShowParameter;
	}

	/**
	 * 获取IDataModel大精度数值数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @return 大精度数值数据
	 */
	public static BigDecimal getDataModelBigDecimalData(IDataModel dataModel, String param) {
		//参数校验
		if(dataModel == null || param == null) {
			return null;
		}
		//声明返回值变量
		BigDecimal value = null;
		//获取IDataModel数据
		Object object = getDataModelData(dataModel, param);
		// A value of any other numeric type gives null, not a converted value.
		value = object == null ? null : (object instanceof BigDecimal ? (BigDecimal) object : null);
		return value;
	}

	/**
	 * 获取IDataModel大精度数值数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 大精度数值数据
	 */
	public static BigDecimal getDataModelBigDecimalData(IDataModel dataModel, String param, BigDecimal defaultValue) {
		//参数校验
		if(dataModel == null || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		BigDecimal value = null;
		//获取IDataModel数据
		value = getDataModelBigDecimalData(dataModel, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取IDataModel数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @return 数据
	 */
	public static Object getDataModelData(IDataModel dataModel, String param) {
		//参数校验
		if(dataModel == null || param == null) {
			return null;
		}
		//声明返回值变量
		Object value = null;
		//获取IDataModel属性
		IDataEntityProperty dateEntityProperty = dataModel.getProperty(param);
		//获取IDataModel数据
		value = dateEntityProperty == null ? null : (dataModel.getValue(param) == null ? null : dataModel.getValue(param));
		return value;
	}

	/**
	 * 获取IDataModel数值数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @return 数值数据
	 */
	public static Integer getDataModelIntegerData(IDataModel dataModel, String param) {
		//参数校验
		if(dataModel == null || param == null) {
			return null;
		}
		//声明返回值变量
		Integer value = null;
		//获取IDataModel数据
		Object object = getDataModelData(dataModel, param);
		// Values that are not Integer are parsed from their toString form; a non-numeric value or
		// a decimal such as "1.5" throws NumberFormatException.
		value = object == null ? null : (object instanceof Integer ? (Integer) object : Integer.parseInt(object.toString()));
		return value;
	}

	/**
	 * 获取IDataModel数值数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 数值数据
	 */
	public static Integer getDataModelIntegerData(IDataModel dataModel, String param, Integer defaultValue) {
		//参数校验
		if(dataModel == null || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		Integer value = null;
		//获取IDataModel数据
		value = getDataModelIntegerData(dataModel, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取IDataModel字符串数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @return 字符串数据
	 */
	public static String getDataModelStringData(IDataModel dataModel, String param) {
		//参数校验
		if(dataModel == null || param == null) {
			return null;
		}
		//声明返回值变量
		String value = null;
		//获取IDataModel数据
		Object object = getDataModelData(dataModel, param);
		value = object == null ? null : object.toString();
		return value;
	}


	/**
	 * 获取IDataModel字符串数据  支持null类型默认赋值
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @param defaultValue null时默认值
	 * @return 字符串数据
	 */
	public static String getDataModelStringData(IDataModel dataModel, String param,String defaultValue) {
		//参数校验
		if(dataModel == null || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		String value = null;
		//获取IDataModel数据
		value = getDataModelStringData(dataModel, param);
		value = value == null ? defaultValue : value;
		return value;
	}


	/**
	 * 获取IDataModel时间戳数据
	 * @param dataModel IDataModel
	 * @param param 标识
	 * @return 时间戳数据
	 */
	public static Timestamp getDataModelTimestampData(IDataModel dataModel, String param) {
		//参数校验
		if(dataModel == null || param == null) {
			return null;
		}
		//声明返回值变量
		Timestamp value = null;
		//获取IDataModel数据
		Object object = getDataModelData(dataModel, param);
		value = object == null ? null : (object instanceof Timestamp ? (Timestamp) object : null);
		return value;
	}

	/**
	 * 获取列表数据
	 * @param list 列表
	 * @param index 下标
	 * @return 列表数据
	 */
	public static Object getListData(List list, int index) {
		//参数校验
		if(isEmptyList(list) || index < 0) {
			return null;
		}
		//声明返回值变量
		Object value = null;
		//获取列表长度
		int size = list.size();
		//校验下标
		if(index + 1 > size) {
			return null;
		}
		//获取数据
		value = list.get(index);
		return value;
	}

	/**
	 * 获取列表值数据
	 * @param list 列表
	 * @param index 下标
	 * @return 值数据
	 */
	public static Map getListMapData(List list, int index) {
		//参数校验
		if(isEmptyList(list) || index < 0) {
			return null;
		}
		//声明返回值变量
		Map value = null;
		//获取列表数据
		Object object = null;
		object = getListData(list, index);
		value = object == null ? null : (object instanceof Map ? (Map) object : null);
		return value;
	}

	/**
	 * 获取列表值数据
	 * @param list 列表
	 * @param index 下标
	 * @param defaultValue 默认值
	 * @return 值数据
	 */
	public static Map getListMapData(List list, int index, Map defaultValue) {
		//参数校验
		if(isEmptyList(list) || index < 0) {
			return defaultValue;
		}
		//声明返回值变量
		Map value = null;
		//获取Map数据
		value = getListMapData(list, index);
		value = value == null ? defaultValue : value;
		return value;
	}

	public static String getLocaleID() {
		//获取请求上下文
		RequestContext requestContext = RequestContext.get();
		if(requestContext == null) {
			return null;
		}
		//获取语言
		Lang lang = requestContext.getLang();
		if(lang == null) {
			return null;
		}
		//获取区域设置
		Locale locale = lang.getLocale();
		if(locale == null) {
			return null;
		}
		//获取语言代码
		String language = locale.getLanguage();
		//获取国家或地区代码
		String country = locale.getCountry();
		// Needs both language and country; a locale with only a language, such as "en", gives
		// null. Example output: "zh_CN".
		if(isEmptyString(language) || isEmptyString(country)) {
			return null;
		}
		//区域标识
		String localeID = new StringBuilder().append(language).append("_").append(country).toString();
		return localeID;
	}

	/**
	 * 获取Map大精度数值数据
	 * @param map Map
	 * @param param 标识
	 * @return 大精度数值数据
	 */
	public static BigDecimal getMapBigDecimalData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		BigDecimal value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof BigDecimal ? (BigDecimal) object : null);
		return value;
	}

	/**
	 * 获取Map大精度数值数据
	 * @param map Map
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 大精度数值数据
	 */
	public static BigDecimal getMapBigDecimalData(Map map, Object param, BigDecimal defaultValue) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		BigDecimal value = null;
		//获取Map数据
		value = getMapBigDecimalData(map, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取Map数据
	 * @param map Map
	 * @param param 标识
	 * @return 数据
	 */
	@SuppressWarnings("rawtypes")
	public static Object getMapData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Object value = null;
		//获取Map数据
		value = map.containsKey(param) ? (map.get(param) == null ? null : map.get(param)) : null;
		return value;
	}

	/**
	 * 获取Map时间数据
	 * @param map Map
	 * @param param 标识
	 * @return 日期数据
	 */
	public static Date getMapDateData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Date value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof Date ? (Date) object : null);
		return value;
	}

	/**
	 * 获取Map数值数据
	 * @param map Map
	 * @param param 标识
	 * @return 数值数据
	 */
	public static Integer getMapIntegerData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Integer value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		// Same rule as the data model version: values that are not Integer are parsed from text,
		// and unparsable text throws.
		value = object == null ? null : (object instanceof Integer ? (Integer) object : Integer.parseInt(object.toString()));
		return value;
	}

	/**
	 * 获取Map数值数据
	 * @param map Map
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 数值数据
	 */
	public static Integer getMapIntegerData(Map map, Object param, Integer defaultValue) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		Integer value = null;
		//获取Map数据
		value = getMapIntegerData(map, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取Map列表数据
	 * @param map Map
	 * @param param 标识
	 * @return 列表数据
	 */
	@SuppressWarnings("rawtypes")
	public static List getMapListData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		List value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof List ? (List) object : null);
		return value;
	}

	/**
	 * 获取Map列表数据
	 * @param map Map
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 列表数据
	 */
	@SuppressWarnings("rawtypes")
	public static List getMapListData(Map map, Object param, List defaultValue) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		List value = null;
		//获取Map数据
		value = getMapListData(map, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取Map大数值数据
	 * @param map Map
	 * @param param 标识
	 * @return 大数值数据
	 */
	public static Long getMapLongData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Long value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		// Only a Long instance is returned; an Integer or BigDecimal under the same key gives
		// null.
		value = object == null ? null : (object instanceof Long ? (Long) object : null);
		return value;
	}

	/**
	 * 获取Map值数据
	 * @param map Map
	 * @param param 标识
	 * @return 值数据
	 */
	@SuppressWarnings("rawtypes")
	public static Map getMapMapData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Map value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof Map ? (Map) object : null);
		return value;
	}

	/**
	 * 获取Map值数据
	 * @param map Map
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 值数据
	 */
	@SuppressWarnings("rawtypes")
	public static Map getMapMapData(Map map, Object param, Map defaultValue) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		Map value = null;
		//获取Map数据
		value = getMapMapData(map, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取Map集合数据
	 * @param map Map
	 * @param param 标识
	 * @return 集合数据
	 */
	@SuppressWarnings("rawtypes")
	public static Set getMapSetData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Set value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof Set ? (Set) object : null);
		return value;
	}

	/**
	 * 获取Map集合数据
	 * @param map Map
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 集合数据
	 */
	@SuppressWarnings("rawtypes")
	public static Set getMapSetData(Map map, Object param, Set defaultValue) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		Set value = null;
		//获取集合数据
		value = getMapSetData(map, param);
		value = value == null ? defaultValue : value;
		return value;
	}

	/**
	 * 获取Map字符串数据
	 * @param map Map
	 * @param param 标识
	 * @return 字符串数据
	 */
	@SuppressWarnings("rawtypes")
	public static String getMapStringData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		String value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : object.toString();
		return value;
	}

	/**
	 * 获取Map字符串数据
	 * @param map Map
	 * @param param 标识
	 * @param defaultValue 默认值
	 * @return 字符串数据
	 */
	@SuppressWarnings("rawtypes")
	public static String getMapStringData(Map map, Object param, String defaultValue) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return defaultValue;
		}
		//声明返回值变量
		String value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		// Unlike the other defaulting getters, this one reads the map directly and applies the
		// default only to a missing or null value.
		value = object == null ? defaultValue : object.toString();
		return value;
	}

	/**
	 * 获取Map时间数据
	 * @param map Map
	 * @param param 标识
	 * @return 时间数据
	 */
	public static Time getMapTimeData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Time value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof Time ? (Time) object : null);
		return value;
	}

	/**
	 * 获取Map时间戳数据
	 * @param map Map
	 * @param param 标识
	 * @return 时间戳数据
	 */
	@SuppressWarnings("rawtypes")
	public static Timestamp getMapTimestampData(Map map, Object param) {
		//参数校验
		if(isEmptyMap(map) || param == null) {
			return null;
		}
		//声明返回值变量
		Timestamp value = null;
		//获取Map数据
		Object object = getMapData(map, param);
		value = object == null ? null : (object instanceof Timestamp ? (Timestamp) object : null);
		return value;
	}

	/**
	 * 获取树节点
	 * @param tn 根树节点
	 * @param nodeID 树节点ID
	 * @return 树节点
	 */
	public static TreeNode getTreeNode(TreeNode tn, String nodeID) {
		//参数校验
		if(tn == null || isEmptyString(nodeID)) {
			return null;
		}
		//声明返回值变量
		TreeNode tnPar = tn.getTreeNode(nodeID, treeNodeMaxLevel);
		return tnPar;
	}

	/**
	 * 校验数组是否为空
	 * @param array 数组
	 * @return true is empty / false is not empty
	 */
	public static boolean isEmptyArray(Object[] array) {
		if(array == null)
			return true;
		if(array.length == 0)
			return true;
		return false;
	}

	/**
	 * 校验列表是否为空
	 * @param list 列表
	 * @return true is empty / false is not empty
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmptyList(List list) {
		if(list == null)
			return true;
		if(list.size() == 0)
			return true;
		return false;
	}

	/**
	 * 校验Map是否为空
	 * @param map Map
	 * @return true is empty / false is not empty
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmptyMap(Map map) {
		if(map == null)
			return true;
		if(map.size() == 0)
			return true;
		return false;
	}

	/**
	 * 校验集合是否为空
	 * @param set 集合
	 * @return true is empty / false is not empty
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmptySet(Set set) {
		if(set == null)
			return true;
		if(set.size() == 0)
			return true;
		return false;
	}

	/**
	 * 校验字符串是否为空
	 * @param string 字符串
	 * @return true is empty / false is not empty
	 */
	public static boolean isEmptyString(String string) {
		if(string == null)
			return true;
		// Whitespace-only strings count as empty because the value is trimmed first.
		if(string.trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * 校验字符串是否为空
	 * @param sb 字符串
	 * @return true is empty / false is not empty
	 */
	public static boolean isEmptyStringBuilder(String sb) {
		if(sb == null)
			return true;
		if(sb.length() == 0)
			return true;
		// sb is a String, so toString returns the same text; a value made only of blanks counts as
		// empty.
		if(sb.toString().trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * 校验大精度数值数据是否为空或零
	 * @param bigDecimal 大精度数值
	 * @return true is null or zero / false otherwise
	 */
	public static boolean isZeroBigDecimal(BigDecimal bigDecimal) {
		if(bigDecimal == null) {
			return true;
		}
		// compareTo ignores scale, so 0.00 also counts as zero.
		if(bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 校验数值数据是否为空或零
	 * @param integer 数值
	 * @return true is null or zero / false otherwise
	 */
	public static boolean isZeroInteger(Integer integer) {
		if(integer == null) {
			return true;
		}
		if(integer.compareTo(0) == 0) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static void showWorkFlowChart( IFormView formView , String billID){

		// Does nothing when the view is missing or the bill id is blank.
		if(formView == null || CBDUtils.isEmptyString(billID)) {
			return;
		}
		AbstractViewFlowchart bill = new AbstractViewFlowchart();
		bill.setBillId(billID);
		bill.showFlowchart(formView);
		return;
	}

	/**
	 * 时间格式化
	 * @param time 时间
	 * @param format 格式
	 * @return 时间格式串
	 */
	public static String timeFormat(long time, String format) {
		if(isEmptyString(format)) {
			return null;
		}
		//声明返回值变量
		StringBuilder sb = new StringBuilder();
		long newTime = time;
		//是否含有时
		boolean formatH = format.toUpperCase().indexOf("H".toUpperCase()) >= 0;
		//是否含有分
		boolean formatM = format.toUpperCase().indexOf("M".toUpperCase()) >= 0;
		//是否含有秒
		boolean formatS = format.toUpperCase().indexOf("S".toUpperCase()) >= 0;
		if(formatH) {
			// Example: time 3725000 ms with format "HMS" gives 1 hour, remainder 125000; then
			// "02分", then "05秒", so the result is "1时02分05秒".
			if(newTime >= hourTime) {
				long mod = newTime % hourTime;
				newTime = newTime - mod;
				long h = newTime / hourTime;
				sb.append(h);
				newTime = mod;
			} else {
				// Hours are never zero-padded. Lower units pad to two digits only when the next
				// larger unit is also in the format.
				sb.append("0");
			}
			sb.append("时");
		}
		if(formatM) {
			if(newTime >= minuteTime) {
				long mod = newTime % minuteTime;
				newTime = newTime - mod;
				long m = newTime / minuteTime;
				if(formatH && m < 10) {
					sb.append("0");
				}
				sb.append(m);
				newTime = mod;
			} else {
				sb.append("00");
			}
			sb.append("分");
		}
		// Milliseconds left below one second are dropped, not rounded. With no unit letter in the
		// format, the result is an empty string.
		if(formatS) {
			if(newTime >= secondTime) {
				long mod = newTime % secondTime;
				newTime = newTime - mod;
				long s = newTime / secondTime;
				if(formatM && s < 10) {
					sb.append("0");
				}
				sb.append(s);
				newTime = mod;
			} else {
				sb.append("00");
			}
			sb.append("秒");
		}
		return sb.toString();
	}

	/**
	 * 树节点移动
	 * @param tv 树视图
	 * @param tm 树模型
	 * @param sTNID 原树节点
	 * @param tTNID 目标树节点
	 */
	public static void treeNodeMove(TreeView tv, ITreeModel tm, String sTNID, String tTNID) {
		//参数校验
		if(tv == null || tm == null || isEmptyString(sTNID) || isEmptyString(tTNID)) {
			return;
		}
		//获取根树节点
		TreeNode rTN = tm.getRoot();
		if(rTN == null) {
			return;
		}
		//获取根树节点ID
		String rTNID = rTN.getId();
		if(isEmptyString(rTNID)) {
			return;
		}
		//校验根树节点
		if(sTNID.equalsIgnoreCase(rTNID) || tTNID.equalsIgnoreCase(rTNID)) {
			return;
		}
		//获取原树节点与目标树节点
		TreeNode sTN = getTreeNode(rTN, sTNID);
		TreeNode tTN = getTreeNode(rTN, tTNID);
		if(sTN == null || tTN == null) {
			return;
		}
		//获取原树节点与目标树节点的父树节点ID
		String sPTNID = sTN.getParentid();
		String tPTNID = tTN.getParentid();
		if(isEmptyString(sPTNID) || isEmptyString(tPTNID)) {
			return;
		}
		//获取原树节点与目标树节点的父树节点
		TreeNode sPTN = getTreeNode(rTN, sPTNID);
		TreeNode tPTN = getTreeNode(rTN, tPTNID);
		if(sPTN == null || tPTN == null) {
			return;
		}
		//校验原树节点的子树节点中是否存在目标树节点
		TreeNode tPTNPar = getTreeNode(sTN, tTNID);
		// Refuses to move a node under its own subtree; placing a node beside its own descendant
		// would detach the branch from the tree.
		if(tPTNPar != null) {
			return;
		}
		//获取目标树节点的父树节点的子树节点，并获取数量
		List cTNList = tPTN.getChildren();
		int cTNListSize = isEmptyList(cTNList) ? 0 : cTNList.size();
		//声明父树节点的子节点集合，封装完成后重新设置父树节点的子树节点
		List newCTNList = new ArrayList();
		//目标树节点的父树节点存在子树节点
		if(cTNListSize != 0) {
			//遍历目标树节点的父树节点的子树节点
			for(int tnIndex = 0; tnIndex < cTNListSize; tnIndex++) {
				//获取树节点数据
				Object tnObj = cTNList.get(tnIndex);
				//强转树节点
				TreeNode tn = tnObj == null ? null : (tnObj instanceof TreeNode ? (TreeNode)tnObj : null);
				// Null or non-TreeNode children are dropped from the rebuilt list, so setChildren
				// below also removes them from the parent.
				if(tn == null) {
					continue;
				}
				//获取子树节点ID
				String tnID = tn.getId();
				if(isEmptyString(tnID)) {
					continue;
				}
				//校验当前树节点是否为目标树节点
				if(tnID.equalsIgnoreCase(tTNID)) {
					//在目标树节点前插入原树节点
					newCTNList.add(sTN);
				}
				//校验当前树节点是否为原树节点，避免重复
				if(tnID.equalsIgnoreCase(sTNID)) {
					// Skips the source node's old place when source and target share a parent, so
					// the node never appears twice in the new child list.
					continue;
				}
				//添加树节点
				newCTNList.add(tn);
			}
		}
		//目标树节点的父树节点不存在子树节点
		else {
			// The else branch runs when the target's parent has no children, so the source becomes
			// the only child there.
			newCTNList.add(sTN);
		}
		//原树节点父树节点与目标树节点父树节点不相同
		if(!sPTNID.equalsIgnoreCase(tPTNID)) {
			// Runs only when source and target parents differ; with the same parent, setChildren
			// below already drops the old position, because the loop skips the source id.
			sPTN.deleteChildNode(sTNID);
			//原树节点归入目标树节点的父树节点
			sTN.setParentid(tPTNID);
			//设置展开
			sPTN.setIsOpened(true);
			//校验原树节点的父树节点是否为根树节点
			if(sPTNID.equalsIgnoreCase(rTNID)) {
				//重新设置根树节点
				tm.setRoot(sPTN);
			}
			//更新原树节点的父树节点
			tv.updateNode(sPTN);
		}
		//设置目标树节点的父树节点的子树节点
		tPTN.setChildren(newCTNList);
		//设置展开
		tPTN.setIsOpened(true);
		//校验目标树节点的父树节点是否为根树节点
		if(tPTNID.equalsIgnoreCase(rTNID)) {
			//重新设置根树节点
			tm.setRoot(tPTN);
		}
		//更新目标树节点的父树节点
		tv.updateNode(tPTN);
	}


	/**
	 * 按来源组织查询组织关系，构造目标组织的过滤条件
	 * @param noteId 来源组织ID
	 * @return 目标组织ID过滤条件，无目标组织时为null
	 */
	public static QFilter getOrgdept(String noteId) {
		QFilter toorgFilter = null;
		//按来源组织与关系类型查询组织关系
		QFilter orgFilter = new QFilter("fromorg", "=",noteId);
		QFilter typerelationFilter = new QFilter("typerelation", "=","585511977942548480");
		QFilter[] filters = {orgFilter,typerelationFilter};
		String selectFields = "toorg,fromorg,typerelation,isdefaulttoorg";
		DynamicObjectCollection relationCol = QueryServiceHelper.query("bos_org_orgrelation",selectFields,filters);
		List<String> lstOrgName = new ArrayList<>();
		if(relationCol != null){ relationCol.size();}
		List <Long> lstToorg = new ArrayList<>();
		Map<String,DynamicObject> orgRelaMap = new HashMap<>();
		// The query can match several relations. Each target org id is kept in order; duplicates
		// stay in the list.
		if(relationCol != null){ relationCol.forEach(p->{lstToorg.add(p.getLong("toorg"));});}
		if(relationCol != null){ relationCol.forEach(p->{orgRelaMap.put( p.getString("toorg"), p);});}
		// The filter is built only when at least one related org was found; otherwise null is
		// returned, as the doc says.
		if(lstToorg.size()!=0){
			selectFields = "id,org,fullname";
			List<DynamicObject> dcs = QueryServiceHelper.query("bos_adminorg_structure",selectFields, new QFilter[]{new QFilter("org", "in", lstToorg)});
			Map<String,DynamicObject> adminOrgMap = new HashMap<>();
			dcs.forEach(p->{adminOrgMap.put( p.getString("org"), p);});
			// The filter uses the target ids from the relation query. The structure query results
			// and the maps are not part of the return value.
			toorgFilter = new QFilter("id", "in", lstToorg);
			filters = new QFilter[]{toorgFilter};
			selectFields = "number,name";
		}
		return toorgFilter;
	}



	/**
	 * 删除分录下所有行
	 * @param model datamodel
	 * @param entrynumber 分录标识
	 */
	public static void clearEntryRowAll(IDataModel model, String entrynumber) {
		int rowcount = model.getEntryRowCount(entrynumber);
		// Rows are deleted from the last index down, so deleting a row never shifts the index
		// of a row still to be deleted.
		for(int n=rowcount-1;n>=0;n--) {
			model.deleteEntryRow(entrynumber, n);
		}
	}

}
