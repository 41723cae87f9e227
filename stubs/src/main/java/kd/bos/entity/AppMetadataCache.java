// Stand-in of the host platform: apps (portal_app) and their menus (portal_appmenu, bizapp = app id) from the store.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class AppMetadataCache {

    /** The app whose id or number is given; null when none. */
    public static AppInfo getAppInfo(String appId) {
        List<DynamicObject> found = Store.find("portal_app",
                new QFilter[]{new QFilter("id", "=", appId).or(new QFilter("number", "=", appId))});
        if (found.isEmpty()) {
            return null;
        }
        AppInfo app = new AppInfo();
        app.setId(found.get(0).getString("id"));
        app.setNumber(found.get(0).getString("number"));
        return app;
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        List<AppMenuInfo> menus = getAppMenusInfoByAppId(appId);
        return menus == null ? null : menus.stream().filter(m -> menuId.equals(m.getId())).findFirst().orElse(null);
    }

    /** The menus of the app whose id or number is given, in store order; null when there is no such app. */
    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        AppInfo app = getAppInfo(appId);
        if (app == null) {
            return null;
        }
        List<AppMenuInfo> menus = new ArrayList<>();
        for (DynamicObject r : Store.find("portal_appmenu", new QFilter[]{new QFilter("bizapp", "=", app.getId())})) {
            AppMenuInfo menu = new AppMenuInfo();
            menu.setId(r.getString("id"));
            menu.setParentId(r.getString("parentid"));
            menu.setFormId(r.getString("formid"));
            Object name = r.get("name");
            menu.setName(name instanceof LocaleString ? (LocaleString) name : name == null ? null : new LocaleString(name.toString()));
            menu.setParams(r.getString("params"));
            menu.setParamType(r.get("paramtype"));
            menu.setOpenType(r.get("opentype"));
            menu.setPermission(r.get("permission"));
            menu.setNaviVector(r.get("navivector"));
            menus.add(menu);
        }
        return menus;
    }
}
