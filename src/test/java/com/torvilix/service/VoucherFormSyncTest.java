/*
 * Drives SyncVoucherFormEas.exec with source rows from VoucherStore.row, then checks the
 * gl_voucher and gl_assist records it leaves in the Store. Before each test the Store is emptied
 * and refilled with three enabled dimension types on flex fields f1 to f3, customer C001 mapped to
 * 3001, department D01 mapped to 4001, and project 5999. The tests cover the first insert, updates
 * keyed by bill number and crrc_seq, reuse of a shared assist combination, the project default for
 * a department, and one failure message that names every dimension that does not resolve.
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
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.server.ConnectorContext;

public class VoucherFormSyncTest {

    @Before
    public void fillStore() {
        Store.clear();
        dimension("客户", "f1");
        dimension("部门", "f2");
        dimension("项目信息档案", "f3");
        // Mapping records point at their targets through crrc_source, so 3001 and 4001 come back
        // as the f1 and f2 values in assvals.
        mapping("crrc_eascustomermapping", "C001", 3001);
        mapping("jrx_deptcorrespondence", "D01", 4001);
        // Project 5999 is the one a department falls back to when no correspondence names a
        // project of its own.
        save("jrx_projectinfo", "id", 5999L, "number", "01559999");
    }

    /** The response's type and message. */
    private static String sync(Map<String, Object> row) {
        Response response = new SyncVoucherFormEas().exec(new ConnectorContext(), row, Map.of(), null);
        return response.getType() + " " + response.getMessage();
    }

    private static DynamicObjectCollection entries() {
        return find("gl_voucher").get(0).getDynamicObjectCollection("entries");
    }

    @Test
    public void newVoucherThenTheSameSeqUpdatedThenANewSeqAppended() {
        Map<String, Object> row = row("crrc_assgrp", "客户:C001");
        // The first sync of bill JZ-1 inserts the voucher, and the message ends with the source
        // row id 9001.
        assertEquals("INSERT 同步成功：分录ID9001", sync(row));
        assertEquals("1", entries().get(0).getString("seq"));
        // Customer C001 resolves through its mapping to 3001 under flex field f1.
        assertEquals("{\"f1\":3001}", assvals(entries().get(0).get("assgrp")));

        row.put("crrc_ybjf", "300");
        // With the same bill number and seq 1, the existing entry is updated in place rather than
        // appended.
        assertEquals("UPDATE 同步成功JZ-1行号1", sync(row));
        assertEquals(1, entries().size());
        assertEquals("300", entries().get(0).getString("debitori"));

        // A new seq appends a second entry to the same voucher. Syncing seq 2 again then updates
        // that entry instead of adding a third.
        row.put("crrc_seq", "2");
        assertEquals("UPDATE 同步成功JZ-1行号2", sync(row));
        assertEquals(2, entries().size());
        row.put("crrc_ybjf", "400");
        assertEquals("UPDATE 同步成功JZ-1行号2", sync(row));
        assertEquals(2, entries().size());
        assertEquals("400", entries().get(1).getString("debitori"));
        // After four syncs there is still one voucher and one assist combination, so the
        // combination is reused and not created again.
        assertEquals(1, find("gl_voucher").size());
        assertEquals(1, find("gl_assist").size());
    }

    @Test
    public void resyncOfALineLeavesTheCombinationItSharesWithAnotherLine() {
        // Assist 7001 holds f1=3001 and both entries below refer to it, so the two lines share it.
        save("gl_assist", "id", 7001L, "assvals", "{\"f1\":3001}");
        DynamicObject voucher = record("gl_voucher", "billno", "JZ-1", "period", 202404L, "vouchertype", 701L);
        voucher.getDynamicObjectCollection("entries").add(record("entries", "seq", "1", "assgrp", "{\"f1\":3001}"));
        voucher.getDynamicObjectCollection("entries").add(record("entries", "seq", "2", "assgrp", "{\"f1\":3001}"));
        SaveServiceHelper.save(new DynamicObject[]{voucher});
        // Re-syncing seq 1 with a department added has to give entry 1 a new combination, which
        // also picks up the default project under f3. Record 7001 must stay unchanged for entry 2.
        sync(row("crrc_assgrp", "客户:C001; 部门:D01"));
        assertEquals("{\"f1\":3001}", assvals(7001L));
        assertEquals("{\"f1\":3001,\"f2\":4001,\"f3\":5999}", assvals(entries().get(0).getDynamicObject("assgrp").getPkValue()));
    }

    @Test
    public void departmentWithoutProjectTakesItsProjectElseThePublicOne() {
        sync(row("crrc_assgrp", "部门:D01"));
        assertEquals("{\"f2\":4001,\"f3\":5999}", assvals(entries().get(0).get("assgrp")));

        // Calling fillStore again resets the Store between the two halves of this test.
        fillStore();
        // A correspondence now links department 4001 to project 5001, and that project replaces
        // the fallback 5999.
        save("jrx_correspondence", "jrx_dept", record("bos_adminorg", "id", 4001L),
                "crrc_source", record("jrx_projectinfo", "id", 5001L));
        sync(row("crrc_assgrp", "部门:D01"));
        assertEquals("{\"f2\":4001,\"f3\":5001}", assvals(entries().get(0).get("assgrp")));
    }

    @Test
    public void unknownDimensionAndUnmappedNumberAreBothNamedAndNothingIsSaved() {
        try {
            // This row has two faults at once: an unknown dimension type and a customer number
            // with no mapping. Both are expected in the same message.
            sync(row("crrc_assgrp", "地区:R01;客户:C999"));
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("同步失败：") && e.getMessage().contains("【地区】")
                    && e.getMessage().contains("【C999】"));
        }
        // A failed sync must leave neither a voucher nor an assist record behind.
        assertTrue(find("gl_voucher").isEmpty() && find("gl_assist").isEmpty());
    }
}
