// Stand-in of the host platform: an app's activity messages (portal_activitymsg by appnumber), sent to the main page on a thread.
package kd.bos.portal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.threads.ThreadPools;

public class PortalMessageUtils {

    public static void showActivityMessageAsync(String mainPageId, String appNum) {
        ThreadPools.executeOnce("showActivityMessage", () -> {
            IFormView mainView = SessionManager.getCurrent().getViewNoPlugin(mainPageId);
            List<String> messages = new ArrayList<>();
            for (DynamicObject r : Store.find("portal_activitymsg", new QFilter[]{new QFilter("appnumber", "=", appNum)})) {
                messages.add(r.getString("message"));
            }
            if (mainView != null && !messages.isEmpty()) {
                Map<String, Object> action = new HashMap<>();
                action.put("appNum", appNum);
                action.put("messages", messages);
                mainView.getService(IClientViewProxy.class).addAction("showActivityMessage", action);
            }
        });
    }
}
