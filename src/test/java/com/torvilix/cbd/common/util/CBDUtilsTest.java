/*
 * Checks the static helpers in CBDUtils against an eam_repairplan bill whose jrx_entry collection
 * has three rows, each running from MAR1 to MAR9. setUp clears the Store and wires the bill's
 * DataModel into a FormView, whose tips and shownForms lists record what the helpers displayed.
 * tearDown resets RequestContext because one test changes the language. The tests cover date-range
 * checks and formatting, show-parameter builders, typed getters with defaults, zero and empty
 * checks, the locale id, duration text, tree node moves, the organisation filter, clearing an
 * entry and the workflow chart form.
 */
package com.torvilix.cbd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.bos.standin.TreeModel;

public class CBDUtilsTest {

    /**
     * MAR9 is 691200000 ms, eight days, after MAR1, so MAR1 to MAR9 is a valid range and the
     * reverse is not.
     */
    private static final Date MAR1 = new Date(1709251200000L);
    private static final Date MAR9 = new Date(1709942400000L);

    private FormView view;
    private IDataModel model;
    /**
     * entry is the live collection inside the model's bill, so a row set here is what
     * model.getValue reads for that row index.
     */
    private DynamicObjectCollection entry;

    @Before
    public void setUp() {
        Store.clear();
        DynamicObject bill = new DynamicObject("eam_repairplan");
        entry = bill.getDynamicObjectCollection("jrx_entry");
        for (int i = 0; i < 3; i++) {
            DynamicObject row = entry.addNew();
            row.set("jrx_rowbegin", MAR1);
            row.set("jrx_rowend", MAR9);
        }
        view = new FormView("eam_repairplan");
        model = new DataModel(bill);
        view.setModel(model);
    }

    @After
    public void tearDown() {
        // A fresh context goes back because localeIdNeedsLanguageAndCountry changes the current
        // one.
        RequestContext.set(new RequestContext());
    }

    @Test
    public void badDateRangeClearsBothFieldsAndTips() {
        model.setValue("begin", MAR9);
        model.setValue("end", MAR1);
        // The five-argument form checks header fields: begin after end clears both fields and
        // shows the message unchanged.
        CBDUtils.beginDateAndEndDateCompare(model, view, "begin", "end", "结束日期早于开始日期");
        assertNull(model.getValue("begin"));
        assertNull(model.getValue("end"));

        entry.get(2).set("jrx_rowbegin", MAR9);
        entry.get(2).set("jrx_rowend", MAR1);
        // The row form takes the zero-based index 2 and prefixes the tip with the one-based row
        // number, giving 第3行 followed by the message.
        CBDUtils.beginDateAndEndDateCompare(model, view, "jrx_rowbegin", "jrx_rowend", "结束日期早于开始日期", 2);
        assertNull(model.getValue("jrx_rowbegin", 2));
        assertNull(model.getValue("jrx_rowend", 2));
        assertEquals(List.of("结束日期早于开始日期", "第3行结束日期早于开始日期"), view.tips);
    }

    @Test
    public void goodOrPartlyEmptyDateRangeChangesNothing() {
        // Equal begin and end dates count as a valid range.
        model.setValue("begin", MAR1);
        model.setValue("end", MAR1);
        CBDUtils.beginDateAndEndDateCompare(model, view, "begin", "end", "bad");
        // Row 1 has a begin but no end, and row 0 is valid; neither row may be touched and no tip
        // may appear.
        entry.get(1).set("jrx_rowend", null);
        entry.get(1).set("jrx_rowbegin", MAR9);
        CBDUtils.beginDateAndEndDateCompare(model, view, "jrx_rowbegin", "jrx_rowend", "bad", 1);
        CBDUtils.beginDateAndEndDateCompare(model, view, "jrx_rowbegin", "jrx_rowend", "bad", 0);
        assertEquals(MAR1, model.getValue("end"));
        assertEquals(MAR9, model.getValue("jrx_rowbegin", 1));
        assertEquals(MAR9, model.getValue("jrx_rowend", 0));
        assertTrue(view.tips.isEmpty());
    }

