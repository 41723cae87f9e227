// Stand-in of the host platform: apps and their menus.
package kd.bos.entity;

import java.util.List;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
