/*
 * Turns one general-ledger voucher line from an EAS-side record into a gl_voucher entry when the
 * commit operation finishes. The record's crrc_assgrp dimensions are resolved to platform ids
 * through bd_asstacttype, the static mapping tables and getNumber. The results become a
 * flexfield-to-id JSON text, which saveFlexData stores as a gl_assist flex record for the entry's
 * assgrp. The voucher is found by bill number, period, voucher type and org. It is then updated,
 * extended or created, run through save, submit and audit, and saved again under crrc_easorg. When
 * crrc_assgrp is null, SyncVoucher does the same voucher write without dimensions.
 */
package com.torvilix.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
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

/**
 * An operation service plug-in whose only active hook is afterExecuteOperationTransaction. It does
 * work there only when the operation key is commit.
 */
public class SyncVoucherViewFromEasTest extends AbstractOperationServicePlugIn {
    /**
     * Shared logger. The voucher match filter and failed operation messages are written at warn
     * level.
     */
    private static Log log = LogFactory.getLog(SyncVoucherViewFromEasTest.class);

    /**
     * Maps a dimension name, as it appears before the colon in crrc_assgrp, to the entity searched
     * by number for that dimension's value. A name missing here is reported as an absent
     * dimension, even when bd_asstacttype has it.
     */
    static Map<String, String> easMapping = new HashMap<>();

    /**
     * Group number used to narrow bos_assistantdata_detail lookups to one assistant-data group.
     * Only names mapped to bos_assistantdata_detail have an entry here.
     */
    static Map<String, String> groupMapping = new HashMap<>();

