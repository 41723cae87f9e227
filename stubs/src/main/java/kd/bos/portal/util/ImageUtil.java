// Stand-in of the host platform: the current user's avatar (bos_user picturefield), full: after the domain URL.
package kd.bos.portal.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.url.UrlService;

public class ImageUtil {

    public static String getCurrentUserAvatarPath(boolean full) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getUserId(), "bos_user");
        String path = user == null ? null : user.getString("picturefield");
        String domain = UrlService.getDomainContextUrl();
        return path != null && full && domain != null ? domain + "/" + path : path;
    }
}
