// Stand-in of the host platform: shortcut settings.
package kd.bos.portal.util;

import kd.bos.form.IFormView;

public class ShortCutUtils {

    public static void showAdvancesetting(IFormView view) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
