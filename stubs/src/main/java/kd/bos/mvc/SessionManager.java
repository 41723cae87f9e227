// Stand-in of the host platform: the current session's views.
package kd.bos.mvc;

import kd.bos.form.IFormView;

public class SessionManager {

    public static SessionManager getCurrent() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public IFormView getViewNoPlugin(String pageId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
