// Stand-in of the host platform: flex field metadata lookup.
package kd.bos.entity.flex;

public class FlexEntityMetaUtils {

    public static FlexProperty getFlexProperty(String flexField) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
