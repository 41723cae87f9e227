/*
 * Checks two workflow listeners that write approval rows into the jrx_approvalentry collection of
 * contract bill 3001. Each test starts from a cleared Store that holds only that bill. execution()
 * builds an AgentExecution whose business key points at the bill, and rows() reloads the bill so
 * assertions see only what was saved. AuditMsgWorkflow appends one row from the current task's
 * audit message and auditName. CountersignMsgWorkflow copies the wf_approvalrecord entries of the
 * same bill and node that are not already in the entry.
 */
package com.torvilix.cbd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.api.constants.WFTaskResultEnum;

public class ApprovalWorkflowTest {

    @Before
    public void cleanStore() {
        // Clearing first keeps records from other tests out; bill 3001 is then saved so each
        // listener has a bill to load.
        Store.clear();
        DynamicObject bill = new DynamicObject("jrx_contract");
        bill.set("id", 3001L);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    @Test
    public void auditMessageAppendsOneApprovalRowAndSavesTheBill() {
        AgentExecution plain = execution("部门经理审批", 1002L);
        plain.setCurrentTaskResult(WFTaskResultEnum.auditMessage, "金额已核对");
        plain.getCurrentTask().setVariable("auditName", "同意");
        new AuditMsgWorkflow().notify(plain);

        // Both the message and auditName can be JSON maps from locale to text; the stored row must
        // hold the zh_CN values, as the assertion on rows.get(1) expects.
        AgentExecution json = execution("财务审批", 1003L);
        json.setCurrentTaskResult(WFTaskResultEnum.auditMessage, "{\"zh_CN\":\"请付款\",\"en_US\":\"Pay\"}");
        json.getCurrentTask().setVariable("auditName", "{\"zh_CN\":\"通过\",\"en_US\":\"Pass\"}");
        new AuditMsgWorkflow().notify(json);

        DynamicObjectCollection rows = rows();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "部门经理审批", 1002L, "金额已核对", "同意");
        // Only the first row is checked for a set approval date.
        assertNotNull(rows.get(0).get("jrx_approvaldate"));
        assertRow(rows.get(1), "财务审批", 1003L, "请付款", "通过");
    }

    @Test
    public void noAuditMessageAddsNothing() {
        // No auditMessage result is set, so even with an auditName the listener must leave the
        // entry empty.
        AgentExecution execution = execution("部门经理审批", 1002L);
        execution.getCurrentTask().setVariable("auditName", "同意");
        new AuditMsgWorkflow().notify(execution);
        assertEquals(0, rows().size());
    }

    @Test
    public void countersignCopiesTheCurrentNodesRecordsOfThisBillOnly() {
        record("3001", "会签", 1003L, "同意");
        record("3001", "部门经理审批", 1002L, "金额已核对");
        record("3001", "会签", 1004L, "需法务确认");
        // Same node but business key 3002, so this record must not be copied into bill 3001.
        record("3002", "会签", 1005L, "另一张单据");
        // The node name has a trailing space, yet the 会签 records are still expected to match; the
        // 部门经理审批 record is left out because its node differs.
        new CountersignMsgWorkflow().notify(execution("会签 ", 1004L));

        DynamicObjectCollection rows = rows();
        assertEquals(2, rows.size());
        // The result column comes from each record's result field, which record() always sets to
        // 同意.
        assertRow(rows.get(0), "会签", 1003L, "同意", "同意");
        assertRow(rows.get(1), "会签", 1004L, "需法务确认", "同意");
    }

    @Test
    public void countersignSkipsRecordsAlreadyInTheEntry() {
        record("3001", "会签", 1003L, "同意");
        record("3001", "会签", 1004L, "需法务确认");
        record("3001", "会签", 1005L, "同意");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(3001L, "jrx_contract");
        // A row for user 1003 at node 会签 with the same opinion is already present, so that record
        // must not be copied a second time.
        DynamicObject row = bill.getDynamicObjectCollection("jrx_approvalentry").addNew();
        row.set("jrx_approvenode", "会签");
        row.set("jrx_approvaluser", 1003L);
        row.set("jrx_approvalopinions", "同意");
        SaveServiceHelper.save(new DynamicObject[]{bill});

        new CountersignMsgWorkflow().notify(execution("会签", 1004L));
        // A second run checks that rows copied by the first run also count as present. The entry
        // ends with the manual row plus users 1004 and 1005, three rows in all.
        new CountersignMsgWorkflow().notify(execution("会签", 1004L));

        DynamicObjectCollection rows = rows();
        assertEquals(3, rows.size());
        assertEquals("需法务确认", rows.get(1).get("jrx_approvalopinions"));
        assertRow(rows.get(2), "会签", 1005L, "同意", "同意");
    }

    /**
     * Builds an execution for bill 3001 of entity jrx_contract whose current task carries the
     * zh_CN node name and the assignee id.
     */
    private static AgentExecution execution(String node, Long assignee) {
        AgentTask task = new AgentTask();
        task.setName(new LocaleString(Map.of("zh_CN", node)));
        task.setAssigneeId(assignee);
        AgentExecution execution = new AgentExecution();
        execution.setBusinessKey("3001");
        execution.setEntityNumber("jrx_contract");
        execution.setCurrentTask(task);
        return execution;
    }

    /**
     * Saves a workflow approval record whose result is always 同意, so every copied row shows that
     * result.
     */
    private static void record(String businessKey, String activity, Long user, String message) {
        DynamicObject r = new DynamicObject("wf_approvalrecord");
        r.set("businesskey", businessKey);
        r.set("activityname", activity);
        r.set("user", user);
        r.set("message", message);
        r.set("result", "同意");
        SaveServiceHelper.save(new DynamicObject[]{r});
    }

    private static DynamicObjectCollection rows() {
        // Reloads the bill from the Store rather than reusing an object, so assertions see saved
        // rows only.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(3001L, "jrx_contract");
        return bill.getDynamicObjectCollection("jrx_approvalentry");
    }

    private static void assertRow(DynamicObject row, String node, Long user, String opinion, String result) {
        assertEquals(node, row.get("jrx_approvenode"));
        assertEquals(user, row.get("jrx_approvaluser"));
        assertEquals(opinion, row.get("jrx_approvalopinions"));
        assertEquals(result, row.get("jrx_approvalresult"));
    }
}