    static {
        easMapping.put("客户", "crrc_eascustomermapping");
        easMapping.put("部门", "jrx_deptcorrespondence");
        // Several names share bos_assistantdata_detail and are told apart only by their
        // groupMapping number, so each pair of puts must stay together.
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
        // Names without a groupMapping entry (客户, 部门, 供应商, 职员, 项目信息档案) are resolved through a
        // mapping entity's crrc_source reference instead of assistant data.
        easMapping.put("供应商", "crrc_eassupplier2mapping");
        easMapping.put("EAS项目", "bos_assistantdata_detail");
        groupMapping.put("EAS项目", "eas");
        easMapping.put("职员", "crrc_easpersonmapping");
        // 项目信息档案 has no case in getNumber, so if it appeared in crrc_assgrp the loop would search
        // with an empty number. A 项目 dimension resolves it after the loop instead.
        easMapping.put("项目信息档案", "jrx_correspondence");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Keeps the base class behavior before the sync work.
        super.afterExecuteOperationTransaction(e);
        String key = e.getOperationKey();
        // Any other operation key leaves the method after the superclass call.
        if ("commit".equals(key)) {
            // The record to sync is built as a map keyed by crrc_ field names, and every later
            // step reads it by those keys. Renaming a key means renaming it in getNumber and in
            // all voucher writers too.
            Map<String, Object> data = new HashMap<>();
            data.put("id", "8448406156213690936");
            data.put("billno", "0936");
            data.put("billstatus", "A");
            data.put("creator", "2020435464833519616");
            data.put("modifier", "2020435464833519616");
            data.put("auditor", "2020435464833519616");
            data.put("modifytime", "2024-12-20 14:32:27.337");
            data.put("createtime", "2024-12-20 14:27:37.258");
            data.put("crrc_vouchertype", "1323036438454863872");
            // crrc_period is an Integer while the other ids are strings. Every reader calls
            // toString before Long.parseLong, so both forms parse.
            data.put("crrc_period", 120230040);
            data.put("crrc_bizdate", "2023-04-30 00:00:00");
            data.put("crrc_bookeddate", "2023-04-30 00:00:00");
            data.put("crrc_seq", "67");
            data.put("crrc_ybjf", "0");
            data.put("crrc_ybdf", "5000");
            data.put("crrc_exchangerate", "1.0000000000");
            data.put("crrc_jfamt", "0");
            data.put("crrc_dfamt", "5000");
            data.put("crrc_enteydesc", "结转0155XXGS-01-14-2023-011生产成本");
            data.put("crrc_account", "1711712682207398912");
            data.put("crrc_entrydc", "0");
            data.put("crrc_currency", "1");
            data.put("crrc_unit", "0");
            data.put("crrc_qty", "0");
            data.put("crrc_maincfitem", null);
            // Dimensions are given as name:value pairs separated by semicolons. The name picks the
            // dimension, while the value used for lookup comes from the matching crrc_*number
            // field through getNumber. The text after the colon only appears in error messages.
            data.put("crrc_assgrp", "项目:nxJLC01; 部门:基础设施事业部");
            data.put("crrc_easid", "bBFCsRW1TfWfEveV6LkQGiZS4B4=");
            data.put("crrc_easentryid", "Y7vxmC2OStGm6ijOPj1U8nGqmvQ=");
            data.put("crrc_yhzhnumber", null);
            data.put("crrc_bmnumber", "0155027");
            data.put("crrc_khnumber", null);
            data.put("crrc_gysnumber", null);
            data.put("crrc_ygnumber", null);
            data.put("crrc_ywlxnumber", null);
            data.put("crrc_slnumber", null);
            data.put("crrc_flfnumber", null);
            data.put("crrc_sflxnumber", null);
            data.put("crrc_cggsnumber", null);
            data.put("crrc_xmnumber", "123456");
            data.put("crrc_paccount", "0");
            data.put("crrc_expiredate", "2023-04-30 00:00:00");
            data.put("crrc_easorg", "1635585462867376128");
            data.put("$action", "FAILED");

            // Passed through unchanged to the Response that SyncVoucher builds. Nothing in the
            // shown code puts entries into it.
            Map<String, String> map = new HashMap<>();

            // Without a dimension group, the voucher is written by SyncVoucher, which never
            // touches assgrp, and this method returns without building flex data.
            Object assgrps = data.get("crrc_assgrp");
            if (assgrps == null) {
                SyncVoucher(data, map);
                return;
            }
            String crrc_assgrp = assgrps.toString();
            // Collects a JSON object text of flexfield name to resolved id, such as
            // {"f1":101,"f2":202}. Once the group is complete, fastjson parses this text for
            // saveFlexData.
            StringBuilder lastGrp = new StringBuilder("{");
            // For 项目:nxJLC01; 部门:基础设施事业部 the split gives two items. The second item has a leading
            // space, which the trim below removes before splitting on the colon.
            String[] assgrpArr = crrc_assgrp.split(";");
            // Problems from every dimension are gathered here and thrown together after the loop.
            // One bad dimension therefore stops the sync before any flex record or voucher is
            // written.
            StringBuilder errorMessage = new StringBuilder();
            boolean haveDept = false;
            boolean havePro = false;
            // Holds the value text of the latest item that passed the type lookup. The 项目信息档案
            // error messages after the loop reuse it.
            String archivesStr = "";
            Map<String, Object> proDataMap = new HashMap<>();
            for (int i = 0; i < assgrpArr.length; i++) {
                String grpMap = assgrpArr[i];
                // Each item needs a colon. Without one, grpItem has a single element and the
                // grpItem[1] read below throws ArrayIndexOutOfBoundsException.
                String[] grpItem = grpMap.trim().split(":");
                if ("部门".equals(grpItem[0])) {
                    haveDept = true;
                }
                // 项目 is renamed to EAS项目 before any lookup, so the type, mapping, number and group
                // all use the EAS项目 entries. havePro then adds the 项目信息档案 dimension after the
                // loop.
                if ("项目".equals(grpItem[0])) {
                    grpItem[0] = "EAS项目";
                    havePro = true;
                }
                // Finds the dimension type by exact name among enabled records. Its flexfield
                // value becomes the JSON key for this item.
                QFilter filter = new QFilter("name", "=", grpItem[0].trim());
                filter.and(new QFilter("enable", "=", "1"));
                DynamicObject[] perproty = BusinessDataServiceHelper.load("bd_asstacttype", "id,flexfield", new QFilter[]{filter});
                // fildData, number and groupNo are all keyed by the trimmed, possibly renamed
                // name, so they stay consistent with each other.
                String fildData = easMapping.get(grpItem[0].trim());
                // getNumber calls toString on the field for this name. Any dimension listed in
                // crrc_assgrp therefore needs its crrc_*number field to be non-null.
                String number = getNumber(grpItem[0].trim(), data);
                String groupNo = groupMapping.get(grpItem[0].trim());
                // A missing type record and a missing easMapping entry produce the same message.
                // Nothing is appended to lastGrp for that item.
                if (perproty == null || perproty.length <= 0 || fildData == null) {
                    errorMessage.append("核算维度中，不存在名称为【").append(grpItem[0]).append("】的核算维度信息，请先维护核算维度！");
                } else {
                    // Writes the "flexfield": key part now. The value is appended only if the
                    // lookup below succeeds.
                    lastGrp.append("\"");
                    lastGrp.append(perproty[0].getString("flexfield"));
                    lastGrp.append("\":");

                    String valueSourceItem = "";
                    // valueGrp is used only in error messages. The lookups use number from
                    // getNumber.
                    String valueGrp = grpItem[1].replace(";", "").trim();
                    archivesStr = grpItem[1].replace(";", "").trim();
                    if (fildData != null && !fildData.isEmpty()) {

                        valueSourceItem = fildData;
                        // Assistant data is matched by number inside the group from groupMapping.
                        // For example, EAS项目 searches number 123456 in group eas, and the found
                        // row's own primary key becomes the value.
                        if ("bos_assistantdata_detail".equals(valueSourceItem)) {
                            QFilter filterValue = new QFilter("number", "=", number);
                            filterValue.and(new QFilter("group.number", "=", groupNo));
                            DynamicObject valueData = BusinessDataServiceHelper.loadSingle(valueSourceItem, "id", new QFilter[]{filterValue});
                            if (valueData == null) {
                                errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】的数据中，没有配置EAS数据为【").append(valueGrp).append("】的对应协同数据，请先维护！");
                            } else {
                                lastGrp.append(valueData.getPkValue());
                            }
                        } else {
                            // For the other mapped entities, the first row found by number must
                            // carry a crrc_source reference. The referenced record's primary key
                            // becomes the value, not the mapping row's own key.
                            QFilter filterValue = new QFilter("number", "=", number);
                            DynamicObject[] valueData = BusinessDataServiceHelper.load(valueSourceItem, "id,crrc_source", new QFilter[]{filterValue});
                            if (valueData == null || valueData.length <= 0) {
                                errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】中，不存在编码或名称为【").append(valueGrp).append("】的数据，请先维护对应基础资料！");
                            } else {
                                // With the sample record, 部门 searches jrx_deptcorrespondence for
                                // number 0155027 taken from crrc_bmnumber.
                                DynamicObject crrc_source = valueData[0].getDynamicObject("crrc_source");
                                if ("jrx_deptcorrespondence".equals(valueSourceItem)) {
                                    proDataMap.put("mateData", crrc_source);
                                }
                                // A mapping row without crrc_source is reported as having no
                                // matching data, even though the row itself exists.
                                if (crrc_source == null) {
                                    errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】的数据中，没有配置EAS数据为【").append(valueGrp).append("】的对应协同数据，请先维护！");
                                } else {
                                    lastGrp.append(crrc_source.getPkValue());
                                }
                            }
                        }
                    } else {
                        QFilter filterData = new QFilter("name", "=", grpItem[0]);
                        DynamicObject[] hswdData = BusinessDataServiceHelper.load("bd_asstacttype", "valuesource", new QFilter[]{filterData});
                        DynamicObject valueSource = hswdData[0].getDynamicObject("valuesource");
                        valueSourceItem = valueSource.getString("number");
                        QFilter filterValue = new QFilter("number", "=", number);
                        DynamicObject[] valueData = BusinessDataServiceHelper.load(valueSourceItem, "id", new QFilter[]{filterValue});
                        if (valueData == null || valueData.length <= 0) {
                            errorMessage.append("核算维度【").append(grpItem[0]).append("】的取值基础资料【").append(valueSourceItem).append("】中，不存在编码或名称为【").append(valueGrp).append("】的数据，请先维护对应基础资料！");
                        } else {
                            lastGrp.append(valueData[0].getPkValue());
                        }


                    }
                    // Items are separated by commas while i is below the last index of assgrpArr.
                    if (i < assgrpArr.length - 1) {
                        lastGrp.append(",");
                    }

                }
            }
            // A 项目 dimension adds a second key for the 项目信息档案 dimension type. Its value comes from
            // jrx_correspondence, matched by crrc_xmnumber and followed through crrc_source.
            if (havePro) {
                QFilter filter = new QFilter("name", "=", "项目信息档案");
                filter.and(new QFilter("enable", "=", "1"));
                DynamicObject[] perproty = BusinessDataServiceHelper.load("bd_asstacttype", "id,flexfield", new QFilter[]{filter});
                if (perproty != null && perproty.length > 0) {
                    // The leading comma joins this key to the pairs written by the loop. The
                    // closing brace is added after this block.
                    lastGrp.append(",");
                    lastGrp.append("\"");
                    lastGrp.append(perproty[0].getString("flexfield"));
                    lastGrp.append("\":");

                    // crrc_xmnumber must be non-null here. With the sample record this searches
                    // number 123456.
                    QFilter filterValue = new QFilter("number", "=", data.get("crrc_xmnumber").toString());
                    DynamicObject[] valueData = BusinessDataServiceHelper.load("jrx_correspondence", "id,crrc_source", new QFilter[]{filterValue});
                    if (valueData == null || valueData.length <= 0) {
                        errorMessage.append("核算维度【").append("项目信息档案").append("】的取值基础资料【").append("jrx_correspondence").append("】中，不存在编码或名称为【").append(archivesStr).append("】的数据，请先维护对应基础资料！");
                    } else {
                        DynamicObject crrc_source = valueData[0].getDynamicObject("crrc_source");
                        if (crrc_source == null) {
                            errorMessage.append("核算维度【").append("项目信息档案").append("】的取值基础资料【").append("jrx_correspondence").append("】的数据中，没有配置EAS数据为【").append(archivesStr).append("】的对应协同数据，请先维护！");
                        } else {
                            lastGrp.append(crrc_source.getPkValue());
                        }
                    }
                } else {
                    // Without an enabled 项目信息档案 type, the sync fails with this message even when
                    // every loop item resolved.
                    errorMessage.append("不存在名称为【项目信息档案】的核算维度，请确认！");
                }
            }
            lastGrp.append("}");
            String message = errorMessage.toString();
            // Any collected text aborts the sync with one KDBizException prefixed 同步失败：.
            // StringBuilder.toString never returns null, so only emptiness decides.
            if (message != null && !message.isEmpty()) {
                throw new KDBizException("同步失败：" + message);
            }

            // An existing voucher is identified by bill number, period id, voucher type id and org
            // id. Every write ends by switching org to crrc_easorg, so a voucher written earlier
            // by this code matches again on the next sync of the same bill.
            String billno = data.get("billno").toString();
            Long crrc_period = Long.parseLong(data.get("crrc_period").toString());
            Long crrc_vouchertype = Long.parseLong(data.get("crrc_vouchertype").toString());
            QFilter filterVa = new QFilter("billno", "=", billno);
            filterVa.and(new QFilter("period.id", "=", crrc_period));
            filterVa.and(new QFilter("vouchertype.id", "=", crrc_vouchertype));
            filterVa.and(new QFilter("org.id", "=", Long.parseLong(data.get("crrc_easorg").toString())));
            log.warn("filterVa" + filterVa);
            // Loads the whole gl_voucher, entries included, so that lines can be edited and the
            // object saved back.
            DynamicObject fullVa = BusinessDataServiceHelper.loadSingle("gl_voucher", new QFilter[]{filterVa});
            if (fullVa != null) {
                // 此处非新增业务
                DynamicObjectCollection entries = fullVa.getDynamicObjectCollection("entries");
                // For each entry whose id differs from data.id, a query checks whether this
                // voucher has any entry with data.id. If none is found, haveSeq turns false and
                // one row is appended after the loop. With an empty entries collection the loop
                // body never runs and no row is added.
                boolean haveSeq = true;
                for (DynamicObject item : entries) {
                    // 凭证分录id相同 更新原凭证分录
                    String entryId = item.getPkValue().toString();
                    String dataId = data.get("id").toString();
                    // Ids are compared as text, so data.id must equal the entry key's decimal form
                    // exactly.
                    if (dataId.equals(entryId)) {
                        // The entry's current assgrp text is checked against gl_assist assvals.
                        // Whatever the outcome, a new flex record is saved from lastGrp for this
                        // entry.
                        String assgrp = item.getString("assgrp");
                        DynamicObject fullAss = BusinessDataServiceHelper.loadSingle(
                                "gl_assist", new QFilter[]{new QFilter("assvals", "=", assgrp)});
                        if (fullAss != null) {
                            JSONObject json = JSONObject.parseObject(lastGrp.toString());
                            long assGrepId = saveFlexData(json);
                            // Here assgrp receives the bare flex id. The other two branches wrap
                            // the id and its stored assvals in a flex object from
                            // AccountRefUtils.createNewFlex.
                            item.set("assgrp", assGrepId);
                        } else {
                            DynamicObject newass = BusinessDataServiceHelper.loadSingle(
                                    "gl_assist", "id,number,name,assvals", new QFilter[]{new QFilter("assvals", "=", lastGrp.toString())});
                            if (newass != null) {
                                JSONObject json = JSONObject.parseObject(lastGrp.toString());
                                long assGrepId = saveFlexData(json);
                                // Reloads the gl_assist row just saved to copy its assvals text
                                // into the flex object's value.
                                QFilter qFilter = new QFilter("id", "=", assGrepId);
                                DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
                                DynamicObject newFlex = AccountRefUtils.createNewFlex();
                                newFlex.set("id", assGrepId);
                                newFlex.set("value", loadSingle.getString("assvals"));
                                item.set("assgrp", newFlex);
                            } else {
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
                        // Copies the line fields. Id fields go through getDynamicObject by sign: 1
                        // account, 2 currency, 3 unit, 4 cash-flow item. A null or empty id gives
                        // null.
                        item.set("edescription", data.get("crrc_enteydesc"));
                        item.set("account", getDynamicObject(data.get("crrc_account"), 1));
                        item.set("currency", getDynamicObject(data.get("crrc_currency"), 2));
                        item.set("measureunit", getDynamicObject(data.get("crrc_unit"), 3));
                        // BigDecimal parses each amount text, so every amount field must be
                        // non-null and numeric, for example 5000 or 1.0000000000.
                        item.set("quantity", new BigDecimal(data.get("crrc_qty").toString()));
                        item.set("maincfitem", getDynamicObject(data.get("crrc_maincfitem"), 4));
                        item.set("debitori", new BigDecimal(data.get("crrc_ybjf").toString()));
                        item.set("creditori", new BigDecimal(data.get("crrc_ybdf").toString()));
                        item.set("localrate", new BigDecimal(data.get("crrc_exchangerate").toString()));
                        item.set("debitlocal", new BigDecimal(data.get("crrc_jfamt").toString()));
                        item.set("creditlocal", new BigDecimal(data.get("crrc_dfamt").toString()));
                        // Only the date part is kept, because getDate parses with the pattern
                        // yyyy-MM-dd.
                        item.set("expiredate", getDate(data.get("crrc_expiredate").toString()));
                        item.set("eorg", Long.parseLong(data.get("crrc_easorg").toString()));
                        item.set("eperiod", Long.parseLong(data.get("crrc_period").toString()));
                        // Direction is set twice: first by the debit test, then by the credit
                        // test, whose result stands when both credit fields are present. With the
                        // sample, debit 0/0 gives -1 and credit 5000/5000 gives -1. A line with
                        // debit 100 and credit 0/0 gets 1 and then 1.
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
                        //判断当前同步的分录id是否在凭证中存在
                        long vouId = Long.parseLong(fullVa.getPkValue().toString());
                        QFilter qFilter = new QFilter("id", "=", vouId);
                        long vouEntryId = Long.parseLong(data.get("id").toString());
                        qFilter.and("entries.id", "=", vouEntryId);
                        DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_voucher", "id", qFilter.toArray());
                        if (loadSingle == null) {
                            //分录在凭证中不存在 新增对应的分录行
                            haveSeq = false;
                        }
                    }
                }
                if (!haveSeq) {
                    // The new row gets a fresh flex record built from the same lastGrp text as the
                    // update branch.
                    JSONObject json = JSONObject.parseObject(lastGrp.toString());
                    long assGrepId = saveFlexData(json);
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
                    // seq comes straight from crrc_seq; the new row takes data.id, as on the create path.
                    entitem.set("seq", data.get("crrc_seq"));
                    entitem.set("id", data.get("id"));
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

                    // The stored assvals of the saved gl_assist row become the flex value, as in
                    // the update branch.
                    QFilter qFilter = new QFilter("id", "=", assGrepId);
                    DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
                    DynamicObject newFlex = AccountRefUtils.createNewFlex();
                    newFlex.set("id", assGrepId);
                    newFlex.set("value", loadSingle.getString("assvals"));
                    entitem.set("assgrp", newFlex);
                }

                // Header fields are rewritten from data on every sync. creator, modifier and
                // auditor load bos_user by id (sign 5), and the time fields keep only the date.
                fullVa.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
                fullVa.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
                fullVa.set("creator", getDynamicObject(data.get("creator"), 5));
                fullVa.set("modifier", getDynamicObject(data.get("modifier"), 5));
                fullVa.set("auditor", getDynamicObject(data.get("auditor"), 5));
                fullVa.set("modifytime", getDate(data.get("modifytime").toString()));
                fullVa.set("createtime", getDate(data.get("createtime").toString()));
                // crrc_description is not among the keys put into data above, so HashMap.get
                // returns null here.
                fullVa.set("description", data.get("crrc_description"));
                // ispost starts from crrc_paccount and is set to 1 just before the final save on
                // this path.
                fullVa.set("ispost", data.get("crrc_paccount"));
                fullVa.set("billstatus", "A");
                fullVa.set("sourcetype", "0");
                fullVa.set("suppstatus", "0");
                fullVa.set("mainstatus", "0");
                fullVa.set("errorstatus", "0");
                fullVa.set("ischeck", "a");
                // Booktype, source system, source bill type, book and local currency are looked up
                // by fixed name or number on every run. A lookup that finds nothing leaves that
                // header field null.
                QFilter filterFi = new QFilter("name", "=", "主账簿");
                DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
                fullVa.set("booktype", fiData);
                // The operations below run with org set to the record with id 100000. The EAS org
                // replaces it only after audit succeeds.
                DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(100000, "bos_org");
                fullVa.set("org", fiOrg);
                QFilter filterquerySys = new QFilter("number", "=", "ai");
                DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
                fullVa.set("sourcesys", sourceSys);
                QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
                DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
                fullVa.set("sourcebilltype", sourceType);
                QFilter filterQueryBook = new QFilter("number", "=", "02");
                DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
                fullVa.set("book", book);
                QFilter filterCur = new QFilter("number", "=", "CNY");
                DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
                fullVa.set("localcur", cur);
                fullVa.set("entries", entries);
                // The voucher is first persisted with SaveServiceHelper, then passed through the
                // save, submit and audit operations in that order. A failed step is logged and
                // thrown before the next step and before the org switch.
                SaveServiceHelper.save(new DynamicObject[]{fullVa});
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{fullVa});
                if (!saveResult.isSuccess()) {
                    // Only the first validation error is reported, or the result's message when
                    // the operation failed without validate errors.
                    String saveName = SyncVoucherViewFromEas.errorText(saveResult);
                    log.warn("凭证保存结果" + saveName);
                    throw new KDBizException(saveName);
                }
                OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{fullVa});
                if (!submitResult.isSuccess()) {
                    String submitName = SyncVoucherViewFromEas.errorText(submitResult);
                    log.warn("凭证提交结果" + submitName);
                    throw new KDBizException(submitName);
                }
                OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{fullVa});
                if (!auditResult.isSuccess()) {
                    String auditName = SyncVoucherViewFromEas.errorText(auditResult);
                    log.warn("凭证审核结果" + auditName);
                    throw new KDBizException(auditName);
                }
                // After a successful audit, ispost is forced to 1, org becomes crrc_easorg, and
                // the voucher is saved again with SaveServiceHelper rather than through an
                // operation.
                fullVa.set("ispost", "1");
                DynamicObject easOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
                fullVa.set("org", easOrg);
                SaveServiceHelper.save(new DynamicObject[]{fullVa});
                // Returning here means the create path below runs only when no voucher matched the
                // filter.
                return;
            }
            // Creates a voucher with a single entry whose id is data.id and whose seq is crrc_seq.
            // vouchertype and period (signs 6 and 7) are set only on this path, because an updated
            // voucher already matched them.
            DynamicObject vaData = BusinessDataServiceHelper.newDynamicObject("gl_voucher");
            DynamicObjectCollection entries = vaData.getDynamicObjectCollection("entries");
            JSONObject json = JSONObject.parseObject(lastGrp.toString());
            // The flex record is saved before the entry is filled. Its id and stored assvals
            // become the entry's assgrp.
            long assGrepId = saveFlexData(json);
            DynamicObject entitem = entries.addNew();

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

            // Same two-step direction rule as on the update path: the credit test decides whenever
            // both credit fields are present.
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

            QFilter qFilter = new QFilter("id", "=", assGrepId);
            DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_assist", "id,assvals", qFilter.toArray());
            DynamicObject newFlex = AccountRefUtils.createNewFlex();
            newFlex.set("id", assGrepId);
            newFlex.set("value", loadSingle.getString("assvals"));
            entitem.set("assgrp", newFlex);
            // Giving the entry data.id lets a later sync find this line by id and update it
            // instead of appending a new one.
            entitem.set("id", data.get("id"));
            vaData.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
            vaData.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
            vaData.set("creator", getDynamicObject(data.get("creator"), 5));
            vaData.set("modifier", getDynamicObject(data.get("modifier"), 5));
            vaData.set("auditor", getDynamicObject(data.get("auditor"), 5));
            vaData.set("modifytime", getDate(data.get("modifytime").toString()));
            vaData.set("createtime", getDate(data.get("createtime").toString()));
            // billno, together with the period, voucher type and final org, is the key the update
            // path matches on the next sync.
            vaData.set("billno", data.get("billno"));
            vaData.set("vouchertype", getDynamicObject(data.get("crrc_vouchertype"), 6));
            vaData.set("period", getDynamicObject(data.get("crrc_period"), 7));
            vaData.set("description", data.get("crrc_description"));
            vaData.set("ispost", data.get("crrc_paccount"));
            vaData.set("billstatus", "A");
            vaData.set("sourcetype", "0");
            vaData.set("suppstatus", "0");
            vaData.set("mainstatus", "0");
            vaData.set("errorstatus", "0");
            vaData.set("ischeck", "a");
            QFilter filterFi = new QFilter("name", "=", "主账簿");
            DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
            vaData.set("booktype", fiData);
            // Same fixed org for the operations as on the update path, swapped for crrc_easorg
            // after audit.
            DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(100000, "bos_org");
            vaData.set("org", fiOrg);
            QFilter filterquerySys = new QFilter("number", "=", "ai");
            DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
            vaData.set("sourcesys", sourceSys);
            QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
            DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
            vaData.set("sourcebilltype", sourceType);
            QFilter filterQueryBook = new QFilter("number", "=", "02");
            DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
            vaData.set("book", book);
            QFilter filterCur = new QFilter("number", "=", "CNY");
            DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
            vaData.set("localcur", cur);
            vaData.set("entries", entries);
            // Same order as the update path: direct save, then the save, submit and audit
            // operations, each failure thrown with its logged message.
            SaveServiceHelper.save(new DynamicObject[]{vaData});
            OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{vaData});
            if (!saveResult.isSuccess()) {
                String saveName = SyncVoucherViewFromEas.errorText(saveResult);
                log.warn("凭证保存结果" + saveName);
                throw new KDBizException(saveName);
            }
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{vaData});
            if (!submitResult.isSuccess()) {
                String submitName = SyncVoucherViewFromEas.errorText(submitResult);
                log.warn("凭证提交结果" + submitName);
                throw new KDBizException(submitName);
            }
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{vaData});
            if (!auditResult.isSuccess()) {
                String auditName = SyncVoucherViewFromEas.errorText(auditResult);
                log.warn("凭证审核结果" + auditName);
                throw new KDBizException(auditName);
            }
            // The org becomes crrc_easorg and the voucher is saved again. Unlike the update path,
            // ispost is not forced to 1 here.
            DynamicObject easOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
            vaData.set("org", easOrg);
            SaveServiceHelper.save(new DynamicObject[]{vaData});

        }

    }


    /**
     * Parses only the yyyy-MM-dd prefix. SimpleDateFormat.parse(String) stops once the pattern is
     * matched, so text like yyyy-MM-dd HH:mm:ss.SSS yields midnight of that day in the default
     * time zone. Unparseable text prints the stack trace and returns null.
     */
    public Date getDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date time = null;
        try {
            time = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Maps a sign to the entity that getDynamicObject loads: 1 bd_accountview, 2 bd_currency, 3
     * bd_measureunits, 4 gl_cashflowitem, 5 bos_user, 6 gl_vouchertype, 7 bd_period, 9
     * bd_accountbookstype. The map is rebuilt on each call, and any other sign returns null.
     */
    public static String getSignName(int sign) {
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
     * A null or empty-string id gives null without a query. Any other id must parse as a long:
     * crrc_account 1711712682207398912 loads bd_accountview by that id, and non-numeric text
     * throws NumberFormatException.
     */
    public DynamicObject getDynamicObject(Object infoId, int sign) {
        if (infoId != null && !"".equals(infoId)) {
            String name = getSignName(sign);

            long parseLong = Long.parseLong(infoId.toString());
            QFilter filterop = new QFilter("id", "=", parseLong);
            return BusinessDataServiceHelper.loadSingle(name, new QFilter[]{filterop});
        } else {
            return null;
        }
    }

    /**
     * Returns the crrc_*number value for a dimension name. Each case calls toString, so a null
     * field throws NullPointerException. Names without a case, including 项目信息档案, return the empty
     * string. EAS项目 reads crrc_xmnumber, which is why 项目 is renamed before the call.
     */
    public String getNumber(String name, Map<String, Object> data) {
        String value = "";
        switch (name) {
            case "银行账户":
                value = data.get("crrc_yhzhnumber").toString();
                break;
            case "部门":
                value = data.get("crrc_bmnumber").toString();
                break;
            case "客户":
                value = data.get("crrc_khnumber").toString();
                break;
            case "供应商":
                value = data.get("crrc_gysnumber").toString();
                break;
            case "职员":
                value = data.get("crrc_ygnumber").toString();
                break;
            case "业务类型":
                value = data.get("crrc_ywlxnumber").toString();
                break;
            case "税率":
                value = data.get("crrc_slnumber").toString();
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
            case "EAS项目":
                value = data.get("crrc_xmnumber").toString();

                break;

        }
        return value;
    }

    /**
     * Writes the voucher without any dimension handling. A voucher matched by bill number, period,
     * voucher type and org is updated or extended; otherwise a new one is created. The result
     * comes back as an UPDATE or INSERT Response carrying the bill number and seq, or the entry
     * id.
     */
    public Response SyncVoucher(Map<String, Object> data, Map<String, String> map) {


        String billno = data.get("billno").toString();
        Long crrc_period = Long.parseLong(data.get("crrc_period").toString());
        Long crrc_vouchertype = Long.parseLong(data.get("crrc_vouchertype").toString());
        QFilter filterVa = new QFilter("billno", "=", billno);
        filterVa.and(new QFilter("period.id", "=", crrc_period));
        filterVa.and(new QFilter("vouchertype.id", "=", crrc_vouchertype));
        filterVa.and(new QFilter("org.id", "=", Long.parseLong(data.get("crrc_easorg").toString())));
        log.warn("filterVa" + filterVa);
        // Uses the same match filter as the commit handler, so vouchers written by either path are
        // found by the other.
        DynamicObject fullVa = BusinessDataServiceHelper.loadSingle("gl_voucher", new QFilter[]{filterVa});
        if (fullVa != null) {
            // 此处非新增业务
            DynamicObjectCollection entries = fullVa.getDynamicObjectCollection("entries");
            boolean haveSeq = true;
            // Same entry scan as the commit handler: a matching id updates that line, and a failed
            // id query on any other line marks a row to append.
            for (DynamicObject item : entries) {
                // 凭证分录id相同 更新原凭证分录
                String entryId = item.getPkValue().toString();
                String dataId = data.get("id").toString();
                // Copies the same fields as the commit path but leaves the entry's assgrp as it
                // was.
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
                    // Direction follows the same two-step rule, with the credit test deciding when
                    // both credit fields are present.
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
                    //判断当前同步的分录id是否在凭证中存在
                    long vouId = Long.parseLong(fullVa.getPkValue().toString());
                    QFilter qFilter = new QFilter("id", "=", vouId);
                    long vouEntryId = Long.parseLong(data.get("id").toString());
                    qFilter.and("entries.id", "=", vouEntryId);
                    DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("gl_voucher", "id", qFilter.toArray());
                    if (loadSingle == null) {
                        //分录在凭证中不存在 新增对应的分录行
                        haveSeq = false;
                    }
                }
            }
            // The appended row takes seq and id from data but, unlike the commit path, gets no
            // eorg, eperiod or assgrp.
            if (!haveSeq) {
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

            // The header is rebuilt exactly as in the commit handler's update path, minus forcing
            // ispost to 1 at the end.
            fullVa.set("bizdate", getDate(data.get("crrc_bizdate").toString()));
            fullVa.set("bookeddate", getDate(data.get("crrc_bookeddate").toString()));
            fullVa.set("creator", getDynamicObject(data.get("creator"), 5));
            fullVa.set("modifier", getDynamicObject(data.get("modifier"), 5));
            fullVa.set("auditor", getDynamicObject(data.get("auditor"), 5));
            fullVa.set("modifytime", getDate(data.get("modifytime").toString()));
            fullVa.set("createtime", getDate(data.get("createtime").toString()));
            fullVa.set("description", data.get("crrc_description"));
            fullVa.set("ispost", data.get("crrc_paccount"));
            fullVa.set("billstatus", "A");
            fullVa.set("sourcetype", "0");
            fullVa.set("suppstatus", "0");
            fullVa.set("mainstatus", "0");
            fullVa.set("errorstatus", "0");
            fullVa.set("ischeck", "a");
            QFilter filterFi = new QFilter("name", "=", "主账簿");
            DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
            fullVa.set("booktype", fiData);
            DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(100000, "bos_org");
            fullVa.set("org", fiOrg);
            QFilter filterquerySys = new QFilter("number", "=", "ai");
            DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
            fullVa.set("sourcesys", sourceSys);
            QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
            DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
            fullVa.set("sourcebilltype", sourceType);
            QFilter filterQueryBook = new QFilter("number", "=", "02");
            DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
            fullVa.set("book", book);
            QFilter filterCur = new QFilter("number", "=", "CNY");
            DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
            fullVa.set("localcur", cur);
            fullVa.set("entries", entries);
            SaveServiceHelper.save(new DynamicObject[]{fullVa});
            // Save, submit and audit run in order, and each failure is logged and thrown before
            // the org switch.
            OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{fullVa});
            if (!saveResult.isSuccess()) {
                String saveName = SyncVoucherViewFromEas.errorText(saveResult);
                log.warn("凭证保存结果" + saveName);
                throw new KDBizException(saveName);
            }
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{fullVa});
            if (!submitResult.isSuccess()) {
                String submitName = SyncVoucherViewFromEas.errorText(submitResult);
                log.warn("凭证提交结果" + submitName);
                throw new KDBizException(submitName);
            }
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{fullVa});
            if (!auditResult.isSuccess()) {
                String auditName = SyncVoucherViewFromEas.errorText(auditResult);
                log.warn("凭证审核结果" + auditName);
                throw new KDBizException(auditName);
            }
            // The org becomes crrc_easorg so that the next lookup with the same filter finds this
            // voucher.
            DynamicObject easOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
            fullVa.set("org", easOrg);
            SaveServiceHelper.save(new DynamicObject[]{fullVa});
            // The message reads crrc_seq with toString, so crrc_seq must be non-null to build the
            // UPDATE response.
            return new Response("同步成功" + billno + "行号" + data.get("crrc_seq").toString(), SaveDataType.UPDATE, map);
        }
        // A new voucher gets one entry with id data.id and seq crrc_seq, and no assgrp.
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
        // vouchertype and period come only from data here, so the next sync's filter on their ids
        // matches this voucher.
        vaData.set("vouchertype", getDynamicObject(data.get("crrc_vouchertype"), 6));
        vaData.set("period", getDynamicObject(data.get("crrc_period"), 7));
        vaData.set("description", data.get("crrc_description"));
        vaData.set("ispost", data.get("crrc_paccount"));
        vaData.set("billstatus", "A");
        vaData.set("sourcetype", "0");
        vaData.set("suppstatus", "0");
        vaData.set("mainstatus", "0");
        vaData.set("errorstatus", "0");
        vaData.set("ischeck", "a");
        QFilter filterFi = new QFilter("name", "=", "主账簿");
        DynamicObject fiData = BusinessDataServiceHelper.loadSingle("bd_accountbookstype", new QFilter[]{filterFi});
        vaData.set("booktype", fiData);
        // The voucher runs through the operations under org 100000 and is switched to crrc_easorg
        // afterwards, as on the other paths.
        DynamicObject fiOrg = BusinessDataServiceHelper.loadSingle(100000, "bos_org");
        vaData.set("org", fiOrg);
        QFilter filterquerySys = new QFilter("number", "=", "ai");
        DynamicObject sourceSys = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,number,name", new QFilter[]{filterquerySys});
        vaData.set("sourcesys", sourceSys);
        QFilter filterSoType = new QFilter("number", "=", "gl_voucher");
        DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("bos_entityobject", "id,number,name", new QFilter[]{filterSoType});
        vaData.set("sourcebilltype", sourceType);
        QFilter filterQueryBook = new QFilter("number", "=", "02");
        DynamicObject book = BusinessDataServiceHelper.loadSingle("gl_accountbook", "id,number,name,basecurrency,startperiod,curperiod", new QFilter[]{filterQueryBook});
        vaData.set("book", book);
        QFilter filterCur = new QFilter("number", "=", "CNY");
        DynamicObject cur = BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{filterCur});
        vaData.set("localcur", cur);
        vaData.set("entries", entries);
        SaveServiceHelper.save(new DynamicObject[]{vaData});
        // As on the other paths, a failure of save, submit or audit is logged and thrown, before
        // the org switch, the final save and the INSERT response.
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "gl_voucher", new DynamicObject[]{vaData});
        if (!saveResult.isSuccess()) {
            String saveName = SyncVoucherViewFromEas.errorText(saveResult);
            log.warn("凭证保存结果" + saveName);
            throw new KDBizException(saveName);
        }
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{vaData});
        if (!submitResult.isSuccess()) {
            String submitName = SyncVoucherViewFromEas.errorText(submitResult);
            log.warn("凭证提交结果" + submitName);
            throw new KDBizException(submitName);
        }
        OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "gl_voucher", new DynamicObject[]{vaData});
        if (!auditResult.isSuccess()) {
            String auditName = SyncVoucherViewFromEas.errorText(auditResult);
            log.warn("凭证审核结果" + auditName);
            throw new KDBizException(auditName);
        }
        // The entry id for the INSERT response comes from data, not from the saved object.
        String id = data.get("id").toString();
        DynamicObject easOrg = BusinessDataServiceHelper.loadSingle(data.get("crrc_easorg"), "bos_org");
        vaData.set("org", easOrg);
        SaveServiceHelper.save(new DynamicObject[]{vaData});
        return new Response("同步成功：分录ID" + id, SaveDataType.INSERT, map);
    }

    /**
     * Parses a flat JSON object of numeric values by hand: the first and last characters are
     * dropped, the rest is split on commas and colons, and quotes are stripped. For example,
     * {"a":1,"b":2} becomes a→1 and b→2. Keys and values must contain no commas or colons, every
     * value must parse as a long, and a repeated key keeps its last value.
     */
    public static Map<String, Long> jsonToMap(String json) {
        Map<String, Long> map = new HashMap<>();
        json = json.substring(1, json.length() - 1);
        String[] keyValuePairs = json.split(",");
        for (String pair : keyValuePairs) {
            String[] entry = pair.split(":");
            String key = entry[0].trim().replace("\"", "");
            String value = entry[1].trim().replace("\"", "");
            // 将值转换为 Long 类型
            long longValue = Long.parseLong(value);
            map.put(key, longValue);
        }
        return map;
    }

    /**
     * Null or empty JSON returns 0 without writing. Otherwise the flex data is saved into
     * t_gl_assist, and the returned id is what the voucher entries use as assgrp.
     */
    private long saveFlexData(JSONObject json) {
        if (json == null || json.isEmpty()) {
            return 0L;
        }
        return FlexService.saveFlexData(getMainEntityType(), buildFlexEntireData(json));
    }

    /**
     * Each JSON key is treated as a flex field name and resolved with
     * FlexEntityMetaUtils.getFlexProperty. Properties with value type 3 are stored as STRING and
     * all others as LONG, with the JSON value passed through unchanged.
     */
    private FlexEntireData buildFlexEntireData(JSONObject json) {
        FlexEntireData flexEntireData = new FlexEntireData();
        flexEntireData.setFlexDatas(json.entrySet().stream().map(e -> {
            FlexProperty flexProperty = FlexEntityMetaUtils.getFlexProperty(e.getKey());
            FlexEntireData.FlexData flexData = flexEntireData.new FlexData(flexProperty, e.getValue());
            FlexEntireData.FlexFieldDataType flexFieldDataType =  "3".equals(flexProperty.getValueType()) ? FlexEntireData.FlexFieldDataType.STRING : FlexEntireData.FlexFieldDataType.LONG;
            flexData.setDbType(flexFieldDataType);
            return flexData;
        }).collect(Collectors.toList()));
        return flexEntireData;
    }

    /**
     * Builds a bare MainEntityType that gives FlexService the table alias t_gl_assist and the
     * route key gl for the write.
     */
    private MainEntityType getMainEntityType() {
        MainEntityType mainEntityType = new MainEntityType();
        mainEntityType.setAlias("t_gl_assist");
        mainEntityType.setDBRouteKey("gl");
        return mainEntityType;
    }
}
