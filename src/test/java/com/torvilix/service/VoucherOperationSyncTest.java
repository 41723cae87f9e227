/*
 * Runs the voucher plugin through afterExecuteOperationTransaction and checks that, of the
 * operations tried, only commit writes a gl_voucher. The fixtures add three dimension types, EAS
 * assistant data numbered 123456, department and project mappings, and an org. The synced data is
 * never passed in by the test, yet the assertions expect bill 0936 and entry id
 * 8448406156213690936. Later commits follow the update path: the stored voucher is changed, one
 * commit appends the entry, and a further commit leaves two entries and marks the voucher posted.
 */
package com.torvilix.service;

import static com.torvilix.service.VoucherStore.assvals;
import static com.torvilix.service.VoucherStore.dimension;
import static com.torvilix.service.VoucherStore.find;
import static com.torvilix.service.VoucherStore.mapping;
import static com.torvilix.service.VoucherStore.record;
import static com.torvilix.service.VoucherStore.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;

public class VoucherOperationSyncTest {

    @Test
    public void commitSyncsTheHeldRowAndOtherOperationsDoNothing() {
        Store.clear();
        dimension("EAS项目", "f4");
        dimension("部门", "f2");
        dimension("项目信息档案", "f3");
        // This assistant data record belongs to group eas, and its id 6001 is the f4 value in the
        // expected assvals.
        save("bos_assistantdata_detail", "id", 6001L, "number", "123456", "group", record("g", "number", "eas"));
        mapping("jrx_deptcorrespondence", "0155027", 4027);
        mapping("jrx_correspondence", "123456", 5456);
        save("bos_org", "id", 1635585462867376128L);
        SyncVoucherViewFromEasTest plugin = new SyncVoucherViewFromEasTest();

        // The save operation is expected to write no voucher.
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs("save"));
        assertTrue(find("gl_voucher").isEmpty());

        plugin.afterExecuteOperationTransaction(new AfterOperationArgs("commit"));
        DynamicObject voucher = find("gl_voucher").get(0);
        assertEquals("0936", voucher.getString("billno"));
        assertEquals("C", voucher.getString("billstatus"));
        DynamicObject entry = voucher.getDynamicObjectCollection("entries").get(0);
        assertEquals("8448406156213690936", entry.getString("id"));
        assertEquals("{\"f2\":4027,\"f3\":5456,\"f4\":6001}", assvals(entry.getDynamicObject("assgrp").getPkValue()));

        // The stored voucher gets a period and a voucher type, and its entry gets id 1. The next
        // commit then keeps that entry and appends one with id 8448406156213690936.
        voucher.set("period", record("bd_period", "id", 120230040L));
        voucher.set("vouchertype", record("gl_vouchertype", "id", 1323036438454863872L));
        entry.set("id", 1L);
        SaveServiceHelper.save(new DynamicObject[]{voucher});
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs("commit"));
        DynamicObjectCollection entries = find("gl_voucher").get(0).getDynamicObjectCollection("entries");
        assertEquals(2, entries.size());
        assertEquals("8448406156213690936", entries.get(1).getString("id"));

        // A third commit with nothing changed does not append the entry again, and it leaves
        // ispost at 1.
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs("commit"));
        voucher = find("gl_voucher").get(0);
        assertEquals(2, voucher.getDynamicObjectCollection("entries").size());
        assertEquals("1", voucher.getString("ispost"));
    }
}
