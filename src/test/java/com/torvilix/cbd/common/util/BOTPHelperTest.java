/*
 * Checks BOTPHelper pushes from jrx_contract source bills to jrx_payapply targets, and the link
 * lookups between them. Each test gets a cleared Store and its own in-memory H2 database named
 * after the test method, then saves a supplier, a material and two contracts, 1001 and 1002, with
 * status C. push builds unsaved targets, pushBill builds one and applies defaults, and pushBills
 * also saves them. findTargetBills, findSourceBills and isPush find links only after targets are
 * saved. A missing source id makes each of the three push helpers fail without saving anything.
 */
package com.torvilix.cbd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;

public class BOTPHelperTest {

    @Rule
    public TestName name = new TestName();

    @Before
    public void cleanStoreAndDatabase() {
        Store.clear();
        // Naming the database after the test method, and keeping it open with DB_CLOSE_DELAY=-1,
        // gives each test its own tables that last for the whole test, so link rows from one test
        // cannot show up in another.
        System.setProperty("db.url", "jdbc:h2:mem:botp_" + name.getMethodName() + ";DB_CLOSE_DELAY=-1");
        DynamicObject supplier = new DynamicObject("bd_supplier");
        supplier.set("id", 501L);
        supplier.set("name", "East Steel");
        DynamicObject material = new DynamicObject("bd_material");
        material.set("id", 61L);
        material.set("name", "Steel plate");
        SaveServiceHelper.save(new DynamicObject[]{supplier, material, contract(1001L, "HT-001"), contract(1002L, "HT-002")});
    }

    @After
    public void clearSetting() {
        // Removes the URL so the property does not outlive this test.
        System.clearProperty("db.url");
    }

    /**
     * Builds a contract with billstatus C, a supplier reference carrying only id 501, and one
     * entry row of quantity 10 with material 61. The push is expected to fill in the supplier and
     * material names from the base data saved in setup.
     */
    private static DynamicObject contract(Long id, String billno) {
        DynamicObject bill = new DynamicObject("jrx_contract");
        bill.set("id", id);
        bill.set("billno", billno);
        bill.set("billstatus", "C");
        DynamicObject supplier = new DynamicObject("bd_supplier");
        supplier.set("id", 501L);
        bill.set("jrx_supplier", supplier);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("jrx_qty", 10L);
        DynamicObject material = new DynamicObject("bd_material");
        material.set("id", 61L);
        row.set("jrx_material", material);
        return bill;
    }

    /**
     * Carries only an id, which is all the pushBill helpers need from the calling bill.
     */
    private static DynamicObject caller(Long id) {
        DynamicObject bill = new DynamicObject("jrx_contract");
        bill.set("id", id);
        return bill;
    }

    @Test
    public void pushGivesNewTargetsWithTheSourcesFieldsLinkedOnceSaved() {
        DynamicObject target = BOTPHelper.push("jrx_contract", "jrx_payapply", 1001L);

        assertEquals("jrx_payapply", target.getEntityNumber());
        // The target gets its own key rather than the source's 1001, and status A rather than the
        // source's C.
        assertNotEquals(1001L, target.getPkValue());
        assertEquals("HT-001", target.getString("billno"));
        assertEquals("A", target.getString("billstatus"));
        assertEquals("East Steel", target.getDynamicObject("jrx_supplier").getString("name"));
        DynamicObject row = target.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(10L, row.getLong("jrx_qty"));
        assertEquals("Steel plate", row.getDynamicObject("jrx_material").getString("name"));
        // Entry rows get new keys too, distinct from the source row's key.
        assertNotEquals(Store.find("jrx_contract", null).get(0).getDynamicObjectCollection("entryentity").get(0)
                .getPkValue(), row.getPkValue());
        // Pushing alone records no link, so the source is not yet marked as pushed.
        assertFalse(BOTPHelper.isPush("jrx_contract", 1001L));

        List<DynamicObject> targets = BOTPHelper.push("jrx_contract", "jrx_payapply", List.of(1001L, 1002L));
        assertEquals("HT-002", targets.get(1).getString("billno"));
        // There are still no links before saving; saveOperate on the targets is what makes both
        // lookups find them.
        assertTrue(BOTPHelper.findTargetBills("jrx_contract", new Long[]{1001L, 1002L}).isEmpty());
        SaveServiceHelper.saveOperate("jrx_payapply", targets.toArray(new DynamicObject[0]), null);
        assertEquals(Map.of("jrx_payapply", Set.of(targets.get(0).getLong("id"), targets.get(1).getLong("id"))),
                BOTPHelper.findTargetBills("jrx_contract", new Long[]{1001L, 1002L}));
        // findSourceBills maps the second target back to source 1002 only.
        assertEquals(Map.of("jrx_contract", Set.of(1002L)),
                BOTPHelper.findSourceBills("jrx_payapply", new Long[]{targets.get(1).getLong("id")}));
    }

