/*
 * Drives approval plug-ins from JSON input. For opinion-click it builds a view holding an approval
 * entry grid, registers the opinion plug-in and fires a row click, then reports the bill's fields
 * as they stand afterwards. For every other command it rebuilds a completed task's execution from
 * the input and hands it to the audit or countersign message workflow.
 */
package example;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;
import com.torvilix.cbd.common.formplugin.OpinionEditFormPlugin;
import com.torvilix.cbd.common.util.AuditMsgWorkflow;
import com.torvilix.cbd.common.util.CountersignMsgWorkflow;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.EntryGrid;
import kd.bos.standin.FormView;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.constants.WFTaskResultEnum;

/** Workflow plug-ins writing approval rows onto the bill, and the click on an approval row. */
final class ApprovalExample {

    private ApprovalExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        if ("opinion-click".equals(command)) {
            EntryGrid grid = new EntryGrid("jrx_approvalentry");
            // The grid is given to the view before registerListener runs and the click is fired
            // only after it, so a listener the plug-in attaches to the grid receives the row.
            FormView view = Host.view(input.getJSONObject("form"), grid);
            OpinionEditFormPlugin plugin = new OpinionEditFormPlugin();
            plugin.setView(view);
            plugin.registerListener(new EventObject(view));
            grid.fireRowClick(input.getIntValue("row"));
            report.put("fields", Host.json(view.getModel().getDataEntity()));
        } else {
            AgentExecution execution = execution(input.getJSONObject("execution"));
            if ("audit-msg".equals(command)) {
                new AuditMsgWorkflow().notify(execution);
            } else {
                new CountersignMsgWorkflow().notify(execution);
            }
        }
    }

    /** The execution the workflow engine hands the plug-in when a task completes. */
    private static AgentExecution execution(JSONObject json) {
        AgentExecution execution = new AgentExecution();
        execution.setBusinessKey(json.getString("businessKey"));
        execution.setEntityNumber(json.getString("entityNumber"));
        JSONObject results = json.getJSONObject("taskResults");
        if (results != null) {
            // Each key of taskResults must be the exact name of a WFTaskResultEnum constant;
            // otherwise valueOf throws IllegalArgumentException and Main reports it as the error.
            results.forEach((k, v) -> execution.setCurrentTaskResult(WFTaskResultEnum.valueOf(k), v));
        }
        JSONObject t = json.getJSONObject("task");
        AgentTask task = new AgentTask();
        // The task object is required here. Host.value turns a {"zh_CN": ...} object into
        // multilingual text; a result that is not already a LocaleString is wrapped using its text
        // form.
        Object name = Host.value("name", t.get("name"));
        task.setName(name instanceof LocaleString ? (LocaleString) name : new LocaleString(String.valueOf(name)));
        task.setAssigneeId(t.getLong("assigneeId"));
        JSONObject variables = t.getJSONObject("variables");
        if (variables != null) {
            variables.forEach(task::setVariable);
        }
        execution.setCurrentTask(task);
        return execution;
    }
}
