/*
 * Copies the approval opinion of a clicked jrx_approvalentry row into jrx_largetextfield.
 */
package com.torvilix.cbd.common.formplugin;

import java.util.EventObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class OpinionEditFormPlugin extends AbstractFormPlugin implements RowClickEventListener {

    public OpinionEditFormPlugin() {
        super();
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering here is what makes entryRowClick receive clicks on the approval grid.
        EntryGrid control = this.getControl("jrx_approvalentry");
        control.addRowClickListener(this);
    }

    // 点击审批记录行时，将该行意见显示到大文本字段
    @Override
    public void entryRowClick(RowClickEvent e) {
        RowClickEventListener.super.entryRowClick(e);
        int row = e.getRow();

        // The clicked row index selects which entry row's opinion is read, and the large text
        // field is overwritten with it each time.
        Object approvalopinions = this.getModel().getValue("jrx_approvalopinions", row);
        this.getModel().setValue("jrx_largetextfield",approvalopinions);
    }
}
