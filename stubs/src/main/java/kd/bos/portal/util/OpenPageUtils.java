// Stand-in of the host platform: opens an app menu's page: shows its form, with its parameters, on the view.
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenPageUtils {

    @SuppressWarnings("unchecked")
    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId((String) params.get("formnumber"));
        fsp.setAppId(appId);
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> custom = new HashMap<>();
        Object parameter = params.get("parameter");
        if (parameter instanceof Map) {
            custom.putAll((Map<String, Object>) parameter);
        } else if (parameter != null) {
            custom.put("parameter", parameter);
        }
        fsp.setCustomParams(custom);
        view.showForm(fsp);
    }
}
