/*
 * Takes one voucher-entry record from a connector call and writes it into a gl_voucher, either
 * updating an existing entry, appending a new one or creating a whole voucher. exec first turns
 * the record's semicolon-separated dimension list into JSON text that maps each dimension's flex
 * field to a local primary key. It collects every lookup failure and throws them together before
 * any voucher is read. It then finds the voucher by billno, period, voucher type and org, fills
 * the entry and header fields, saves, and runs save, submit and audit before setting ispost.
 * Records without crrc_assgrp go to SyncVoucher, which does the same work without dimensions. The
 * helpers resolve ids to base data and parse timestamps, and saveFlexData, buildFlexEntireData and
 * getMainEntityType store the dimension combination and return its id.
 */
package com.torvilix.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.accountref.AccountRefUtils;
import kd.bos.flex.FlexService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;

/**
 * @Description 凭证分录数据更新或新增接口
 */

public class SyncVoucherViewFromEas implements TargetDataHandler {

    /**
     * Shared logger. It is written only with the voucher filter and with the failure text of an
     * operation, both as warnings.
     */
    private static Log log = LogFactory.getLog(SyncVoucherViewFromEas.class);
    /**
     * Maps a dimension name to the entity whose records link an incoming number to local data.
     * Lookups use the name after 项目 has been renamed to EAS项目. A name missing from this map makes
     * exec report that the dimension does not exist, even when bd_asstacttype has a matching
     * enabled record.
     */
    static Map<String, String> easMapping = new HashMap<>();
    /**
     * Gives the group number for each dimension stored in bos_assistantdata_detail. Eight
     * dimensions share that one entity, and only the group number tells their records apart during
     * the number lookup.
     */
    static Map<String, String> groupMapping = new HashMap<>();

    static {
        // Both maps are filled once when the class loads. The shown code only reads them
        // afterwards, so a new dimension needs an entry here, and for assistant data a group
        // number too.
        easMapping.put("客户", "crrc_eascustomermapping");
        easMapping.put("部门", "jrx_deptcorrespondence");
        easMapping.put("银行账户", "bos_assistantdata_detail");
        groupMapping.put("银行账户", "yhzh");
        easMapping.put("税率", "bos_assistantdata_detail");
        groupMapping.put("税率", "sl");
        easMapping.put("业务类型", "bos_assistantdata_detail");
        groupMapping.put("业务类型", "ywlx");
        easMapping.put("福利费核算项目", "bos_assistantdata_detail");
        groupMapping.put("福利费核算项目", "flfhsxm");
        easMapping.put("税费类型", "bos_assistantdata_detail");
        groupMapping.put("税费类型", "sflx");
        easMapping.put("使用权资产类型", "bos_assistantdata_detail");
        groupMapping.put("使用权资产类型", "syqzclx");
        easMapping.put("参股公司", "bos_assistantdata_detail");
        groupMapping.put("参股公司", "CGGS");
        easMapping.put("供应商", "crrc_eassupplier2mapping");
        easMapping.put("EAS项目", "bos_assistantdata_detail");
        groupMapping.put("EAS项目", "eas");
        easMapping.put("职员", "crrc_easpersonmapping");
        easMapping.put("项目信息档案", "jrx_correspondence");
    }

