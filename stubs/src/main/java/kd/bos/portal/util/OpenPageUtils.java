// Stand-in of the host platform: opens an app menu's page.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.IFormView;

public class OpenPageUtils {

    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
