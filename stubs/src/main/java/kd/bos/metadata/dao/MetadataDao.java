// Stand-in of the host platform: reads form metadata.
package kd.bos.metadata.dao;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
