/*
 * Checks that clicking a row of the approval entry grid copies that row's jrx_approvalopinions
 * text into the bill's jrx_largetextfield. Three opinion rows are added to a bill, the plugin
 * registers its listener once the grid is on the view, and row clicks are then fired by index.
 */
package com.torvilix.cbd.common.formplugin;

import static org.junit.Assert.assertEquals;

import java.util.EventObject;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.standin.DataModel;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

public class OpinionEditFormPluginTest {

    @Test
    public void clickOnAnApprovalRowShowsItsOpinionInTheLargeTextField() {
        Store.clear();
        DynamicObject bill = new DynamicObject("jrx_contract");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("jrx_approvalentry");
        for (String opinion : new String[]{"请审批", "金额已核对", "需法务确认"}) {
            rows.addNew().set("jrx_approvalopinions", opinion);
        }
        FormView view = new FormView("jrx_contract");
        view.setModel(new DataModel(bill));
        EntryGrid grid = new EntryGrid("jrx_approvalentry");
        // The grid is added to the view before registerListener, so the plugin can attach to it.
        view.addControl(grid);
        OpinionEditFormPlugin plugin = new OpinionEditFormPlugin();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));

        // Row indexes are zero-based, so index 2 is the third opinion; the later click on row 1
        // overwrites the field.
        grid.fireRowClick(2);
        assertEquals("需法务确认", bill.get("jrx_largetextfield"));
        grid.fireRowClick(1);
        assertEquals("金额已核对", bill.get("jrx_largetextfield"));
    }
}