    /**
     * Entry point for one record in data; connectorContext, map and s are not read. A null
     * crrc_assgrp goes straight to SyncVoucher. Otherwise every dimension is resolved first, and
     * gl_voucher is touched only if all of them resolve. The Response type is UPDATE when a
     * matching voucher existed and INSERT when a new one was built. Lookup and operation failures
     * leave as KDBizException instead of a failed Response.
     */
    @Override
    public Response exec(ConnectorContext connectorContext, Map<String, Object> data, Map<String, List<String>> map, String s) {
        //返回操作结果
        Map<String, String> resultMap = new HashMap<>();
        //动态获取核算维度
        Object assgrps = data.get("crrc_assgrp");
        // Only a missing key or a null value counts as having no dimensions. An empty string still
        // enters the loop below as one blank item and is reported as an unknown dimension name.
        if (assgrps == null) {
            return SyncVoucher(data, resultMap);
        }
        String crrc_assgrp = assgrps.toString();
        //核算维度Json
        StringBuilder lastGrp = new StringBuilder("{");
        // Each item has the form name:value. For example, "部门:D01;项目:P9" gives two items. The part
        // after the colon appears only in error texts. The number actually searched for comes from
        // a data field that getNumber picks by name.
        String[] assgrpArr = crrc_assgrp.split(";");
        // Failures from every item are appended here instead of stopping at the first one, so a
        // single exception lists every mapping that has to be maintained.
        StringBuilder errorMessage = new StringBuilder();
        boolean haveDept = false;
        boolean havePro = false;
        // Holds the value part of the last item that had a known dimension. The 项目信息档案 block after
        // the loop puts it into its error texts.
        String archivesStr = "";
        Map<String, Object> proDataMap = new HashMap<>();
        //拼接核算维度
        for (int i = 0; i < assgrpArr.length; i++) {
            String grpMap = assgrpArr[i];
            // trim drops spaces around an item such as " 部门:D01". An item without a colon leaves
            // grpItem with one element, so reading grpItem[1] below throws
            // ArrayIndexOutOfBoundsException when the name is known.
            String[] grpItem = grpMap.trim().split(":");
            if ("部门".equals(grpItem[0])) {
                haveDept = true;
            }
            // 项目 is searched under the name EAS项目 in bd_asstacttype and in both maps. It also
            // triggers the extra 项目信息档案 dimension that is appended after the loop.
            if ("项目".equals(grpItem[0])) {
                grpItem[0] = "EAS项目";
                havePro = true;
            }
            // Only enabled dimension types match. The flexfield of the first match becomes the
            // JSON key for this item.
            QFilter filter = new QFilter("name", "=", grpItem[0]);
            filter.and(new QFilter("enable", "=", "1"));
            DynamicObject[] perproty = BusinessDataServiceHelper.load(
                    "bd_asstacttype", "id,flexfield", new QFilter[]{filter});
            //EAS基础资料编码
            String fildData = easMapping.get(grpItem[0]);
            //取值数据编码
            String number = getNumber(grpItem[0], data);
            // groupNo is non-null only for dimensions kept in bos_assistantdata_detail, and it is
            // read only in that branch.
            String groupNo = groupMapping.get(grpItem[0]);
            // The key is appended before its value is looked up. When the lookup fails, the text
            // is left without a value, but the error recorded for it makes exec throw before
            // lastGrp is ever parsed.
            if (perproty != null && perproty.length > 0 && fildData != null) {
                lastGrp.append("\"");
                lastGrp.append(perproty[0].getString("flexfield"));
                lastGrp.append("\":");
                //根据核算维度取值基础资料确定字段
                String valueSourceItem = "";
                String valueGrp = grpItem[1].replace(";", "").trim();
                archivesStr = grpItem[1].replace(";", "").trim();
                if (fildData != null && !fildData.isEmpty()) {
                    valueSourceItem = fildData;
                    //根据基础资料去数据查询取值
                    if ("bos_assistantdata_detail".equals(valueSourceItem)) {
                        // Assistant data is matched by number within the dimension's group. For
                        // example, 税率 searches group sl for the number held in crrc_slnumber. The
                        // primary key of the record found becomes the JSON value.
                        QFilter filterValue = new QFilter("number", "=", number);
                        filterValue.and(new QFilter("group.number", "=", groupNo));
                        DynamicObject valueData = BusinessDataServiceHelper.loadSingle(
                                valueSourceItem, "id", new QFilter[]{filterValue});
                        // No record with that number in the group: the item adds an error and
                        // nothing after its key.
                        if (valueData == null) {
                            errorMessage.append("核算维度【");
                            errorMessage.append(grpItem[0]);
                            errorMessage.append("】的取值基础资料【");
                            errorMessage.append(valueSourceItem);
                            errorMessage.append("】的数据中，没有配置EAS数据为【");
                            errorMessage.append(valueGrp);
                            errorMessage.append("】的对应协同数据，请先维护！");
                        } else {
                            lastGrp.append(valueData.getPkValue());
                        }
                    } else {
                        // Other mapping entities are matched by number alone. The JSON value is
                        // the primary key of the record referenced by crrc_source, not of the
                        // mapping record itself. When several mapping records share the number,
                        // the first one returned is used.
                        QFilter filterValue = new QFilter("number", "=", number);
                        DynamicObject[] valueData = BusinessDataServiceHelper.load(
                                valueSourceItem, "id,crrc_source", new QFilter[]{filterValue});
                        if (valueData != null && valueData.length > 0) {
                            DynamicObject crrc_source = valueData[0].getDynamicObject("crrc_source");
                            if ("jrx_deptcorrespondence".equals(valueSourceItem)) {
                                proDataMap.put("mateData", crrc_source);
                            }
                            // A mapping record with an empty crrc_source gets a message of its
                            // own, separate from a missing mapping record, so the text shows which
                            // of the two needs maintaining.
                            if (crrc_source == null) {
                                errorMessage.append("核算维度【");
                                errorMessage.append(grpItem[0]);
                                errorMessage.append("】的取值基础资料【");
                                errorMessage.append(valueSourceItem);
                                errorMessage.append("】的数据中，没有配置EAS数据为【");
                                errorMessage.append(valueGrp);
                                errorMessage.append("】的对应协同数据，请先维护！");
                            } else {
                                lastGrp.append(crrc_source.getPkValue());
                            }
                        } else {
                            // The mapping entity has no record with the number taken from data.
                            // The message shows the value part of the item for reference.
                            errorMessage.append("核算维度【");
                            errorMessage.append(grpItem[0]);
                            errorMessage.append("】的取值基础资料【");
                            errorMessage.append(valueSourceItem);
                            errorMessage.append("】中，不存在编码或名称为【");
                            errorMessage.append(valueGrp);
                            errorMessage.append("】的数据，请先维护对应基础资料！");
                        }
                    }
                } else {
                    QFilter filterData = new QFilter("name", "=", grpItem[0]);
                    DynamicObject[] hswdData = BusinessDataServiceHelper.load("bd_asstacttype", "valuesource",
                            new QFilter[]{filterData});
                    DynamicObject valueSource = hswdData[0].getDynamicObject("valuesource");
                    valueSourceItem = valueSource.getString("number");
                    QFilter filterValue = new QFilter("number", "=", number);
                    DynamicObject[] valueData = BusinessDataServiceHelper.load(valueSourceItem, "id",
                            new QFilter[]{filterValue});
                    if (valueData != null && valueData.length > 0) {
                        lastGrp.append(valueData[0].getPkValue());
                    } else {
                        errorMessage.append("核算维度【");
                        errorMessage.append(grpItem[0]);
                        errorMessage.append("】的取值基础资料【");
                        errorMessage.append(valueSourceItem);
                        errorMessage.append("】中，不存在编码或名称为【");
                        errorMessage.append(valueGrp);
                        errorMessage.append("】的数据，请先维护对应基础资料！");
                    }
                }
                // Whether a comma follows depends only on the item's position in assgrpArr. An
                // item that was skipped or failed has already recorded an error, and that error
                // aborts exec before the text is parsed.
                if (i < assgrpArr.length - 1) {
                    lastGrp.append(",");
                }
            } else {
                // Reached when the name is missing or disabled in bd_asstacttype, and also when
                // the name has no entry in easMapping.
                errorMessage.append("核算维度中，不存在名称为【");
                errorMessage.append(grpItem[0]);
                errorMessage.append("】的核算维度信息，请先维护核算维度！");
            }
        }
        // Runs once, after the loop, when any item was 项目. It appends a second key for the 项目信息档案
        // dimension, looked up in jrx_correspondence with the same crrc_xmnumber used for EAS项目.
        // For example, "部门:D01;项目:P9" ends as three keys: one for the department, one for EAS项目
        // and one for 项目信息档案.
        if (havePro) {
            QFilter filter = new QFilter("name", "=", "项目信息档案");
            filter.and(new QFilter("enable", "=", "1"));
            DynamicObject[] perproty = BusinessDataServiceHelper.load(
                    "bd_asstacttype", "id,flexfield", new QFilter[]{filter});
            // The key starts with a comma because the 项目 item has already written a key, wherever
            // it stood in the list. If that item failed, its error stops exec anyway.
            if (perproty != null && perproty.length > 0) {
                //核算维度Json
                //项目信息档案
                lastGrp.append(",\"");
                lastGrp.append(perproty[0].getString("flexfield"));
                lastGrp.append("\":");
                QFilter filterValue = new QFilter("number", "=", data.get("crrc_xmnumber").toString());
                DynamicObject[] valueData = BusinessDataServiceHelper.load(
                        "jrx_correspondence", "id,crrc_source", new QFilter[]{filterValue});
                // As in the loop, the JSON value is the primary key referenced by crrc_source of
                // the first mapping record found, and the two failure cases get different
                // messages.
                if (valueData != null && valueData.length > 0) {
                    DynamicObject crrc_source = valueData[0].getDynamicObject("crrc_source");
                    if (crrc_source == null) {
                        errorMessage.append("核算维度【");
                        errorMessage.append("项目信息档案");
                        errorMessage.append("】的取值基础资料【");
                        errorMessage.append("jrx_correspondence");
                        errorMessage.append("】的数据中，没有配置EAS数据为【");
                        errorMessage.append(archivesStr);
                        errorMessage.append("】的对应协同数据，请先维护！");
                    } else {
                        lastGrp.append(crrc_source.getPkValue());
                    }
                } else {
                    errorMessage.append("核算维度【");
                    errorMessage.append("项目信息档案");
                    errorMessage.append("】的取值基础资料【");
                    errorMessage.append("jrx_correspondence");
                    errorMessage.append("】中，不存在编码或名称为【");
                    errorMessage.append(archivesStr);
                    errorMessage.append("】的数据，请先维护对应基础资料！");
                }
            } else {
                errorMessage.append("不存在名称为【项目信息档案】的核算维度，请确认！");
            }
        }
        lastGrp.append("}");
        //有错误信息则同步失败
        String message = errorMessage.toString();
        // Throwing here, before any voucher query, means a record with any unresolved dimension
        // changes nothing in gl_voucher. The message lists every failure joined together.
        if (message != null && !message.isEmpty()) {
            throw new KDBizException("同步失败：" + message);
        }
        // billno, period, voucher type and org together identify the voucher. All four fields must
        // be present, and the last three must parse as long, or NumberFormatException is thrown.
        String billno = data.get("billno").toString();
        Long crrc_period = Long.parseLong(data.get("crrc_period").toString());
        Long crrc_vouchertype = Long.parseLong(data.get("crrc_vouchertype").toString());

        QFilter filterVa = new QFilter("billno", "=", billno);
        filterVa.and(new QFilter("period.id", "=", crrc_period));
        filterVa.and(new QFilter("vouchertype.id", "=", crrc_vouchertype));
        filterVa.and(new QFilter("org.id", "=", Long.parseLong(data.get("crrc_easorg").toString())));
        log.warn("filterVa" + filterVa);
        // A null result means no voucher matches, and control falls through to the insert path
        // after this block.
        DynamicObject fullVa = BusinessDataServiceHelper.loadSingle("gl_voucher", new QFilter[]{filterVa});
        if (fullVa != null) {
            // entries belongs to fullVa. Rows changed or added below are written when fullVa is
            // saved.
            DynamicObjectCollection entries = fullVa.getDynamicObjectCollection("entries");
            // haveSeq turns false only when a row does not match and the query below finds that
            // the record id is not among the voucher's entries. A voucher without rows skips the
            // loop, so no row is added to it.
            boolean haveSeq = true;
            for (DynamicObject item : entries) {
                String entryId = item.getPkValue().toString();
                String dataId = data.get("id").toString();
                // Rows are matched by primary key against the record's id, so the record id serves
                // as the entry id. Both insert paths set the new row's id the same way.
                if (dataId.equals(entryId)) {
                    // The row's current assgrp is read as text and used as assvals to look for the
                    // stored combination.
                    String assgrp = item.getString("assgrp");
                    DynamicObject fullAss = BusinessDataServiceHelper.loadSingle("gl_assist", new QFilter[]{new QFilter("assvals", "=", assgrp)});
                    // Each of the three branches saves the new combination through saveFlexData.
                    // When a combination with the old value exists, the returned id is set on the
                    // row directly. Otherwise a flex object carrying the id and the stored assvals
                    // is built.
                    if (fullAss != null) {
                        //获得核算维度返回id
                        JSONObject json = JSONObject.parseObject(lastGrp.toString());
                        long assGrepId = saveFlexData(json);
                        item.set("assgrp", assGrepId);
                    } else {
                        // Looks for a combination whose assvals equals the raw lastGrp text. Both
                        // outcomes run the same steps: save, read assvals back by id, and set a
                        // new flex object on the row.
                        DynamicObject newass = BusinessDataServiceHelper.loadSingle("gl_assist", "id,number,name", new QFilter[]{new QFilter("assvals", "=", lastGrp.toString())});
                        if (newass != null) {
                            //获得核算维度返回id
                            JSONObject json = JSONObject.parseObject(lastGrp.toString());
                            long assGrepId = saveFlexData(json);
                            QFilter qFilter = new QFilter("id", "=", assGrepId);
                            DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
                            // createNewFlex gives the kind of object the assgrp field takes. Its
                            // id and value both come from the saved combination, so the row
                            // carries the stored text.
                            DynamicObject newFlex = AccountRefUtils.createNewFlex();
                            newFlex.set("id", assGrepId);
                            newFlex.set("value", loadSingle.getString("assvals"));
                            item.set("assgrp", newFlex);
                        } else {
                            //获得核算维度返回id
                            JSONObject json = JSONObject.parseObject(lastGrp.toString());
                            long assGrepId = saveFlexData(json);
                            QFilter qFilter = new QFilter("id", "=", assGrepId);
                            DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
                            DynamicObject newFlex = AccountRefUtils.createNewFlex();
                            newFlex.set("id", assGrepId);
                            newFlex.set("value", loadSingle.getString("assvals"));
                            item.set("assgrp", newFlex);
                        }
                    }
                    // Every listed field of the matched row is overwritten from the record.
                    // Reference fields go through getDynamicObject, so a null or empty id in data
                    // clears that field instead of keeping the old value.
                    item.set("edescription", data.get("crrc_enteydesc"));
                    item.set("account", getDynamicObject(data.get("crrc_account"), 1));
                    item.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
                    item.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
                    // Quantities and amounts are parsed from text into BigDecimal. Text such as
                    // "1,000" throws NumberFormatException and aborts the sync before anything is
                    // saved.
                    item.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
                    item.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
                    item.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
                    item.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
                    item.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
                    item.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
                    item.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
                    item.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
                    // eorg and eperiod take the raw long ids from data, not loaded objects.
                    item.set("eorg", Long.parseLong(data.get("crrc_easorg").toString()));
                    item.set("eperiod", Long.parseLong(data.get("crrc_period").toString()));
                    // Sets entrydc, the debit or credit direction. The debit check sets "1" when
                    // either debit amount is non-zero and "-1" otherwise. The credit check then
                    // sets "-1" when either credit amount is non-zero and "1" otherwise. Example:
                    // ybjf 100, jfamt 700 and both credits 0 gives "1" from both checks. Both
                    // debits 0 with ybdf 50 and dfamt 50 gives "-1" from both.
                    if (data.get("crrc_ybjf") != null && data.get("crrc_jfamt") != null) {
                        double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
                        double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
                        if (ybjf == 0 && jfamt == 0) {
                            item.set("entrydc", "-1");
                        } else {
                            item.set("entrydc", "1");
                        }
                    }
                    // This check runs after the debit check, so when both amount pairs are present
                    // its value is the one that stays on the row.
                    if (data.get("crrc_ybdf") != null && data.get("crrc_dfamt") != null) {
                        double ybdf = Double.parseDouble(data.get("crrc_ybdf").toString());
                        double dfamt = Double.parseDouble(data.get("crrc_dfamt").toString());
                        if (ybdf == 0 && dfamt == 0) {
                            item.set("entrydc", "1");
                        } else {
                            item.set("entrydc", "-1");
                        }
                    }
                } else {
                    //分录行是否存在
                    long vouId = Long.parseLong(fullVa.getPkValue().toString());
                    // A fresh query checks the record id against all entries of the stored
                    // voucher, so a row that matches later in the loop keeps haveSeq true. The
                    // query repeats once for each non-matching row.
                    QFilter qFilter = new QFilter("id", "=", vouId);
                    long vouEntryId = Long.parseLong(data.get("id").toString());
                    qFilter.and("entries.id", "=", vouEntryId);
                    DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_voucher", "id", qFilter.toArray());
                    if (loadSingle == null) {
                        haveSeq = false;
                    }
                }
            }
            // The appended row gets the record's id and crrc_seq, so the next sync of the same
            // record finds it through the id match in the loop above.
            if (!haveSeq) {
                JSONObject json = JSONObject.parseObject(lastGrp.toString());
                long assGrepId = saveFlexData(json);
                // The combination is saved before the row is filled. addNew puts the row straight
                // into fullVa's collection.
                DynamicObject entitem = entries.addNew();
                entitem.set("edescription", data.get("crrc_enteydesc"));
                entitem.set("account", getDynamicObject(data.get("crrc_account"), 1));
                entitem.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
                entitem.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
                entitem.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
                entitem.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
                entitem.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
                entitem.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
                entitem.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
                entitem.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
                entitem.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
                entitem.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
                entitem.set("eorg", Long.parseLong(data.get("crrc_easorg").toString()));
                entitem.set("eperiod", Long.parseLong(data.get("crrc_period").toString()));
                entitem.set("seq", data.get("crrc_seq"));
                if (data.get("crrc_ybjf") != null && data.get("crrc_jfamt") != null) {
                    double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
                    double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
                    if (ybjf == 0 && jfamt == 0) {
                        entitem.set("entrydc", "-1");
                    } else {
                        entitem.set("entrydc", "1");
                    }
                }
                if (data.get("crrc_ybdf") != null && data.get("crrc_dfamt") != null) {
                    double ybdf = Double.parseDouble(data.get("crrc_ybdf").toString());
                    double dfamt = Double.parseDouble(data.get("crrc_dfamt").toString());
                    if (ybdf == 0 && dfamt == 0) {
                        entitem.set("entrydc", "1");
                    } else {
                        entitem.set("entrydc", "-1");
                    }
                }
                // The row's assgrp is built from the saved combination in the same way as in the
                // update branch: id from saveFlexData, value from the assvals stored under that
                // id.
                QFilter qFilter = new QFilter("id", "=", assGrepId);
                DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
                DynamicObject newFlex = AccountRefUtils.createNewFlex();
                newFlex.set("id", assGrepId);
                newFlex.set("value", loadSingle.getString("assvals"));
                entitem.set("assgrp", newFlex);
                entitem.set("id", data.get("id"));
            }
            // Header fields are refreshed from the record on every sync. billno, period and
            // voucher type are not set here because the lookup already matched them.
            fullVa.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
            fullVa.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
            // creator, modifier and auditor are bos_user ids resolved through sign 5. A null or
            // empty id leaves the field null.
            fullVa.set("creator", getDynamicObject(data.get("creator"), 5));
            fullVa.set("modifier", getDynamicObject(data.get("modifier"), 5));
            fullVa.set("auditor", getDynamicObject(data.get("auditor"), 5));
            fullVa.set("modifytime", getDate(data.get("modifytime").toString()));
            fullVa.set("createtime", getDate(data.get("createtime").toString()));
            fullVa.set("description", data.get("crrc_description"));
            // The voucher is set back to status A with ispost "0" before the operations run, so a
            // voucher loaded from an earlier sync goes through save, submit and audit again.
            fullVa.set("billstatus", "A");
            fullVa.set("ispost", "0");
            fullVa.set("sourcetype", "0");
            fullVa.set("suppstatus", "0");
            fullVa.set("mainstatus", "0");
            fullVa.set("errorstatus", "0");
            fullVa.set("ischeck", "a");
            //账簿类型
            QFilter filterFi = new QFilter("name", "=", "主账簿");
            // Book type is the record named 主账簿. The org is loaded by the raw crrc_easorg id from
            // bos_org.
            DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
            fullVa.set("booktype", fiData);
            //会计主体
            DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
            fullVa.set("org", fiOrg);
            //来源系统
            QFilter filterquerySys = new QFilter("number", "=", "ai");
            DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
            fullVa.set("sourcesys", sourceSys);
            //来源单据类型
            QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
            DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
            fullVa.set("sourcebilltype", sourceType);
            //会计账簿
            QFilter filterQueryBook = new QFilter("number", "=", "01");
            // Source app, book and local currency are fixed lookups by number: "ai", "01" and
            // "CNY". When a record is missing, loadSingle yields null and the field is set to
            // null.
            DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
            fullVa.set("book", book);
            //本位币
            QFilter filterCur = new QFilter("number", "=", "CNY");
            DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
            fullVa.set("localcur", cur);
            // Sets the same collection back on the voucher, carrying the updated or appended row.
            fullVa.set("entries", entries);
            // The voucher is first written with a plain save. It then goes through the save,
            // submit and audit operations in that order. A failing operation is logged and thrown
            // with its first validation error, so the voucher is left unposted and no success is
            // reported.
            SaveServiceHelper.save(new DynamicObject[]{fullVa});
            OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{fullVa});
            if (!saveResult.isSuccess()) {
                String saveName = errorText(saveResult);
                log.warn("凭证保存结果" + saveName);
                throw new KDBizException(saveName);
            }
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{fullVa});
            if (!submitResult.isSuccess()) {
                String submitName = errorText(submitResult);
                log.warn("凭证提交结果" + submitName);
                throw new KDBizException(submitName);
            }
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{fullVa});
            if (!auditResult.isSuccess()) {
                String auditName = errorText(auditResult);
                log.warn("凭证审核结果" + auditName);
                throw new KDBizException(auditName);
            }

            // ispost becomes "1" only after audit succeeds, and this second plain save writes the
            // flag directly.
            fullVa.set("ispost", "1");
            SaveServiceHelper.save(new DynamicObject[]{fullVa});

            // The UPDATE response carries billno and crrc_seq, and the INSERT response below
            // carries the entry id. resultMap is passed back empty.
            return new Response("同步成功" + billno + "行号" + data.get("crrc_seq").toString(), SaveDataType.UPDATE, resultMap);
        }
        // No voucher matched, so a new one is built with a single row from this record. It goes
        // through the same save, submit and audit sequence.
        DynamicObject vaData = BusinessDataServiceHelper.newDynamicObject("gl_voucher");

        DynamicObjectCollection entries = vaData.getDynamicObjectCollection("entries");
        //获得核算维度返回id
        JSONObject json = JSONObject.parseObject(lastGrp.toString());
        // The combination is saved first. Its id and the assvals stored under that id feed the
        // row's assgrp further down.
        long assGrepId = saveFlexData(json);
        DynamicObject entitem = entries.addNew();
        // crrc_seq becomes the row's seq, and the record id becomes its primary key. A later
        // record with the same billno, period, type, org and id then updates this row instead of
        // adding one.
        entitem.set("seq", data.get("crrc_seq"));
        entitem.set("edescription", data.get("crrc_enteydesc"));
        entitem.set("account", getDynamicObject(data.get("crrc_account"), 1));
        entitem.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
        entitem.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
        entitem.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
        entitem.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
        entitem.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
        entitem.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
        entitem.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
        entitem.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
        entitem.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
        entitem.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
        entitem.set("eorg", Long.parseLong(data.get("crrc_easorg").toString()));
        entitem.set("eperiod", Long.parseLong(data.get("crrc_period").toString()));
        QFilter qFilter = new QFilter("id", "=", assGrepId);
        DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
        DynamicObject newFlex = AccountRefUtils.createNewFlex();
        newFlex.set("id", assGrepId);
        newFlex.set("value", loadSingle.getString("assvals"));
        entitem.set("assgrp", newFlex);
        entitem.set("id", data.get("id"));
        // Same direction rule as in the update branch: the credit check runs last and decides when
        // both amount pairs are present.
        if (data.get("crrc_ybjf") != null && data.get("crrc_jfamt") != null) {
            double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
            double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
            if (ybjf == 0 && jfamt == 0) {
                entitem.set("entrydc", "-1");
            } else {
                entitem.set("entrydc", "1");
            }
        }
        if (data.get("crrc_ybdf") != null && data.get("crrc_dfamt") != null) {
            double ybdf = Double.parseDouble(data.get("crrc_ybdf").toString());
            double dfamt = Double.parseDouble(data.get("crrc_dfamt").toString());
            if (ybdf == 0 && dfamt == 0) {
                entitem.set("entrydc", "1");
            } else {
                entitem.set("entrydc", "-1");
            }
        }
        vaData.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
        vaData.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
        vaData.set("creator", getDynamicObject(data.get("creator"), 5));
        vaData.set("modifier", getDynamicObject(data.get("modifier"), 5));
        vaData.set("auditor", getDynamicObject(data.get("auditor"), 5));
        vaData.set("modifytime", getDate(data.get("modifytime").toString()));
        vaData.set("createtime", getDate(data.get("createtime").toString()));
        // The insert path also sets billno, voucher type through sign 6 and period through sign 7,
        // which the update path takes from the matched voucher.
        vaData.set("billno", data.get("billno"));
        vaData.set("vouchertype", getDynamicObject(data.get("crrc_vouchertype"), 6));
        vaData.set("period", getDynamicObject(data.get("crrc_period"), 7));
        vaData.set("billstatus", "A");
        vaData.set("description", data.get("crrc_description"));
        vaData.set("ispost", "0");
        vaData.set("sourcetype", "0");
        vaData.set("suppstatus", "0");
        vaData.set("mainstatus", "0");
        vaData.set("errorstatus", "0");
        vaData.set("ischeck", "a");
        //账簿类型
        QFilter filterFi = new QFilter("name", "=", "主账簿");
        // The fixed lookups here match the update path, so both paths fill book type, org, source
        // app, source bill type, book and local currency the same way.
        DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
        vaData.set("booktype", fiData);
        //会计主体
        DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
        vaData.set("org", fiOrg);
        //来源系统
        QFilter filterquerySys = new QFilter("number", "=", "ai");
        DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
        vaData.set("sourcesys", sourceSys);
        //来源单据类型
        QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
        DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
        vaData.set("sourcebilltype", sourceType);
        //会计账簿
        QFilter filterQueryBook = new QFilter("number", "=", "01");
        DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
        vaData.set("book", book);
        //本位币
        QFilter filterCur = new QFilter("number", "=", "CNY");
        DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
        vaData.set("localcur", cur);
        vaData.set("entries", entries);
        SaveServiceHelper.save(new DynamicObject[]{vaData});
        // The order and the error handling follow the update branch. If audit fails, the voucher
        // has already been saved with ispost "0" by the plain save above.
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{vaData});
        if (!saveResult.isSuccess()) {
            String saveName = errorText(saveResult);
            log.warn("凭证保存结果" + saveName);
            throw new KDBizException(saveName);
        }
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{vaData});
        if (!submitResult.isSuccess()) {
            String submitName = errorText(submitResult);
            log.warn("凭证提交结果" + submitName);
            throw new KDBizException(submitName);
        }
        OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{vaData});
        if (!auditResult.isSuccess()) {
            String auditName = errorText(auditResult);
            log.warn("凭证审核结果" + auditName);
            throw new KDBizException(auditName);
        }
        String id = data.get("id").toString();
        vaData.set("ispost", "1");
        SaveServiceHelper.save(new DynamicObject[]{vaData});
        // INSERT reports the entry id. resultMap is still the empty map created in exec.
        return new Response("同步成功：分录ID" + id, SaveDataType.INSERT, resultMap);

    }


    /**
     * 字符串转日期
     */
    public Date getDate(String date) {
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, out of
        // shared state. Text not in "yyyy-MM-dd HH:mm:ss" form, such as a date with no time part,
        // prints the stack trace and returns null. The voucher field is then set to null instead
        // of the sync failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date time = null;
        try {
            time = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 根据sign获取基础资料编码
     */
    public static String getSignName(int sign) {

        // Each call builds a fresh map from sign code to entity name. The shown callers pass codes
        // 1 to 7. A code without an entry, such as 8, returns null.
        HashMap<Integer, String> map = new HashMap<>();
        map.put(1, "bd_accountview");
        map.put(2, "bd_currency");
        map.put(3, "bd_measureunits");
        map.put(4, "gl_cashflowitem");
        map.put(5, "bos_user");
        map.put(6, "gl_vouchertype");
        map.put(7, "bd_period");
        map.put(9, "bd_accountbookstype");
        return map.get(sign);
    }


    /**
     * Loads the whole record with the given primary key from the entity picked by sign. A null id
     * or an empty string returns null without any query, and callers store that null as an empty
     * reference.
     */
    public DynamicObject getDynamicObject(Object infoId, int sign) {
        if (infoId != null && !"".equals(infoId)) {
            String name = getSignName(sign);
            QFilter filterop = new QFilter("id", "=", infoId);
            return BusinessDataServiceHelper.loadSingle(name, new QFilter[]{filterop});
        }
        return null;
    }

    /**
     * 根据核算维度名称获取对应的取值编码
     */
    public String getNumber(String name, Map<String, Object> data) {
        // Returns "" for names outside the switch. For example, 项目信息档案 is in easMapping but has no
        // case, so its lookup would search for number "". A listed name whose data field is
        // missing makes toString throw NullPointerException.
        String value = "";
        switch (name) {
            case "客户":
                value = data.get("crrc_khnumber").toString();
                break;
            case "部门":
                value = data.get("crrc_bmnumber").toString();
                break;
            case "银行账户":
                value = data.get("crrc_yhzhnumber").toString();
                break;
            case "税率":
                value = data.get("crrc_slnumber").toString();
                break;
            case "业务类型":
                value = data.get("crrc_ywlxnumber").toString();
                break;
            case "福利费核算项目":
                value = data.get("crrc_flfnumber").toString();
                break;
            case "税费类型":
                value = data.get("crrc_sflxnumber").toString();
                break;
            case "参股公司":
                value = data.get("crrc_cggsnumber").toString();
                break;
            case "使用权资产类型":
                value = data.get("crrc_syqzclxnumber").toString();
                break;
            case "供应商":
                value = data.get("crrc_gysnumber").toString();
                break;
            case "EAS项目":
                value = data.get("crrc_xmnumber").toString();
                break;
            case "职员":
                value = data.get("crrc_ygnumber").toString();
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * 无核算维度数据时的同步方法
     */
    public Response SyncVoucher(Map<String, Object> data, Map<String, String> map) {
        // Same voucher lookup as exec, but no dimension work: updated rows keep their existing
        // assgrp, and rows created here get none. map is passed through to the Response unchanged.
        String billno = data.get("billno").toString();
        Long crrc_period = Long.parseLong(data.get("crrc_period").toString());
        Long crrc_vouchertype = Long.parseLong(data.get("crrc_vouchertype").toString());

        QFilter filterVa = new QFilter("billno", "=", billno);
        filterVa.and(new QFilter("period.id", "=", crrc_period));
        filterVa.and(new QFilter("vouchertype.id", "=", crrc_vouchertype));
        filterVa.and(new QFilter("org.id", "=", Long.parseLong(data.get("crrc_easorg").toString())));
        log.warn("filterVa" + filterVa);
        DynamicObject fullVa = BusinessDataServiceHelper.loadSingle("gl_voucher", new QFilter[]{filterVa});
        if (fullVa != null) {
            DynamicObjectCollection entries = fullVa.getDynamicObjectCollection("entries");
            boolean haveSeq = true;
            // Matching follows exec: the row with the record's id is updated, and any other row
            // triggers the query that checks whether that id is absent from the voucher.
            for (DynamicObject item : entries) {
                String entryId = item.getPkValue().toString();
                String dataId = data.get("id").toString();
                if (dataId.equals(entryId)) {
                    item.set("edescription", data.get("crrc_enteydesc"));
                    item.set("account", getDynamicObject(data.get("crrc_account"), 1));
                    item.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
                    item.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
                    item.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
                    item.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
                    item.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
                    item.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
                    item.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
                    item.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
                    item.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
                    item.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
                    item.set("eorg", Long.parseLong(data.get("crrc_easorg").toString()));
                    item.set("eperiod", Long.parseLong(data.get("crrc_period").toString()));
                    // Same direction rule as exec: the debit check first, then the credit check,
                    // whose value stays when both amount pairs are present.
                    if (data.get("crrc_ybjf") != null && data.get("crrc_jfamt") != null) {
                        double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
                        double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
                        if (ybjf == 0 && jfamt == 0) {
                            item.set("entrydc", "-1");
                        } else {
                            item.set("entrydc", "1");
                        }
                    }
                    if (data.get("crrc_ybdf") != null && data.get("crrc_dfamt") != null) {
                        double ybdf = Double.parseDouble(data.get("crrc_ybdf").toString());
                        double dfamt = Double.parseDouble(data.get("crrc_dfamt").toString());
                        if (ybdf == 0 && dfamt == 0) {
                            item.set("entrydc", "1");
                        } else {
                            item.set("entrydc", "-1");
                        }
                    }
                } else {
                    //分录行是否存在
                    long vouId = Long.parseLong(fullVa.getPkValue().toString());
                    QFilter qFilter = new QFilter("id", "=", vouId);
                    long vouEntryId = Long.parseLong(data.get("id").toString());
                    qFilter.and("entries.id", "=", vouEntryId);
                    DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_voucher", "id", qFilter.toArray());
                    if (loadSingle == null) {
                        haveSeq = false;
                    }
                }
            }
            if (!haveSeq) {
                // The row appended here fills the same amounts and references as in exec, but
                // leaves eorg, eperiod and assgrp unset.
                DynamicObject entitem = entries.addNew();
                entitem.set("edescription", data.get("crrc_enteydesc"));
                entitem.set("account", getDynamicObject(data.get("crrc_account"), 1));
                entitem.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
                entitem.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
                entitem.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
                entitem.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
                entitem.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
                entitem.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
                entitem.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
                entitem.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
                entitem.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
                entitem.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
                entitem.set("seq", data.get("crrc_seq"));
                if (data.get("crrc_ybjf") != null && data.get("crrc_jfamt") != null) {
                    double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
                    double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
                    if (ybjf == 0 && jfamt == 0) {
                        entitem.set("entrydc", "-1");
                    } else {
                        entitem.set("entrydc", "1");
                    }
                }
                if (data.get("crrc_ybdf") != null && data.get("crrc_dfamt") != null) {
                    double ybdf = Double.parseDouble(data.get("crrc_ybdf").toString());
                    double dfamt = Double.parseDouble(data.get("crrc_dfamt").toString());
                    if (ybdf == 0 && dfamt == 0) {
                        entitem.set("entrydc", "1");
                    } else {
                        entitem.set("entrydc", "-1");
                    }
                }
                entitem.set("id", data.get("id"));
            }
            // The header refresh and the fixed lookups match exec's update path. Only the order of
            // setting ispost and billstatus differs, and that does not change the stored values.
            fullVa.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
            fullVa.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
            fullVa.set("creator", getDynamicObject(data.get("creator"), 5));
            fullVa.set("modifier", getDynamicObject(data.get("modifier"), 5));
            fullVa.set("auditor", getDynamicObject(data.get("auditor"), 5));
            fullVa.set("modifytime", getDate(data.get("modifytime").toString()));
            fullVa.set("createtime", getDate(data.get("createtime").toString()));
            fullVa.set("description", data.get("crrc_description"));
            fullVa.set("ispost", "0");
            fullVa.set("billstatus", "A");
            fullVa.set("sourcetype", "0");
            fullVa.set("suppstatus", "0");
            fullVa.set("mainstatus", "0");
            fullVa.set("errorstatus", "0");
            fullVa.set("ischeck", "a");

            //账簿类型
            QFilter filterFi = new QFilter("name", "=", "主账簿");
            DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
            fullVa.set("booktype", fiData);
            //会计主体
            DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
            fullVa.set("org", fiOrg);
            //来源系统
            QFilter filterquerySys = new QFilter("number", "=", "ai");
            DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
            fullVa.set("sourcesys", sourceSys);
            //来源单据类型
            QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
            DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
            fullVa.set("sourcebilltype", sourceType);
            //会计账簿
            QFilter filterQueryBook = new QFilter("number", "=", "01");
            DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
            fullVa.set("book", book);
            //本位币
            QFilter filterCur = new QFilter("number", "=", "CNY");
            DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
            fullVa.set("localcur", cur);
            fullVa.set("entries", entries);
            // Same sequence as exec: a plain save, then the save, submit and audit operations, a
            // failure logged and thrown, and finally ispost "1" with another plain save.
            SaveServiceHelper.save(new DynamicObject[]{fullVa});
            OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{fullVa});
            if (!saveResult.isSuccess()) {
                String saveName = errorText(saveResult);
                log.warn("凭证保存结果" + saveName);
                throw new KDBizException(saveName);
            }
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{fullVa});
            if (!submitResult.isSuccess()) {
                String submitName = errorText(submitResult);
                log.warn("凭证提交结果" + submitName);
                throw new KDBizException(submitName);
            }
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{fullVa});
            if (!auditResult.isSuccess()) {
                String auditName = errorText(auditResult);
                log.warn("凭证审核结果" + auditName);
                throw new KDBizException(auditName);
            }
            fullVa.set("ispost", "1");
            SaveServiceHelper.save(new DynamicObject[]{fullVa});
            // When called from exec, map is the empty resultMap, so the response carries no extra
            // data.
            return new Response("同步成功" + billno + "行号" + data.get("crrc_seq").toString(), SaveDataType.UPDATE, map);
        }
        // Builds a new voucher with one row that has no assgrp. eorg and eperiod are not set on
        // this row either.
        DynamicObject vaData = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
        DynamicObjectCollection entries = vaData.getDynamicObjectCollection("entries");
        DynamicObject entitem = entries.addNew();
        entitem.set("edescription", data.get("crrc_enteydesc"));
        entitem.set("account", getDynamicObject(data.get("crrc_account"), 1));
        entitem.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
        entitem.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
        entitem.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
        entitem.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
        entitem.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
        entitem.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
        entitem.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
        entitem.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
        entitem.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
        entitem.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
        // The record id becomes the row's primary key, which later syncs of the same record match
        // against.
        entitem.set("id", data.get("id"));
        entitem.set("seq", data.get("crrc_seq"));

        if (data.get("crrc_ybjf") != null && data.get("crrc_jfamt") != null) {
            double ybjf = Double.parseDouble(data.get("crrc_ybjf").toString());
            double jfamt = Double.parseDouble(data.get("crrc_jfamt").toString());
            if (ybjf == 0 && jfamt == 0) {
                entitem.set("entrydc", "-1");
            } else {
                entitem.set("entrydc", "1");
            }
        }
        if (data.get("crrc_ybdf") != null && data.get("crrc_dfamt") != null) {
            double ybdf = Double.parseDouble(data.get("crrc_ybdf").toString());
            double dfamt = Double.parseDouble(data.get("crrc_dfamt").toString());
            if (ybdf == 0 && dfamt == 0) {
                entitem.set("entrydc", "1");
            } else {
                entitem.set("entrydc", "-1");
            }
        }
        vaData.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
        vaData.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
        vaData.set("creator", getDynamicObject(data.get("creator"), 5));
        vaData.set("modifier", getDynamicObject(data.get("modifier"), 5));
        vaData.set("auditor", getDynamicObject(data.get("auditor"), 5));
        vaData.set("modifytime", getDate(data.get("modifytime").toString()));
        vaData.set("createtime", getDate(data.get("createtime").toString()));
        vaData.set("billno", data.get("billno"));
        // Voucher type and period are loaded by id through signs 6 and 7. An empty id leaves the
        // field null.
        vaData.set("vouchertype", getDynamicObject(data.get("crrc_vouchertype"), 6));
        vaData.set("period", getDynamicObject(data.get("crrc_period"), 7));
        vaData.set("billstatus", "A");
        vaData.set("description", data.get("crrc_description"));
        vaData.set("ispost", "0");
        vaData.set("sourcetype", "0");
        vaData.set("suppstatus", "0");
        vaData.set("mainstatus", "0");
        vaData.set("errorstatus", "0");
        vaData.set("ischeck", "a");
        //账簿类型
        QFilter filterFi = new QFilter("name", "=", "主账簿");
        DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
        vaData.set("booktype", fiData);
        //会计主体
        DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
        vaData.set("org", fiOrg);
        //来源系统
        QFilter filterquerySys = new QFilter("number", "=", "ai");
        DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
        vaData.set("sourcesys", sourceSys);
        //来源单据类型
        QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
        DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
        vaData.set("sourcebilltype", sourceType);
        //会计账簿
        QFilter filterQueryBook = new QFilter("number", "=", "01");
        DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
        vaData.set("book", book);
        //本位币
        QFilter filterCur = new QFilter("number", "=", "CNY");
        DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
        vaData.set("localcur", cur);
        vaData.set("entries", entries);
        // Follows the sequence described in exec: plain save, then the save, submit and audit
        // operations, then ispost "1" with a final plain save.
        SaveServiceHelper.save(new DynamicObject[]{vaData});
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{vaData});
        if (!saveResult.isSuccess()) {
            String saveName = errorText(saveResult);
            log.warn("凭证保存结果" + saveName);
            throw new KDBizException(saveName);
        }
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{vaData});
        if (!submitResult.isSuccess()) {
            String submitName = errorText(submitResult);
            log.warn("凭证提交结果" + submitName);
            throw new KDBizException(submitName);
        }
        OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{vaData});
        if (!auditResult.isSuccess()) {
            String auditName = errorText(auditResult);
            log.warn("凭证审核结果" + auditName);
            throw new KDBizException(auditName);
        }
        String id = data.get("id").toString();
        vaData.set("ispost", "1");
        SaveServiceHelper.save(new DynamicObject[]{vaData});
        return new Response("同步成功：分录ID" + id, SaveDataType.INSERT, map);
    }

    /**
     * 操作失败的原因：第一条校验错误，没有校验错误时（如插件或操作异常）取操作结果的消息
     */
    static String errorText(OperationResult result) {
        // Callers log this text and use it as the KDBizException message, so only the first
        // validation error reaches the connector. Any further errors appear nowhere.
        if (result.getValidateResult().getValidateErrors().isEmpty()) {
            return result.getMessage();
        }
        return result.getValidateResult().getValidateErrors().get(0).getAllErrorInfo().toString();
    }

    /**
     * 保存核算维度组合并返回其id，无数据时返回0
     */
    private long saveFlexData(JSONObject json) {
        // A null or empty object returns 0 without calling FlexService. Callers then look up
        // gl_assist by that id.
        if (json == null || json.isEmpty()) {
            return 0;
        }

        // FlexService stores the combination against the entity type built below and returns its
        // id as a long. exec then reads gl_assist by that id to get the stored assvals text.
        return FlexService.saveFlexData(getMainEntityType(), buildFlexEntireData(json));
    }

    /**
     * 由核算维度Json构造弹性域数据
     */
    private FlexEntireData buildFlexEntireData(JSONObject json) {
        FlexEntireData flexEntireData = new FlexEntireData();

        // Each JSON entry becomes one FlexData. The key is resolved to a FlexProperty by name, and
        // the value is passed on as fastjson parsed it. The db type is STRING when the property's
        // value type is "3" and LONG otherwise. Example: {"fa":101} with a property whose value
        // type is not "3" gives one LONG entry holding 101.
        flexEntireData.setFlexDatas(json.entrySet().stream().map(e -> {
            FlexProperty flexProperty = FlexEntityMetaUtils.getFlexProperty(e.getKey());
            FlexEntireData.FlexData flexData = flexEntireData.new FlexData(flexProperty, e.getValue());
            FlexEntireData.FlexFieldDataType flexFieldDataType = "3".equals(flexProperty.getValueType()) ? FlexEntireData.FlexFieldDataType.STRING : FlexEntireData.FlexFieldDataType.LONG;
            flexData.setDbType(flexFieldDataType);
            return flexData;
        }).collect(Collectors.toList()));

        return flexEntireData;
    }

    /**
     * 核算维度组合表的实体类型
     */
    private MainEntityType getMainEntityType() {
        // A new, bare entity type on each call, carrying only the table alias t_gl_assist and the
        // route key gl. saveFlexData passes it to FlexService to address the combination table.
        MainEntityType mainEntityType = new MainEntityType();
        mainEntityType.setAlias("t_gl_assist");
        mainEntityType.setDBRouteKey("gl");
        return mainEntityType;
    }
}
