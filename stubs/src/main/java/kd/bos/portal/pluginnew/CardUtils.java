// Stand-in of the host platform: portal menu helpers (hidden, black-listed and showable menus).
package kd.bos.portal.pluginnew;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class CardUtils {

    public static String getMainViewFormId(IFormView view) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<String> getHideMenus() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<String> getProductBlackMenus(String appId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void setCurShowableMenuList(IPageCache pageCache, List<String> menuIds) {
        pageCache.put("curShowableMenuList", SerializationUtils.toJsonString(menuIds));
    }
}
