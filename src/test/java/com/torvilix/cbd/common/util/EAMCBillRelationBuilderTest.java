/*
 * Checks that EAMCBillRelationBuilder, built for a source and target entity pair, writes bill
 * relations to three tables: the bill tracker, the target's TC table and the target entry's link
 * table. Each test clears the Store and points db.url at an in-memory H2 database named after the
 * test method, so one test's rows never show up in another. The expected table ids are read back
 * through ConvertMetaServiceHelper instead of being written as literals.
 */
package com.torvilix.cbd.common.util;

import static org.junit.Assert.assertEquals;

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
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections for the whole
        // test. The method name in the URL gives each test its own fresh database.
        System.setProperty("db.url", "jdbc:h2:mem:eamc_" + name.getMethodName() + ";DB_CLOSE_DELAY=-1");
    }

    @After
    public void clearSetting() {
        // Clearing the property stops this per-test URL from reaching other test classes that run
        // in the same JVM.
        System.clearProperty("db.url");
    }

    private static List<RelationRow> rows() {
        // This is the default pair: entry 1101 of source bill 1001 links to entry 2101 of target
        // bill 2001.
        return rows(1101L, 2001L, 2101L);
    }

    /** One row from source bill 1001's entry to the target bill's entry. */
    private static List<RelationRow> rows(long sourceEntry, long targetBill, long targetEntry) {
        RelationRow row = new RelationRow();
        row.setsBillid(1001L);
        row.setTsId(sourceEntry);
        row.setTbillId(targetBill);
        row.setTtid(targetEntry);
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
        // The tracker row links bill to bill, from the source table and bill 1001 to the target
        // table and bill 2001.
        assertEquals(List.of(source, 1001L, target, 2001L), List.of(tracker.get(0).get("FSTABLEID"),
                tracker.get(0).get("FSBILLID"), tracker.get(0).get("FTTABLEID"), tracker.get(0).get("FTBILLID")));
        List<Map<String, Object>> tc = rowsOf("T_JRX_PAYAPPLY_TC");
        assertEquals(1, tc.size());
        // The TC row links entry to entry, from target entry 2101 back to source entry 1101.
        assertEquals(List.of(source, target, 2101L, 1101L), List.of(tc.get(0).get("FSTABLEID"),
                tc.get(0).get("FTTABLEID"), tc.get(0).get("FTID"), tc.get(0).get("FSID")));
        List<Map<String, Object>> lk = rowsOf("T_JRX_PAYAPPLY_E_LK");
        assertEquals(1, lk.size());
        assertEquals(List.of(2101L, source, 1001L), List.of(lk.get(0).get("FENTRYID"), lk.get(0).get("FSTABLEID"),
                lk.get(0).get("FSBILLID")));

        // Saving the same pair again is expected to add a second TC row, while the entry link
        // table still holds one row.
        builder.saveRelation(rows());
        assertEquals(1, rowsOf("T_JRX_PAYAPPLY_E_LK").size());
        assertEquals(2, rowsOf("T_JRX_PAYAPPLY_TC").size());
    }

    @Test
    public void deleteRationsRemovesTheTrackerAndLinkRowsOfThatPairOnly() {
        EAMCBillRelationBuilder builder = new EAMCBillRelationBuilder("jrx_contract", "jrx_payapply");
        builder.saveRelation(rows());
        builder.saveRelation(rows());
        // This second pair, entry 1102 to entry 2102 of bill 2002, is the one that has to survive
        // the delete.
        builder.saveRelation(rows(1102L, 2002L, 2102L));

        // The delete has to remove both duplicated TC rows of the first pair as well as its
        // tracker and link rows, leaving only the rows for bill 2002.
        builder.deleteRations(rows());

        for (String table : List.of("T_BOTP_BillTracker", "T_JRX_PAYAPPLY_TC")) {
            assertEquals(table, 1, rowsOf(table).size());
            assertEquals(2002L, rowsOf(table).get(0).get("FTBILLID"));
        }
        assertEquals(1, rowsOf("T_JRX_PAYAPPLY_E_LK").size());
        assertEquals(2102L, rowsOf("T_JRX_PAYAPPLY_E_LK").get(0).get("FENTRYID"));
    }
}
