// Stand-in of the host platform: user image paths.
package kd.bos.portal.util;

public class ImageUtil {

    public static String getCurrentUserAvatarPath(boolean full) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
