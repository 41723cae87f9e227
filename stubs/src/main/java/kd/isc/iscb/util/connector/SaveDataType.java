// Stand-in of the host platform: how a connector row was saved.
package kd.isc.iscb.util.connector;

public enum SaveDataType {
    UPDATE,
    INSERT
}
