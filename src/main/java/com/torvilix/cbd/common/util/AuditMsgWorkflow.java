/*
 * Workflow plugin that, when a task carries an audit message, appends an approval row to the
 * business bill and saves the bill. The row holds the opinion, node name, current time, assignee
 * id and audit result. Localized JSON values are reduced to their zh_CN text.
 */
package com.torvilix.cbd.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.constants.WFTaskResultEnum;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class AuditMsgWorkflow implements IWorkflowPlugin {
    @Override
    public void notify(AgentExecution execution) {
        Object currentResule = execution.getCurrentTaskResult(WFTaskResultEnum.auditMessage);
        AgentTask currentTask = execution.getCurrentTask();
        String result = "";
        Object variable = currentTask.getVariable("auditName");

        //流程处理意见为空时，不记录操作意见
        if(currentResule!=null){
            // auditName may be localized JSON or plain text; for {"zh_CN":"A","en_US":"B"} the
            // result is A, otherwise the text is used as is.
            if(JSONObject.isValidObject(variable.toString())){
                JSONObject variables = (JSONObject) JSONObject.parse(variable.toString());
                // 审批结果
                result = variables.getString("zh_CN");
            }else {
                result = variable.toString();
            }

            // 审核节点名称
            String workname = currentTask.getName().getLocaleValue_zh_CN();
            // 审批意见
            String msg = "";
            // The opinion is resolved the same way, so a localized message stores only its zh_CN
            // text.
            if(JSONObject.isValidObject(currentResule.toString())) {
                JSONObject resultJson = (JSONObject) JSONObject.parse(currentResule.toString());
                msg = resultJson.getString("zh_CN");
            }else{
                msg = currentResule.toString();
            }

            // Without a business key there is no bill to append to, and nothing is saved.
            if (execution.getBusinessKey() != null) {
                String pk = execution.getBusinessKey();
                // The business key is parsed as a long primary key, and the bill is loaded by it
                // together with the process entity number.
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(Long.valueOf(pk), execution.getEntityNumber());
                DynamicObjectCollection entry = obj.getDynamicObjectCollection("jrx_approvalentry");
                DynamicObject addNew = entry.addNew();
                addNew.set("jrx_approvalopinions", msg);
                addNew.set("jrx_approvenode", workname);
                addNew.set("jrx_approvaldate", new Date());

                // The assignee id is stored directly as the approval user reference.
                Long assigneeId = currentTask.getAssigneeId();

                addNew.set("jrx_approvaluser", assigneeId);
                addNew.set("jrx_approvalresult", result);
                // The whole bill is saved so the newly added entry row is persisted.
                SaveServiceHelper.save(new DynamicObject[]{obj});

            }
        }

    }
}
