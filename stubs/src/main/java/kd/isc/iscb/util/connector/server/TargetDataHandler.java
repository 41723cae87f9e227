// Stand-in of the host platform: a connector handler that writes one source row.
package kd.isc.iscb.util.connector.server;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.Response;

public interface TargetDataHandler {

    Response exec(ConnectorContext context, Map<String, Object> data, Map<String, List<String>> map, String s);
}
