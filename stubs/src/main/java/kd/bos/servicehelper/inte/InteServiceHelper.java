// Stand-in of the host platform: the enabled languages.
package kd.bos.servicehelper.inte;

import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
