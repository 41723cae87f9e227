// Stand-in of the host platform: portal activity messages.
package kd.bos.portal.util;

public class PortalMessageUtils {

    public static void showActivityMessageAsync(String mainPageId, String appNum) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
