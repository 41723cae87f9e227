// Stand-in of the host platform: the main page; gives its new-user guide data.
package kd.bos.portal.plugin;

import java.util.Map;

import kd.bos.form.IFormView;

public class MainPagePlugin {

    public static Map<String, Object> getHomepageGuideData(IFormView mainView) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
