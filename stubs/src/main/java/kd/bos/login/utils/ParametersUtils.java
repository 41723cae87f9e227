// Stand-in of the host platform: a data centre's common parameters.
package kd.bos.login.utils;

import java.util.Map;

import kd.bos.dc.api.model.Account;

public class ParametersUtils {

    public static Map<String, Object> getCommonParameters(Account account) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
