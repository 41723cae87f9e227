// Stand-in of the host platform: the approval records of one workflow activity.
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {

    String getActivityName();

    List<IApprovalRecordItem> getChildren();
}
