// Stand-in of the host platform: workflow queries.
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class WorkflowServiceHelper {

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
