// Stand-in of the host platform: base of operation plug-ins (the host's hooks do nothing).
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;

public class AbstractOperationServicePlugIn {

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
