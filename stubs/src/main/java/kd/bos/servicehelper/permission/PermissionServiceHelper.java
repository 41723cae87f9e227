// Stand-in of the host platform: user rights: admins (bos_user isadmin), forbidden menus (portal_nopermmenu).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        return user != null && Boolean.TRUE.equals(user.get("isadmin"));
    }

    public static List<String> getAllNoPermMenuIdsByAppId(long userId, String appId) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject r : Store.find("portal_nopermmenu",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("bizapp", "=", appId)})) {
            ids.add(r.getString("menu"));
        }
        return ids;
    }
}
