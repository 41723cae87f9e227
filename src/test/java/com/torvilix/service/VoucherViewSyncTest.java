/*
 * Checks SyncVoucherViewFromEas.exec end to end against the Store. Each test starts with a
 * customer type on f1 and a department type on f2, mappings to 3001 and 4001, and the voucher type
 * 701, period 202404 and org 801 that the default row from VoucherStore.row refers to. The tests
 * cover inserting a voucher with its assist combination, updating and appending entries, keeping
 * orgs apart, naming every unresolved dimension in one failure, adding a project archive after a
 * right-of-use asset type, and rows with no dimensions.
 */
package com.torvilix.service;

import static com.torvilix.service.VoucherStore.assvals;
import static com.torvilix.service.VoucherStore.dimension;
import static com.torvilix.service.VoucherStore.find;
import static com.torvilix.service.VoucherStore.mapping;
import static com.torvilix.service.VoucherStore.record;
import static com.torvilix.service.VoucherStore.row;
import static com.torvilix.service.VoucherStore.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.standin.Store;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.server.ConnectorContext;

public class VoucherViewSyncTest {

    @Before
    public void fillStore() {
        Store.clear();
        dimension("客户", "f1");
        dimension("部门", "f2");
        mapping("crrc_eascustomermapping", "C001", 3001);
        mapping("jrx_deptcorrespondence", "D01", 4001);
        save("gl_vouchertype", "id", 701L);
        save("bd_period", "id", 202404L);
        save("bos_org", "id", 801L);
    }

    /** The response's type and message. */
    private static String sync(Map<String, Object> row) {
        Response response = new SyncVoucherViewFromEas().exec(new ConnectorContext(), row, Map.of(), null);
        return response.getType() + " " + response.getMessage();
    }

