/*
 * Checks two list-form plugins by wiring each to a FormView and calling its event handlers
 * directly. CBCCommonListPlugin is expected to set the bill list page size during filter-container
 * init, and to fix the first two columns only when at least two columns are created.
 * ClassifyMenusFormPlugin is expected to add a custom filter only when the businesscategory custom
 * parameter is present.
 */
package com.torvilix.cbd.common.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.standin.FormView;
import kd.bos.standin.ListColumn;

public class ListPluginsTest {

    @Test
    public void billListShowsFiveHundredRowsAndFixesTheFirstTwoColumns() {
        BillList billList = new BillList("billlistap");
        FormView view = new FormView("jrx_contract");
        // The page-row assertion reads this same BillList object, so the plugin has to reach it
        // through the view it is given.
        view.addControl(billList);
        CBCCommonListPlugin plugin = new CBCCommonListPlugin();
        plugin.setView(view);
        plugin.filterContainerInit(new FilterContainerInitArgs());
        ListColumn billno = new ListColumn("billno");
        ListColumn status = new ListColumn("billstatus");
        ListColumn org = new ListColumn("org");
        // With three columns, only the first two become fixed and the third stays movable.
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(List.of(billno, status, org)));

        assertEquals(500, billList.getPageRow());
        assertTrue(billno.isFixed() && status.isFixed());
        assertFalse(org.isFixed());

        // A one-column list leaves its only column unfixed, so fixing needs at least two columns.
        ListColumn only = new ListColumn("billno");
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(List.<IListColumn>of(only)));
        assertFalse(only.isFixed());

        // Exactly two columns is the boundary case, and both get fixed.
        ListColumn first = new ListColumn("billno");
        ListColumn second = new ListColumn("billstatus");
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(List.of(first, second)));
        assertTrue(first.isFixed() && second.isFixed());
    }

    @Test
    public void listIsFilteredOnTheBusinessCategoryParameter() {
        FormView view = new FormView("bos_list");
        ClassifyMenusFormPlugin plugin = new ClassifyMenusFormPlugin();
        plugin.setView(view);
        // No businesscategory parameter is set yet, so no custom filter may be added.
        SetFilterEvent none = new SetFilterEvent();
        plugin.setFilter(none);
        assertTrue(none.getCustomQFilters().isEmpty());

        // The expected filter text is the field jrx_businesscategory, "=", and the parameter value
        // A01.
        view.getFormShowParameter().getCustomParams().put("businesscategory", "A01");
        SetFilterEvent event = new SetFilterEvent();
        plugin.setFilter(event);
        assertEquals(1, event.getCustomQFilters().size());
        assertEquals("jrx_businesscategory = A01", event.getCustomQFilters().get(0).toString());
    }
}
