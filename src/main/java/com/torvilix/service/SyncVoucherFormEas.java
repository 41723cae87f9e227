/*
 * Turns one incoming voucher entry row into a general ledger voucher. exec first converts the
 * semicolon-separated dimension text in crrc_assgrp into a brace-wrapped key/value string of
 * flexfield keys and resolved record ids, and collects every lookup failure into one
 * KDBizException that is thrown before anything is saved. It then looks for a gl_voucher with the
 * same bill number, period and voucher type. If one exists, the entry with the same crrc_seq is
 * updated or a new entry is appended; otherwise a new voucher holding this single entry is
 * created. The static maps, filled once at class load, tell exec which entity holds each
 * dimension's values.
 */
package com.torvilix.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;

public class SyncVoucherFormEas implements TargetDataHandler{
	/**
	 * Maps a dimension name, as it appears in crrc_assgrp, to the entity where its value is looked
	 * up. A name missing here is reported as an unknown dimension even if the dimension type
	 * itself exists.
	 */
	static Map<String,String> easMapping = new HashMap<String, String>();
	/**
	 * Only the dimensions stored in the shared bos_assistantdata_detail entity have an entry here;
	 * the value is the group number that narrows the search to that dimension's own assistant
	 * data.
	 */
	static Map<String,String> groupMapping = new HashMap<String, String>();
	static {
		easMapping.put("客户", "crrc_eascustomermapping");// 客户核算项
		easMapping.put("部门", "jrx_deptcorrespondence");// 部门核算项
		easMapping.put("银行账户", "bos_assistantdata_detail");// 银行账户
		groupMapping.put("银行账户", "yhzh");
		easMapping.put("税率", "bos_assistantdata_detail");// 税率
		groupMapping.put("税率", "sl");
		easMapping.put("业务类型", "bos_assistantdata_detail");// 业务类型
		groupMapping.put("业务类型", "ywlx");
		easMapping.put("福利费核算项目", "bos_assistantdata_detail");// 福利费核算项目
		groupMapping.put("福利费核算项目", "flfhsxm");
		easMapping.put("税费类型", "bos_assistantdata_detail");// 税费类型
		groupMapping.put("税费类型", "sflx");
		easMapping.put("使用权资产类型", "bos_assistantdata_detail");// 使用权资产类型
		groupMapping.put("使用权资产类型", "syqzclx");
		easMapping.put("参股公司", "bos_assistantdata_detail");// 参股公司
		groupMapping.put("参股公司", "CGGS");
		easMapping.put("供应商", "crrc_eassupplier2mapping");// 供应商核算项
		easMapping.put("EAS项目", "jrx_correspondence");// EAS项目对应关系
		easMapping.put("职员", "crrc_easpersonmapping");// 职员核算项
	}
	
