// Stand-in of the host platform: the current session's open views (the stand-in's views by page id).
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.standin.FormView;

public class SessionManager {

    public static SessionManager getCurrent() {
        return new SessionManager();
    }

    public IFormView getViewNoPlugin(String pageId) {
        return FormView.find(pageId);
    }
}
