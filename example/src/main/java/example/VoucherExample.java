/*
 * Runs one of three voucher sync entry points, chosen by command. "voucher-operation" calls the
 * operation plug-in's afterExecuteOperationTransaction with the input's operationKey and reports
 * only that key. "voucher-view" sends the input "row" through SyncVoucherViewFromEas, and any
 * other command sends it through SyncVoucherFormEas. Both report the connector response's message
 * and type, each run using a fresh context and an empty map.
 */
package example;

import java.util.HashMap;

import com.alibaba.fastjson.JSONObject;
import com.torvilix.service.SyncVoucherFormEas;
import com.torvilix.service.SyncVoucherViewFromEas;
import com.torvilix.service.SyncVoucherViewFromEasTest;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;

/** A connector row synced into a voucher by either handler, or the operation plug-in after an operation. */
final class VoucherExample {

    private VoucherExample() {
    }

    static void run(String command, JSONObject input, JSONObject report) {
        if ("voucher-operation".equals(command)) {
            String key = input.getString("operationKey");
            new SyncVoucherViewFromEasTest().afterExecuteOperationTransaction(new AfterOperationArgs(key));
            report.put("operationKey", key);
            return;
        }
        TargetDataHandler handler = "voucher-view".equals(command) ? new SyncVoucherViewFromEas() : new SyncVoucherFormEas();
        Response response = handler.exec(new ConnectorContext(), input.getJSONObject("row"), new HashMap<>(), null);
        report.put("response", new JSONObject(true).fluentPut("message", response.getMessage())
                .fluentPut("type", response.getType()));
    }
}
