package com.torvilix.cbd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.standin.Database;
import kd.bos.standin.Store;

public class EAMCBillRelationBuilderTest {

    @Rule
    public TestName name = new TestName();

    @Before
    public void cleanStoreAndDatabase() {
        Store.clear();
        System.setProperty("db.url", "jdbc:h2:mem:eamc_" + name.getMethodName() + ";DB_CLOSE_DELAY=-1");
    }

    @After
    public void clearSetting() {
        System.clearProperty("db.url");
    }

    private static List<RelationRow> rows() {
        RelationRow row = new RelationRow();
        row.setsBillid(1001L);
        row.setTsId(1101L);
        row.setTbillId(2001L);
        row.setTtid(2101L);
        return List.of(row);
    }

    private static List<Map<String, Object>> rowsOf(String table) {
        return Database.query("SELECT * FROM " + table);
    }

    @Test
    public void saveRelationWritesTrackerAndLinkRowsAndASecondSaveKeepsOneLinkRow() {
        EAMCBillRelationBuilder builder = new EAMCBillRelationBuilder("jrx_contract", "jrx_payapply");
        builder.saveRelation(rows());

        long source = ConvertMetaServiceHelper.loadTableDefine("jrx_contract", "jrx_contract").getTableId();
        long target = ConvertMetaServiceHelper.loadTableDefine("jrx_payapply", "jrx_payapply").getTableId();
        List<Map<String, Object>> tracker = rowsOf("T_BOTP_BillTracker");
        assertEquals(1, tracker.size());
        assertEquals(List.of(source, 1001L, target, 2001L), List.of(tracker.get(0).get("FSTABLEID"),
                tracker.get(0).get("FSBILLID"), tracker.get(0).get("FTTABLEID"), tracker.get(0).get("FTBILLID")));
        List<Map<String, Object>> tc = rowsOf("T_JRX_PAYAPPLY_TC");
        assertEquals(1, tc.size());
        assertEquals(List.of(source, target, 2101L, 1101L), List.of(tc.get(0).get("FSTABLEID"),
                tc.get(0).get("FTTABLEID"), tc.get(0).get("FTID"), tc.get(0).get("FSID")));
        List<Map<String, Object>> lk = rowsOf("T_JRX_PAYAPPLY_E_LK");
        assertEquals(1, lk.size());
        assertEquals(List.of(2101L, source, 1001L), List.of(lk.get(0).get("FENTRYID"), lk.get(0).get("FSTABLEID"),
                lk.get(0).get("FSBILLID")));

        builder.saveRelation(rows());
        assertEquals(1, rowsOf("T_JRX_PAYAPPLY_E_LK").size());
        assertEquals(2, rowsOf("T_JRX_PAYAPPLY_TC").size());
    }

    @Test
    public void deleteRationsRemovesTheTrackerAndLinkRows() {
        EAMCBillRelationBuilder builder = new EAMCBillRelationBuilder("jrx_contract", "jrx_payapply");
        builder.saveRelation(rows());
        builder.saveRelation(rows());

        builder.deleteRations(rows());

        assertTrue(rowsOf("T_BOTP_BillTracker").isEmpty());
        assertTrue(rowsOf("T_JRX_PAYAPPLY_TC").isEmpty());
        assertTrue(rowsOf("T_JRX_PAYAPPLY_E_LK").isEmpty());
    }
}