    @Test
    public void rowWithDimensionsMakesAVoucherThenUpdatesItsEntryThenAppendsAnotherThenAnotherOrgGetsItsOwn() {
        Map<String, Object> row = row("crrc_assgrp", "客户:C001;部门:D01", "crrc_khnumber", "C001", "crrc_bmnumber", "D01",
                "createtime", "2024-04-28 12:30:00");
        assertEquals("INSERT 同步成功：分录ID9001", sync(row));
        DynamicObject voucher = find("gl_voucher").get(0);
        // The voucher's createtime comes from the row's string, read as a local timestamp.
        assertEquals(Timestamp.valueOf("2024-04-28 12:30:00").getTime(), voucher.getDate("createtime").getTime());
        assertEquals("C", voucher.getString("billstatus"));
        assertEquals("1", voucher.getString("ispost"));
        DynamicObject entry = voucher.getDynamicObjectCollection("entries").get(0);
        assertEquals("9001", entry.getString("id"));
        // compareTo is used because BigDecimal.equals also compares scale, so 1200 and 1200.00
        // would count as different.
        assertEquals(0, new BigDecimal("1200").compareTo((BigDecimal) entry.get("debitlocal")));
        // A debit amount gives direction 1. The update below carries only credit amounts and gives
        // -1.
        assertEquals("1", entry.getString("entrydc"));
        DynamicObject assgrp = entry.getDynamicObject("assgrp");
        assertEquals("{\"f1\":3001,\"f2\":4001}", assvals(assgrp.getPkValue()));
        // The combination's value field holds the same JSON as its assvals.
        assertEquals(assvals(assgrp.getPkValue()), assgrp.getString("value"));

        // Switching from a debit of 1200 to a credit of 50 keeps the same id and seq, so the sync
        // is an update.
        row.putAll(Map.of("crrc_ybjf", "0", "crrc_jfamt", "0", "crrc_ybdf", "50", "crrc_dfamt", "50"));
        assertEquals("UPDATE 同步成功JZ-1行号1", sync(row));
        voucher = find("gl_voucher").get(0);
        entry = voucher.getDynamicObjectCollection("entries").get(0);
        assertEquals(1, voucher.getDynamicObjectCollection("entries").size());
        assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) entry.get("creditlocal")));
        assertEquals("-1", entry.getString("entrydc"));
        assertEquals("C", voucher.getString("billstatus"));

        row.put("id", 9002L);
        assertEquals("UPDATE 同步成功JZ-1行号1", sync(row));
        voucher = find("gl_voucher").get(0);
        assertEquals(2, voucher.getDynamicObjectCollection("entries").size());
        assertEquals("9002", voucher.getDynamicObjectCollection("entries").get(1).getString("id"));
        assertEquals(1, find("gl_voucher").size());
        // Both entries share one gl_assist record.
        assertEquals(1, find("gl_assist").size());

        // The first voucher's string form is saved so the next step can show that it is left
        // untouched.
        String other = find("gl_voucher").get(0).toString();
        row.put("crrc_easorg", 802L);
        // Org 802 gets a separate voucher, so this sync is an insert rather than another append to
        // the JZ-1 of org 801.
        assertEquals("INSERT 同步成功：分录ID9002", sync(row));
        assertEquals(other, find("gl_voucher").get(0).toString());
    }

    @Test
    public void unresolvedDimensionsAreAllNamedAndNothingIsSaved() {
        // Customer 42 is mapped, but the row gives 0042, so the customer dimension still fails.
        // The message has to name the unknown type, the unmapped department D09 and the customer
        // dimension.
        mapping("crrc_eascustomermapping", "42", 3002);
        try {
            sync(row("crrc_assgrp", "客户:旧客户;地区:R01;部门:D09", "crrc_khnumber", "0042", "crrc_bmnumber", "D09"));
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("同步失败：") && e.getMessage().contains("【地区】")
                    && e.getMessage().contains("【D09】") && e.getMessage().contains("【客户】"));
        }
        // When resolution fails, neither a voucher nor an assist record is saved.
        assertTrue(find("gl_voucher").isEmpty() && find("gl_assist").isEmpty());
    }

    @Test
    public void projectAfterARightOfUseAssetTypeAlsoAddsItsProjectArchive() {
        // The EAS project goes to f3 through assistant data X1 (id 6001), the project archive to
        // f4 through the correspondence X1 to 5001, and the right-of-use asset type to f5 through
        // assistant data S1 (id 6002).
        dimension("EAS项目", "f3");
        dimension("项目信息档案", "f4");
        dimension("使用权资产类型", "f5");
        save("bos_assistantdata_detail", "id", 6001L, "number", "X1", "group", record("g", "number", "eas"));
        save("bos_assistantdata_detail", "id", 6002L, "number", "S1", "group", record("g", "number", "syqzclx"));
        mapping("jrx_correspondence", "X1", 5001);
        // The string names only the asset type and project X1, yet the expected combination also
        // holds archive 5001 under f4.
        sync(row("crrc_assgrp", "使用权资产类型:房屋; 项目:X1", "crrc_syqzclxnumber", "S1", "crrc_xmnumber", "X1"));
        DynamicObject entry = find("gl_voucher").get(0).getDynamicObjectCollection("entries").get(0);
        assertEquals("{\"f3\":6001,\"f4\":5001,\"f5\":6002}", assvals(entry.getDynamicObject("assgrp").getPkValue()));
    }

    @Test
    public void rowWithoutDimensionsIsSyncedWithoutThemAndItsEntryUpdatedAsANewOneIsMade() {
        assertEquals("INSERT 同步成功：分录ID9001", sync(row()));
        DynamicObject voucher = find("gl_voucher").get(0);
        // Without crrc_assgrp the entry has no assist group, and no gl_assist record is made.
        assertNull(voucher.getDynamicObjectCollection("entries").get(0).get("assgrp"));
        assertEquals("C", voucher.getString("billstatus"));
        assertTrue(find("gl_assist").isEmpty());

        // The referenced base records are saved first so the update row can point at ids 11 to 14.
        save("bd_accountview", "id", 11L);
        save("bd_currency", "id", 12L);
        save("bd_measureunits", "id", 13L);
        save("gl_cashflowitem", "id", 14L);
        Map<String, Object> row = row("crrc_enteydesc", "冲销", "crrc_account", 11L, "crrc_currency", 12L, "crrc_unit", 13L,
                "crrc_maincfitem", 14L, "crrc_qty", "2", "crrc_exchangerate", "1.5", "crrc_ybjf", "30", "crrc_jfamt", "30",
                "crrc_ybdf", "50", "crrc_dfamt", "50", "crrc_expiredate", "2024-05-31 00:00:00");
        // This update on seq 1 of JZ-1 changes the description, account, currency, unit, cash flow
        // item, quantity, rate, amounts on both sides and expiry date.
        assertEquals("UPDATE 同步成功JZ-1行号1", sync(row));
        String other = find("gl_voucher").get(0).toString();
        row.put("crrc_easorg", 802L);
        // Under org 802, row id 9001 makes a new voucher even though org 801's voucher already
        // holds an entry with that id.
        assertEquals("INSERT 同步成功：分录ID9001", sync(row));
        voucher = find("gl_voucher").get(0);
        assertEquals(other, voucher.toString());
        // The same row under another org makes a new entry; the update gave the old one the same
        // fields, and also its org and period.
        DynamicObject made = find("gl_voucher").get(1).getDynamicObjectCollection("entries").get(0);
        made.set("eorg", 801L);
        made.set("eperiod", 202404L);
        assertEquals("[" + made + "]", voucher.getDynamicObjectCollection("entries").toString());
    }
}
