// Stand-in of the host platform: arguments after an operation ran.
package kd.bos.entity.plugin.args;

public class AfterOperationArgs {

    private final String operationKey;

    public AfterOperationArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