    @Test
    public void aMissingSourceBillFailsThePushInEachHelper() {
        try {
            // 1001 exists but 1009 does not; the exception message must name the missing id.
            BOTPHelper.push("jrx_contract", "jrx_payapply", "rule1", List.of(1001L, 1009L));
            fail("a missing source bill must throw");
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("1009"));
        }
        // pushBill returns null rather than throwing, and pushBills reports success false with the
        // missing id in its message.
        assertNull(BOTPHelper.pushBill("jrx_contract", "jrx_payapply", caller(1009L), null));
        Map<String, Object> res = BOTPHelper.pushBills("jrx_contract", "jrx_payapply",
                List.of(caller(1001L), caller(1009L)), null);
        assertEquals(false, res.get("success"));
        assertTrue(String.valueOf(res.get("message")).contains("1009"));
        // After all three failures, 1001 is still unmarked and no target was saved, so a batch
        // with one bad id leaves nothing behind.
        assertFalse(BOTPHelper.isPush("jrx_contract", 1001L));
        assertTrue(Store.find("jrx_payapply", null).isEmpty());
    }

    @Test
    public void pushBillSetsTheDefaultsOnTheFirstTargetWithoutSavingIt() {
        // The jrx_paytype default is applied to the target, but nothing is saved, so isPush stays
        // false.
        DynamicObject target = BOTPHelper.pushBill("jrx_contract", "jrx_payapply", caller(1002L),
                Map.of("jrx_paytype", "advance"));

        assertEquals("advance", target.getString("jrx_paytype"));
        assertEquals("HT-002", target.getString("billno"));
        assertTrue(Store.find("jrx_payapply", null).isEmpty());
        assertFalse(BOTPHelper.isPush("jrx_contract", 1002L));
    }

    @Test
    public void pushBillsSavesEveryTargetWithTheDefaultsAndTheLinksAreFound() {
        Map<String, Object> res = BOTPHelper.pushBills("jrx_contract", "jrx_payapply",
                List.of(caller(1001L), caller(1002L)), Map.of("billstatus", "A"));

        assertEquals(true, res.get("success"));
        // billid lists the source ids in input order, not the new target ids.
        assertEquals(List.of(1001L, 1002L), res.get("billid"));
        List<DynamicObject> saved = Store.find("jrx_payapply", null);
        assertEquals(2, saved.size());
        List<Long> targetIds = new ArrayList<>();
        for (DynamicObject target : saved) {
            assertEquals("A", target.getString("billstatus"));
            targetIds.add(target.getLong("id"));
        }
        assertEquals(Map.of("jrx_payapply", Set.copyOf(targetIds)),
                BOTPHelper.findTargetBills("jrx_contract", new Long[]{1001L, 1002L}));
        assertEquals(Map.of("jrx_contract", Set.of(1001L)),
                BOTPHelper.findSourceBills("jrx_payapply", new Long[]{targetIds.get(0)}));
        assertTrue(BOTPHelper.isPush("jrx_contract", 1002L));
        // A contract id has no sources, so the source lookup on jrx_contract is empty.
        assertTrue(BOTPHelper.findSourceBills("jrx_contract", new Long[]{1001L}).isEmpty());
    }
}
