// Stand-in of the host platform: keys of a workflow task's results.
package kd.bos.workflow.api.constants;

public enum WFTaskResultEnum {
    auditMessage
}
