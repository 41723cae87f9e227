// Stand-in of the host platform: the connector call's context (no members used).
package kd.isc.iscb.util.connector.server;

public class ConnectorContext {
}
