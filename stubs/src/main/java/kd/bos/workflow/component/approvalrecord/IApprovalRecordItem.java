// Stand-in of the host platform: one approval record (user, opinion, result).
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    Long getUserId();

    String getMessage();

    String getResult();
}
