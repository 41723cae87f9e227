// Stand-in of the host platform: apps' new features (portal_appfeature) and each user's flag (portal_userfeature), by app number.
package kd.bos.sysint.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PortalAppFeaturesCache {

    /** True while the user is still to see the app's feature: a feature and no flag of the user saying otherwise. */
    public boolean getUserAppFeatureFlag(Long userId, String appNumber) {
        DynamicObject seen = userFlag(userId, appNumber);
        return feature(appNumber) != null && (seen == null || Boolean.TRUE.equals(seen.get("flag")));
    }

    public Map<String, String> getAppFeatrue(String appNumber) {
        DynamicObject feature = feature(appNumber);
        Map<String, String> out = new HashMap<>();
        if (feature != null) {
            out.put("id", feature.getString("id"));
            out.put("url", feature.getString("url"));
            out.put("title", feature.getString("title"));
        }
        return out;
    }

    public Date getAppFeatureLastUpdateTime(String appNumber) {
        DynamicObject feature = feature(appNumber);
        return feature == null ? null : feature.getDate("updatetime");
    }

    public void updateUserAppFeatureFlag(Long userId, String appNumber, boolean flag, Date updateTime) {
        DynamicObject seen = userFlag(userId, appNumber);
        if (seen == null) {
            seen = new DynamicObject("portal_userfeature");
            seen.set("user", userId);
            seen.set("appnumber", appNumber);
        }
        seen.set("flag", flag);
        seen.set("updatetime", updateTime);
        SaveServiceHelper.save(new DynamicObject[]{seen});
    }

    private static DynamicObject feature(String appNumber) {
        return BusinessDataServiceHelper.loadSingle("portal_appfeature", new QFilter[]{new QFilter("appnumber", "=", appNumber)});
    }

    private static DynamicObject userFlag(Long userId, String appNumber) {
        return BusinessDataServiceHelper.loadSingle("portal_userfeature",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("appnumber", "=", appNumber)});
    }
}
