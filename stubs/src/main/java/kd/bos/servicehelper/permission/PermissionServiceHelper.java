// Stand-in of the host platform: user rights on apps and menus.
package kd.bos.servicehelper.permission;

import java.util.List;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<String> getAllNoPermMenuIdsByAppId(long userId, String appId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