	/**
	 * Each call handles exactly one voucher entry; data carries both the header fields and that
	 * entry's crrc_seq. The returned Response says UPDATE when an existing voucher was changed and
	 * INSERT when a new one was created.
	 */
	@Override
	public Response exec(ConnectorContext connectorContext, Map<String, Object> data, Map<String, List<String>> map,String s) {
		Object assgrps = data.get("crrc_assgrp");
		if(assgrps == null) {
			throw new KDBizException("没有核算维度！");
		}
		String crrc_assgrp = assgrps.toString();
		StringBuilder lastGrp = new StringBuilder("{");
		// Trailing empty pieces are dropped by split, so "部门:D01;" yields one item. Each item must
		// have the form name:value; an item without a colon whose name does resolve fails with
		// ArrayIndexOutOfBoundsException when its value is read.
		String[] assgrpArr = crrc_assgrp.split(";");
		StringBuilder errorMessage = new StringBuilder();
		boolean haveDept = false,havePro = false;
		Map<String, Object> proDataMap = new HashMap<String, Object>();
		for(int i =0 ;i<assgrpArr.length;i++) {
			String grpMap = assgrpArr[i];
			String[] grpItem = grpMap.trim().split(":");
			if("部门".equals(grpItem[0])) {
				haveDept = true;
			}
			if("项目".equals(grpItem[0])) {
				// Incoming "项目" is renamed so that both the dimension type lookup and easMapping
				// use the EAS project key. havePro then suppresses the automatic project added
				// after the loop.
				grpItem[0] = "EAS项目";
				havePro = true;
			}
			// Only an enabled dimension type with this exact name counts. Its flexfield becomes
			// the key of this dimension in the combination string.
			QFilter filter = new QFilter("name", "=", grpItem[0]);
			filter.and(new QFilter("enable","=","1"));
			DynamicObject[] perproty = BusinessDataServiceHelper.load(
					"bd_asstacttype",// 操作实体
					"id,flexfield", // 字段
					// 过滤条件
					new QFilter[] { filter });
			String fildData = easMapping.get(grpItem[0]);
			String groupNo = groupMapping.get(grpItem[0]);
			// A failure is recorded but the loop goes on, so a single exception later lists every
			// missing dimension at once. Nothing is appended for this item, which keeps keys and
			// separators of later items aligned.
			if(perproty == null || perproty.length<=0 || fildData == null) {
				errorMessage.append("核算维度中，不存在名称为【").append(grpItem[0]).append("】的核算维度信息，请先维护核算维度！");
			}else {
				// The combination is built as {"key":id,"key":id}. For example, "部门:D01;客户:C02"
				// ends as {"f1":11,"f2":22}, where each key is the type's flexfield and each id is
				// the primary key of the matched record.
				lastGrp.append("\"").append(perproty[0].getString("flexfield")).append("\":");
				String valueSourceItem = "";
				String valueGrp = grpItem[1].replace(";", "").trim();
				if(fildData == null || fildData.isEmpty()) {
					QFilter filterData = new QFilter("name", "=", grpItem[0]);
					DynamicObject[] hswdData = BusinessDataServiceHelper.load(
							"bd_asstacttype",// 操作实体
							"valuesource", // 字段
							// 过滤条件
							new QFilter[] { filterData });
					DynamicObject valueSource = hswdData[0].getDynamicObject("valuesource");
					valueSourceItem = valueSource.getString("number");
					QFilter filterValue = new QFilter("name", "=", valueGrp);
					filterValue.or(new QFilter("number", "=", valueGrp));
					DynamicObject[] valueData = BusinessDataServiceHelper.load(
							valueSourceItem,// 操作实体
							"id", // 字段
							// 过滤条件
							new QFilter[] { filterValue });
					if(valueData == null || valueData.length<=0) {
						errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】中，不存在编码或名称为【")
						.append(valueGrp).append("】的数据，请先维护对应基础资料！");
					}else {
						lastGrp.append(valueData[0].getPkValue());
					}
				}else {
					valueSourceItem = fildData;
					// Several dimensions share this entity, so the match on name or number is also
					// limited by group.number from groupMapping. Without it, a tax rate and a
					// business type with the same code could be confused.
					if("bos_assistantdata_detail".equals(valueSourceItem)) {
						QFilter filterValue = new QFilter("name", "=", valueGrp);
						filterValue.or(new QFilter("number", "=", valueGrp));
						filterValue.and(new QFilter("group.number", "=", groupNo));
						DynamicObject valueData = BusinessDataServiceHelper.loadSingle(
								valueSourceItem,// 操作实体
								"id", // 字段
								// 过滤条件
								new QFilter[] { filterValue });
						if(valueData == null) {
							errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】的数据中，没有配置EAS数据为【")
							.append(valueGrp).append("】的对应协同数据，请先维护！");
						}else {
							lastGrp.append(valueData.getPkValue());
						}
					}else {
						// Mapping entities are matched on name or number of the EAS value. The id
						// written into the combination is the record's crrc_source, not the
						// mapping row itself, and only the first match is used.
						QFilter filterValue = new QFilter("name", "=", valueGrp);
						filterValue.or(new QFilter("number", "=", valueGrp));
						DynamicObject[] valueData = BusinessDataServiceHelper.load(
								valueSourceItem,// 操作实体
								"id,crrc_source", // 字段
								// 过滤条件
								new QFilter[] { filterValue });
						if(valueData == null || valueData.length<=0) {
							errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】中，不存在编码或名称为【")
							.append(valueGrp).append("】的数据，请先维护对应基础资料！");
						}else {
							DynamicObject crrc_source = valueData[0].getDynamicObject("crrc_source");
							// The department's mapped source record is kept for the automatic
							// project step after the loop. It is stored even when null, and that
							// case is already recorded as an error below.
							if("jrx_deptcorrespondence".equals(valueSourceItem)) {
								proDataMap.put("mateData", crrc_source);
							}
							if(crrc_source == null) {
								errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】的数据中，没有配置EAS数据为【")
								.append(valueGrp).append("】的对应协同数据，请先维护！");
							}else {
								lastGrp.append(crrc_source.getPkValue());
							}
						}
					}
				}
				// A comma is added after every resolved item except the last. When an item fails,
				// the exception thrown later means the combination string is never used.
				if(i<(assgrpArr.length-1)) {
					lastGrp.append(",");
				}
			}
		}
		// A department without a project still gets a project dimension. The project mapped to
		// that department is used if one exists; otherwise the public project numbered 01559999 is
		// used.
		if(haveDept && !havePro) {
			// mateData is set only when the department resolved through jrx_deptcorrespondence. It
			// holds null when crrc_source was missing; that case has already recorded an error, so
			// no project is added.
			if(proDataMap != null && proDataMap.get("mateData") != null) {
				DynamicObject dept = (DynamicObject)proDataMap.get("mateData");
				String mateType = easMapping.get("EAS项目");
				QFilter filterQuery = new QFilter("jrx_dept", "=", dept.getPkValue());
				boolean haveData = QueryServiceHelper.exists(
						mateType,//实体编码
						 new QFilter[]{filterQuery});
				QFilter filter = new QFilter("name", "=", "项目信息档案");
				filter.and(new QFilter("enable","=","1"));
				DynamicObject[] perproty = BusinessDataServiceHelper.load(
						"bd_asstacttype",// 操作实体
						"id,flexfield", // 字段
						// 过滤条件
						new QFilter[] { filter });
				// No project mapping row points at this department, so the public project stands
				// in, provided the 项目信息档案 dimension type exists and the project record is found.
				if(!haveData) {
					if(perproty != null && perproty.length>0) {
						QFilter queryProject = new QFilter("number", "=", "01559999");
						DynamicObject project = BusinessDataServiceHelper.loadSingle(
								"jrx_projectinfo",// 操作实体
								"id,number,name", // 字段
								// 过滤条件
								new QFilter[] { queryProject });
						if(project != null) {
							lastGrp.append(",\"").append(perproty[0].getString("flexfield")).append("\":").append(project.getPkValue());
						}else {
							errorMessage.append("项目对应关系表【").append(mateType).append("】中，不存在部门为【").append(dept.getString("name"))
							.append("】的项目数据，且项目信息【jrx_projectinfo】中不存在编码为【01559999】的公共项目，请先配置好！");
						}
					}else {
						errorMessage.append("不存在名称为【项目信息档案】的核算维度，请确认！");
					}
				}else {
					// When the 项目信息档案 type is missing in this branch, nothing is appended and no
					// error is recorded, so the combination simply has no project key.
					if(perproty != null && perproty.length>0 && mateType != null) {
						lastGrp.append(",\"").append(perproty[0].getString("flexfield")).append("\":");
						DynamicObject fullData = BusinessDataServiceHelper.loadSingle(
								mateType,//实体编码
								"id,crrc_source",
								 new QFilter[]{filterQuery});
						DynamicObject crrc_source = fullData.getDynamicObject("crrc_source");
						if(crrc_source == null) {
							errorMessage.append("项目对应关系表【").append(mateType).append("】中，部门为【").append(dept.getString("name"))
							.append("】的项目数据没有配置对应协同数据，请先维护！");
						}else {
							lastGrp.append(crrc_source.getPkValue());
						}
					}
				}
			}
		}
		lastGrp.append("}");
		String message = errorMessage.toString();
		// Any recorded lookup failure stops the sync here, before any voucher or dimension record
		// is written.
		if(message != null && !message.isEmpty()) {
			throw new KDBizException("同步失败：" + message);
		}
		String billno = data.get("billno").toString();
		Object crrc_period = data.get("crrc_period");
		Object crrc_vouchertype = data.get("crrc_vouchertype");
		// A voucher is identified by the combination of bill number, period and voucher type, not
		// by bill number alone.
		QFilter filterVa = new QFilter("billno", "=", billno);
		filterVa.and(new QFilter("period.id", "=", crrc_period));
		filterVa.and(new QFilter("vouchertype.id", "=", crrc_vouchertype));
		boolean exists = QueryServiceHelper.exists(
				"gl_voucher",//实体编码
				 new QFilter[]{filterVa});
		if(exists) {
			DynamicObject[] vaucherData = BusinessDataServiceHelper.load(
					"gl_voucher",// 操作实体
					"id", // 字段
					// 过滤条件
					new QFilter[] { filterVa });
			// The first load only finds the id; this second load fetches the full voucher
			// including its entries collection so it can be edited and saved whole.
			DynamicObject fullVa = BusinessDataServiceHelper.loadSingle(
					vaucherData[0].getPkValue(),//主键ID
					"gl_voucher");
			DynamicObjectCollection entries = fullVa.getDynamicObjectCollection("entries");
			boolean haveSeq = false;
			for (DynamicObject dynamicObject : entries) {
				String seq = dynamicObject.getString("seq");
				// Sequence numbers are compared as strings, so a stored "1" and an incoming "01"
				// do not match and lead to a new entry being appended.
				String dataSeq = data.get("crrc_seq").toString();
				if(dataSeq.equals(seq)) {
					haveSeq = true;
					String assgrp = dynamicObject.getString("assgrp");
					DynamicObject fullAss = BusinessDataServiceHelper.loadSingle(
							"gl_assist",// 操作实体
							 new QFilter[]{new QFilter("assvals", "=", assgrp)});
					// The record is kept only when its combination is unchanged: other entries
					// may share it, so a changed combination is found or saved as its own record
					// below and the entry is pointed at that one.
					if(fullAss != null && lastGrp.toString().equals(fullAss.getString("assvals"))) {
						fullAss.set("assvals", lastGrp.toString());
						SaveServiceHelper.save(new DynamicObject[] {fullAss });
					}else {
						// A changed combination is first searched among existing gl_assist records
						// so identical combinations share one record.
						DynamicObject newass = BusinessDataServiceHelper.loadSingle(
								"gl_assist",//实体编码
								"id,number,name",
								 new QFilter[]{new QFilter("assvals", "=", lastGrp.toString())});
						if(newass != null) {
							dynamicObject.set("assgrp",newass);
						}else {
							// Saving does not hand back the stored row here, so the record is read
							// back by its assvals to get the persisted object that the entry then
							// points to.
							fullAss = BusinessDataServiceHelper.newDynamicObject(
									"gl_assist");
							fullAss.set("assvals", lastGrp.toString());
							SaveServiceHelper.save(new DynamicObject[] {fullAss });
							DynamicObject newSaveass = BusinessDataServiceHelper.loadSingle(
									"gl_assist",//实体编码
									"id,number,name",
									 new QFilter[]{new QFilter("assvals", "=", lastGrp.toString())});
							dynamicObject.set("assgrp",newSaveass);
						}
					}
					// The matched entry is overwritten field by field from the incoming row;
					// fields not listed keep their stored values.
					dynamicObject.set("edescription",data.get("crrc_enteydesc"));
					dynamicObject.set("account",data.get("crrc_account"));
					dynamicObject.set("currency",data.get("crrc_currency"));
					dynamicObject.set("measureunit",data.get("crrc_unit"));
					dynamicObject.set("quantity",data.get("crrc_qty"));
					dynamicObject.set("maincfitem",data.get("crrc_maincfitem"));
					dynamicObject.set("debitori",data.get("crrc_ybjf"));
					dynamicObject.set("creditori",data.get("crrc_ybdf"));
					dynamicObject.set("localrate",data.get("crrc_exchangerate"));
					dynamicObject.set("debitlocal",data.get("crrc_jfamt"));
					dynamicObject.set("creditlocal",data.get("crrc_dfamt"));
					// Both amounts must be numeric text; a missing key throws NullPointerException
					// and non-numeric text throws NumberFormatException, after the combination
					// records may already have been saved.
					double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
					double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
					// The direction is -1 only when both debit amounts are zero: "0" and "0.00"
					// give -1, while "0" and "5" give 1, so a credit-only row is marked -1.
					if(ybjf == 0d && jfamt == 0d) {
						dynamicObject.set("entrydc","-1");
					}else {
						dynamicObject.set("entrydc","1");
					}
				}
			}
			// No stored entry has this sequence number, so the row is appended as a new entry,
			// reusing or creating the gl_assist record for the combination.
			if(!haveSeq) {
				Object assGrp = null;
				QFilter filterOldAss = new QFilter("assvals", "=", lastGrp.toString().trim());
				DynamicObject[] oldAss = BusinessDataServiceHelper.load(
						"gl_assist",// 操作实体
						"id", // 字段
						// 过滤条件
						new QFilter[] { filterOldAss });
				if(oldAss != null && oldAss.length>0) {
					assGrp = oldAss[0].getPkValue();
				}else {
					DynamicObject newAss = BusinessDataServiceHelper.newDynamicObject(
							"gl_assist");//实体编码
					newAss.set("assvals", lastGrp.toString());
					SaveServiceHelper.save(new DynamicObject[] {newAss });
					QFilter filterAss = new QFilter("assvals", "=", lastGrp.toString());
					DynamicObject[] queryAss = BusinessDataServiceHelper.load(
							"gl_assist",// 操作实体
							"id", // 字段
							// 过滤条件
							new QFilter[] { filterAss });
					// The record just saved is reloaded by its assvals so that its generated
					// primary key can be put on the entry.
					assGrp = queryAss[0].getPkValue();
				}
				DynamicObject entitem = entries.addNew();
				entitem.set("seq",data.get("crrc_seq"));
				entitem.set("edescription",data.get("crrc_enteydesc"));
				entitem.set("account",data.get("crrc_account"));
				entitem.set("currency",data.get("crrc_currency"));
				entitem.set("measureunit",data.get("crrc_unit"));
				entitem.set("quantity",data.get("crrc_qty"));
				entitem.set("maincfitem",data.get("crrc_maincfitem"));
				entitem.set("debitori",data.get("crrc_ybjf"));
				entitem.set("creditori",data.get("crrc_ybdf"));
				entitem.set("localrate",data.get("crrc_exchangerate"));
				entitem.set("debitlocal",data.get("crrc_jfamt"));
				entitem.set("creditlocal",data.get("crrc_dfamt"));
				double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
				double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
				if(ybjf == 0d && jfamt == 0d) {
					entitem.set("entrydc","-1");
				}else {
					entitem.set("entrydc","1");
				}
				entitem.set("assgrp",assGrp);
			}
			// Header fields are overwritten on every update, so the last synced row of a voucher
			// decides its dates, users and description. Bill number, type, period and status stay
			// as stored.
			fullVa.set("bizdate",data.get("crrc_bizdate"));
			fullVa.set("bookeddate",data.get("crrc_bookeddate"));
			fullVa.set("creator",data.get("creator"));
			fullVa.set("modifier",data.get("modifier"));
			fullVa.set("auditor",data.get("auditor"));
			fullVa.set("modifytime",data.get("modifytime"));
			fullVa.set("createtime",data.get("createtime"));
			fullVa.set("description",data.get("crrc_description"));
			// 账簿类型
			QFilter filterFi = new QFilter("name", "=", "主账簿");
			DynamicObject fiData = BusinessDataServiceHelper.loadSingle(
					"bd_accountbookstype",//实体编码
					 new QFilter[]{filterFi});
			fullVa.set("booktype",fiData);
			// 组织
			DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(
					100000,//主键ID
					"bos_org");
			fullVa.set("org",fiOrg);
			// 来源系统
			 QFilter filterquerySys = new QFilter("number", "=", "ai");
			 DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle(
					 "bos_devportal_bizapp",// 操作实体
						"id,number,name", // 字段
						// 过滤条件
						new QFilter[] { filterquerySys });
			 fullVa.set("sourcesys",sourceSys);
			 // 来源单据类型
			 QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
			 DynamicObject sourceType = BusinessDataServiceHelper.loadSingle(
					 "bos_entityobject",// 操作实体
						"id,number,name", // 字段
						// 过滤条件
						new QFilter[] { filterSoType });
			 fullVa.set("sourcebilltype",sourceType);
			 // 账簿
			 QFilter filterQueryBook = new QFilter("number", "=", "01");
			 DynamicObject book = BusinessDataServiceHelper.loadSingle(
					 "gl_accountbook",// 操作实体
						"id,number,name", // 字段
						// 过滤条件
						new QFilter[] { filterQueryBook });
			 fullVa.set("book",book);
			 // 本位币
			 QFilter filterCur = new QFilter("number", "=", "CNY");
			 DynamicObject cur = BusinessDataServiceHelper.loadSingle(
					 "bd_currency",// 操作实体
					 new QFilter[] { filterCur });
			 fullVa.set("localcur",cur);
			// The edited entries collection is set back and the whole voucher is saved in one
			// call, so header and entry changes are stored together.
			fullVa.set("entries",entries);
			SaveServiceHelper.save(new DynamicObject[]{fullVa});
			// The message names the bill number and the sequence number of the entry that was
			// updated or appended.
			return new Response("同步成功" + billno + "行号" + data.get("crrc_seq").toString(), "UPDATE");
		}else {
			// No matching voucher exists, so a new one is created with only this entry. Unlike the
			// update path, it also sets bill number, voucher type, period and bill status from the
			// row.
			DynamicObject vaData = BusinessDataServiceHelper.newDynamicObject(
					"gl_voucher");
			DynamicObjectCollection entries = vaData.getDynamicObjectCollection("entries");
			Object assGrp = null;
			// Unlike the update path, the combination is not trimmed before the search; it is
			// built without surrounding spaces, so both match the same records.
			QFilter filterOldAss = new QFilter("assvals", "=", lastGrp.toString());
			DynamicObject[] oldAss = BusinessDataServiceHelper.load(
					"gl_assist",// 操作实体
					"id", // 字段
					// 过滤条件
					new QFilter[] { filterOldAss });
			if(oldAss != null && oldAss.length>0) {
				assGrp = oldAss[0].getPkValue();
			}else {
				DynamicObject newAss = BusinessDataServiceHelper.newDynamicObject(
						"gl_assist");//实体编码
				newAss.set("assvals", lastGrp.toString());
				SaveServiceHelper.save(new DynamicObject[]{newAss});
				QFilter filterAss = new QFilter("assvals", "=", lastGrp.toString());
				DynamicObject[] queryAss = BusinessDataServiceHelper.load(
						"gl_assist",// 操作实体
						"id", // 字段
						// 过滤条件
						new QFilter[] { filterAss });
				assGrp = queryAss[0].getPkValue();
			}
			DynamicObject entitem = entries.addNew();
			entitem.set("seq",data.get("crrc_seq"));
			entitem.set("edescription",data.get("crrc_enteydesc"));
			entitem.set("account",data.get("crrc_account"));
			entitem.set("currency",data.get("crrc_currency"));
			entitem.set("measureunit",data.get("crrc_unit"));
			entitem.set("quantity",data.get("crrc_qty"));
			entitem.set("maincfitem",data.get("crrc_maincfitem"));
			entitem.set("debitori",data.get("crrc_ybjf"));
			entitem.set("creditori",data.get("crrc_ybdf"));
			entitem.set("localrate",data.get("crrc_exchangerate"));
			entitem.set("debitlocal",data.get("crrc_jfamt"));
			entitem.set("creditlocal",data.get("crrc_dfamt"));
			// Uses the same direction rule as for updated entries: -1 only when both debit amounts
			// parse to zero, otherwise 1.
			double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
			double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
			if(ybjf == 0d && jfamt == 0d) {
				entitem.set("entrydc","-1");
			}else {
				entitem.set("entrydc","1");
			}
			entitem.set("assgrp",assGrp);
			vaData.set("bizdate",data.get("crrc_bizdate"));
			vaData.set("bookeddate",data.get("crrc_bookeddate"));
			vaData.set("creator",data.get("creator"));
			vaData.set("modifier",data.get("modifier"));
			vaData.set("auditor",data.get("auditor"));
			vaData.set("modifytime",data.get("modifytime"));
			vaData.set("createtime",data.get("createtime"));
			vaData.set("billno",data.get("billno"));
			vaData.set("vouchertype",data.get("crrc_vouchertype"));
			vaData.set("period",data.get("crrc_period"));
			vaData.set("billstatus",data.get("billstatus"));
			vaData.set("description",data.get("crrc_description"));
			// 账簿类型
			QFilter filterFi = new QFilter("name", "=", "主账簿");
			DynamicObject fiData = BusinessDataServiceHelper.loadSingle(
					"bd_accountbookstype",//实体编码
					 new QFilter[]{filterFi});
			vaData.set("booktype",fiData);
			// 组织
			DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(
					100000,//主键ID
					"bos_org");
			vaData.set("org",fiOrg);
			// 来源系统
			 QFilter filterquerySys = new QFilter("number", "=", "ai");
			 DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle(
					 "bos_devportal_bizapp",// 操作实体
						"id,number,name", // 字段
						// 过滤条件
						new QFilter[] { filterquerySys });
			 vaData.set("sourcesys",sourceSys);
			 // 来源单据类型
			 QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
			 DynamicObject sourceType = BusinessDataServiceHelper.loadSingle(
					 "bos_entityobject",// 操作实体
						"id,number,name", // 字段
						// 过滤条件
						new QFilter[] { filterSoType });
			 vaData.set("sourcebilltype",sourceType);
			 // 账簿
			 QFilter filterQueryBook = new QFilter("number", "=", "01");
			 DynamicObject book = BusinessDataServiceHelper.loadSingle(
					 "gl_accountbook",// 操作实体
						"id,number,name", // 字段
						// 过滤条件
						new QFilter[] { filterQueryBook });
			 vaData.set("book",book);
			 // 本位币
			 QFilter filterCur = new QFilter("number", "=", "CNY");
			 DynamicObject cur = BusinessDataServiceHelper.loadSingle(
					 "bd_currency",// 操作实体
					 new QFilter[] { filterCur });
			 vaData.set("localcur",cur);
			vaData.set("entries",entries);
			SaveServiceHelper.save(new DynamicObject[]{vaData});
			// The insert response reports the incoming row's id, while the update response reports
			// bill number and sequence; a missing id key throws NullPointerException after the
			// voucher is already saved.
			String id = data.get("id").toString();
			return new Response("同步成功：分录ID" +id, "INSERT");
		}
	}

}
