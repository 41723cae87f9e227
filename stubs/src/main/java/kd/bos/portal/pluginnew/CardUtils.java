// Stand-in of the host platform: portal menu helpers (hidden menus in portal_hiddenmenu, black-listed in portal_blackmenu).
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class CardUtils {

    public static String getMainViewFormId(IFormView view) {
        IFormView main = view.getMainView();
        return main == null ? null : main.getFormShowParameter().getFormId();
    }

    public static List<String> getHideMenus() {
        return menuIds("portal_hiddenmenu", new QFilter[0]);
    }

    /** The black-listed menus of the app whose id or number is given. */
    public static List<String> getProductBlackMenus(String appId) {
        AppInfo app = AppMetadataCache.getAppInfo(appId);
        return app == null ? new ArrayList<>() : menuIds("portal_blackmenu", new QFilter[]{new QFilter("bizapp", "=", app.getId())});
    }

    public static void setCurShowableMenuList(IPageCache pageCache, List<String> menuIds) {
        pageCache.put("curShowableMenuList", SerializationUtils.toJsonString(menuIds));
    }

    private static List<String> menuIds(String entity, QFilter[] filters) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject r : Store.find(entity, filters)) {
            ids.add(r.getString("menu"));
        }
        return ids;
    }
}