    @Test
    public void formatDateWritesTheDateAsTextOrClearsTheTarget() {
        model.setValue("plandate", MAR9);
        // Without a pattern, formatDate writes yyyy-MM text; the four-argument call uses the
        // pattern it is given.
        CBDUtils.formatDate(model, "plandate", "month");
        CBDUtils.formatDate(model, "plandate", "day", "yyyyMMdd");
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM").format(MAR9), model.getValue("month"));
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(MAR9), model.getValue("day"));

        // A null source date clears the target field instead of leaving the old text.
        model.setValue("plandate", null);
        CBDUtils.formatDate(model, "plandate", "month");
        assertNull(model.getValue("month"));
    }

    @Test
    public void formatDateGivesEachThreadItsOwnMonth() throws Exception {
        // Four threads each format a date offset by t*40 days, so every thread expects a different
        // month, and each repeats 20000 times. Any mixing of formatter state between threads would
        // write another thread's month and make that run return false.
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(4);
        List<java.util.concurrent.Future<Boolean>> runs = new java.util.ArrayList<>();
        for (int t = 0; t < 4; t++) {
            Date date = new Date(MAR9.getTime() + t * 40L * 86400000L);
            String month = new java.text.SimpleDateFormat("yyyy-MM").format(date);
            runs.add(pool.submit(() -> {
                IDataModel own = new DataModel(new DynamicObject("eam_repairplan"));
                own.setValue("plandate", date);
                for (int i = 0; i < 20000; i++) {
                    CBDUtils.formatDate(own, "plandate", "month");
                    if (!month.equals(own.getValue("month"))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (java.util.concurrent.Future<Boolean> run : runs) {
            assertTrue(run.get());
        }
        pool.shutdown();
    }

    @Test
    public void showParameterBuilders() {
        // A blank or empty form id gives null from either builder.
        assertNull(CBDUtils.createBillShowParameter(" ", ShowType.Modal, OperationStatus.VIEW, 5L, null, null));
        assertNull(CBDUtils.createFormShowParameter("", ShowType.Modal, null, null));

        BillShowParameter edit = CBDUtils.createBillShowParameter("eam_repairplan", ShowType.Modal,
                OperationStatus.EDIT, 5L, Map.of("k", "v"), null);
        assertEquals("eam_repairplan", edit.getFormId());
        assertEquals(ShowType.Modal, edit.getOpenStyle().getShowType());
        assertEquals(5L, edit.getPkId());
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals("v", edit.getCustomParam("k"));

        // A pkId of 0 counts as no bill, so neither the key nor the status is set.
        BillShowParameter fresh = CBDUtils.createBillShowParameter("eam_repairplan", ShowType.Modal,
                OperationStatus.EDIT, 0L, null, null);
        assertNull(fresh.getPkId());
        assertNull(fresh.getStatus());

        FormShowParameter form = CBDUtils.createFormShowParameter("eam_plan", ShowType.Modal, Map.of("k", "v"), null);
        assertEquals("eam_plan", form.getFormId());
        assertEquals("v", form.getCustomParam("k"));
    }

    @Test
    public void typedGetters() {
        model.setValue("qty", "12");
        // The String "12" is converted to Integer 12; the unknown field falls back to the default
        // 7.
        assertEquals(Integer.valueOf(12), CBDUtils.getDataModelIntegerData(model, "qty"));
        assertEquals(Integer.valueOf(7), CBDUtils.getDataModelIntegerData(model, "unknown", 7));
        model.setValue("price", new BigDecimal("9.50"));
        assertEquals(new BigDecimal("9.50"), CBDUtils.getDataModelBigDecimalData(model, "price", BigDecimal.ONE));
        // qty holds a String rather than a BigDecimal, so the default is returned and the text is
        // not parsed.
        assertEquals(BigDecimal.ONE, CBDUtils.getDataModelBigDecimalData(model, "qty", BigDecimal.ONE));
        assertEquals("12", CBDUtils.getDataModelStringData(model, "qty", "none"));
        assertEquals("none", CBDUtils.getDataModelStringData(model, "unknown", "none"));

        Map<String, Object> map = Map.of("count", 3, "big", 3L, "name", "A");
        // getMapLongData returns only Long values, so the Integer 3 under count gives null.
        assertNull(CBDUtils.getMapLongData(map, "count"));
        assertEquals(Long.valueOf(3L), CBDUtils.getMapLongData(map, "big"));
        assertEquals("none", CBDUtils.getMapStringData(map, "missing", "none"));
        assertEquals("A", CBDUtils.getMapStringData(map, "name", "none"));
        Map<String, Object> typed = Map.of("price", BigDecimal.TEN, "day", MAR1);
        assertEquals(BigDecimal.TEN, CBDUtils.getMapBigDecimalData(typed, "price", BigDecimal.ONE));
        // The Date under day is not a BigDecimal, so the default is used; likewise the BigDecimal
        // under price gives null from getMapDateData.
        assertEquals(BigDecimal.ONE, CBDUtils.getMapBigDecimalData(typed, "day", BigDecimal.ONE));
        assertEquals(MAR1, CBDUtils.getMapDateData(typed, "day"));
        assertNull(CBDUtils.getMapDateData(typed, "price"));

        // Index 2 is past the end of a two-element list and gives null rather than throwing.
        assertNull(CBDUtils.getListData(List.of("a", "b"), 2));
        assertEquals("b", CBDUtils.getListData(List.of("a", "b"), 1));
        assertEquals(typed, CBDUtils.getListMapData(List.of("a", typed), 1, map));
        // Element 0 is a String, not a Map, so the default map is returned.
        assertEquals(map, CBDUtils.getListMapData(List.of("a", typed), 0, map));
    }

    @Test
    public void zeroAndEmptyChecks() {
        // Zero is compared by value, so 0.00 counts as zero, and null counts as zero too.
        assertTrue(CBDUtils.isZeroBigDecimal(new BigDecimal("0.00")) && CBDUtils.isZeroBigDecimal(null));
        assertFalse(CBDUtils.isZeroBigDecimal(new BigDecimal("0.01")));
        assertTrue(CBDUtils.isZeroInteger(0) && CBDUtils.isZeroInteger(null));
        assertFalse(CBDUtils.isZeroInteger(-1));
        // Whitespace-only text counts as empty, while " a " has content.
        assertTrue(CBDUtils.isEmptyStringBuilder(" ") && CBDUtils.isEmptyStringBuilder(""));
        assertFalse(CBDUtils.isEmptyStringBuilder(" a "));
        assertTrue(CBDUtils.isEmptyArray(new Object[0]) && CBDUtils.isEmptySet(Set.of()));
        // An array holding one null element is not empty.
        assertFalse(CBDUtils.isEmptyArray(new Object[]{null}) || CBDUtils.isEmptySet(Set.of(1)));
    }

    @Test
    public void localeIdNeedsLanguageAndCountry() {
        RequestContext context = new RequestContext();
        RequestContext.set(context);
        context.setLang(Lang.zh_CN);
        // zh_CN has both a language and a country; Lang.en has a language only, which gives null.
        assertEquals("zh_CN", CBDUtils.getLocaleID());
        context.setLang(Lang.en);
        assertNull(CBDUtils.getLocaleID());
    }

    @Test
    public void timeFormatGivesHoursMinutesSeconds() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s; minutes and seconds are padded to two digits and
        // hours are not. 999 ms truncates to zero seconds, and MS drops the hour part, so 125000
        // ms gives 2分05秒.
        assertEquals("1时02分05秒", CBDUtils.timeFormat(3725000, "HMS"));
        assertEquals("0时00分00秒", CBDUtils.timeFormat(999, "HMS"));
        assertEquals("2分05秒", CBDUtils.timeFormat(125000, "MS"));
    }

    @Test
    public void treeNodeMove() {
        TreeNode root = new TreeNode(null, "root", "all");
        TreeNode a = new TreeNode("root", "a", "A");
        TreeNode b = new TreeNode("root", "b", "B");
        TreeNode a1 = new TreeNode("a", "a1", "A1");
        TreeNode a2 = new TreeNode("a", "a2", "A2");
        TreeNode b1 = new TreeNode("b", "b1", "B1");
        root.addChild(a);
        root.addChild(b);
        a.addChild(a1);
        a.addChild(a2);
        b.addChild(b1);
        TreeView tv = new TreeView("tree");
        TreeModel tm = new TreeModel(root);

        // Moving b1 onto a2 puts it under a2's parent just before a2 and sets its parentid to a.
        // It also opens both parents and reports the old parent b, then the new parent a, as
        // updated.
        CBDUtils.treeNodeMove(tv, tm, "b1", "a2");
        assertEquals(List.of(a1, b1, a2), a.getChildren());
        assertEquals("a", b1.getParentid());
        assertTrue(b.getChildren().isEmpty());
        assertTrue(a.isIsOpened() && b.isIsOpened());
        assertEquals(List.of(b, a), tv.getUpdatedNodes());

        // Within one parent, a2 moves to just before a1.
        CBDUtils.treeNodeMove(tv, tm, "a2", "a1");
        assertEquals(List.of(a2, a1, b1), a.getChildren());

        tv.getUpdatedNodes().clear();
        // Moving a node onto its own child, moving the root, or dropping onto the root must change
        // nothing and report no updated nodes.
        CBDUtils.treeNodeMove(tv, tm, "a", "a1");
        CBDUtils.treeNodeMove(tv, tm, "root", "b");
        CBDUtils.treeNodeMove(tv, tm, "b", "root");
        assertEquals(List.of(a, b), root.getChildren());
        assertEquals(List.of(a2, a1, b1), a.getChildren());
        assertTrue(tv.getUpdatedNodes().isEmpty());
    }

    @Test
    public void orgDeptFiltersOnTheRelatedTargetOrgs() {
        // Only relations from org 100 with typerelation 585511977942548480 count, so the filter
        // matches 201 and 202 but not 203, whose type is 1.
        relation(100L, 201L, "585511977942548480");
        relation(100L, 202L, "585511977942548480");
        relation(100L, 203L, "1");
        QFilter filter = CBDUtils.getOrgdept("100");
        DynamicObject org = new DynamicObject("bos_org");
        org.set("id", 202L);
        assertTrue(filter.test(org));
        org.set("id", 203L);
        assertFalse(filter.test(org));
        // An org with no such relations gives null rather than a filter that matches nothing.
        assertNull(CBDUtils.getOrgdept("999"));
    }

    /**
     * Saves an organisation relation from fromorg to toorg with the given typerelation value.
     */
    private static void relation(long from, long to, String type) {
        DynamicObject r = new DynamicObject("bos_org_orgrelation");
        r.set("fromorg", from);
        r.set("toorg", to);
        r.set("typerelation", type);
        SaveServiceHelper.save(new DynamicObject[]{r});
    }

    @Test
    public void clearEntryRowAllEmptiesTheEntry() {
        // All three rows set up in setUp must be removed.
        CBDUtils.clearEntryRowAll(model, "jrx_entry");
        assertEquals(0, model.getEntryRowCount("jrx_entry"));
    }

    @Test
    public void workFlowChartIsShownForABillIdOnly() {
        // A blank bill id shows nothing; a real id opens a single form that carries it as the
        // billId custom parameter.
        CBDUtils.showWorkFlowChart(view, " ");
        assertTrue(view.shownForms.isEmpty());
        CBDUtils.showWorkFlowChart(view, "5001");
        assertEquals(1, view.shownForms.size());
        assertEquals("5001", view.shownForms.get(0).getCustomParam("billId"));
    }
}
