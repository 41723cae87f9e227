// Stand-in of the host platform: the workflow execution handed to a workflow plug-in, built by the host.
package kd.bos.workflow.api;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.workflow.api.constants.WFTaskResultEnum;

public class AgentExecution {

    private final Map<WFTaskResultEnum, Object> currentTaskResults = new EnumMap<>(WFTaskResultEnum.class);
    private AgentTask currentTask;
    private String businessKey;
    private String entityNumber;

    public Object getCurrentTaskResult(WFTaskResultEnum key) {
        return currentTaskResults.get(key);
    }

    public void setCurrentTaskResult(WFTaskResultEnum key, Object value) {
        currentTaskResults.put(key, value);
    }

    public AgentTask getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(AgentTask currentTask) {
        this.currentTask = currentTask;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
