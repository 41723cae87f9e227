/*
 * Keeps approval history on the business bill in step with the workflow when the workflow engine
 * calls notify. The bill is loaded by its business key and entity number, and all approval records
 * for that key are read. Only the record group whose activity name matches the current task's name
 * is used. Each of its items becomes a row in the jrx_approvalentry collection, unless a row
 * already has the same node, user and opinion. The bill is then saved.
 */
package com.torvilix.cbd.common.util;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class CountersignMsgWorkflow implements IWorkflowPlugin {

    @Override
    public void notify(AgentExecution e) {
        // The default notify of the interface runs before any bill handling.
        IWorkflowPlugin.super.notify(e);
        String key = e.getBusinessKey();
        DynamicObject obj=null;
        if (e.getBusinessKey()!=null){
            String pk = e.getBusinessKey();
            // The business key is parsed as a long, so a non-numeric key throws
            // NumberFormatException here.
            obj = BusinessDataServiceHelper.loadSingle(Long.valueOf(pk), e.getEntityNumber());
            // Only the zh_CN text of the task name is used for matching, and both sides are
            // trimmed before comparing.
            String workname = e.getCurrentTask().getName().getLocaleValue_zh_CN();
            if (obj!=null) {
                //获取审批信息
                List<IApprovalRecordGroup> records = WorkflowServiceHelper.getAllApprovalRecord(key);
                for (IApprovalRecordGroup group : records) {
                    String activityName = group.getActivityName();
                    // Groups without an activity name are skipped; otherwise the trim below would
                    // fail on null.
                    if (group.getActivityName() != null) {
                        if (workname.trim().equals(activityName.trim())) {
                            List<IApprovalRecordItem> children = group.getChildren();
                            for (IApprovalRecordItem recordItem : children) {
                                DynamicObjectCollection entry = obj.getDynamicObjectCollection("jrx_approvalentry");
                                boolean isNew=true;
                                for (DynamicObject ent : entry) {
                                    // A row with no node value can never match, so it never blocks
                                    // an item from being added.
                                    if (ent != null && group.getActivityName() != null && ent.get("jrx_approvenode") != null) {
                                        // All three of node, user and opinion must be non-null and
                                        // equal for a row to count as a duplicate. An item with a
                                        // null message therefore always counts as new and is
                                        // appended on every notification.
                                        if (activityName.equals(ent.get("jrx_approvenode")) &&
                                                recordItem.getUserId() != null && ent.get("jrx_approvaluser") != null &&
                                                recordItem.getUserId().equals( ent.get("jrx_approvaluser")) &&
                                                recordItem.getMessage() != null && ent.get("jrx_approvalopinions") != null &&
                                                recordItem.getMessage().equals(ent.get("jrx_approvalopinions"))) {
                                            isNew = false;
                                        }
                                    }
                                }
                                if (isNew){
                                    DynamicObject addNew = entry.addNew();
                                    addNew.set("jrx_approvalopinions",recordItem.getMessage());//审批意见
                                    addNew.set("jrx_approvenode",group.getActivityName());//审批节点
                                    // The stored date is the time of this notification, not the
                                    // time the approval was recorded.
                                    addNew.set("jrx_approvaldate",new Date());//审批时间
                                    addNew.set("jrx_approvaluser",recordItem.getUserId());//审批人
                                    // The result is copied as returned by the record item, with no
                                    // conversion.
                                    addNew.set("jrx_approvalresult",recordItem.getResult());//审批结果
                                }
                            }
                        }
                    }
                }
                // The save runs whenever the bill was found, even if no rows were added.
                SaveServiceHelper.save(new DynamicObject[]{obj});
            }
            }
        }
}
