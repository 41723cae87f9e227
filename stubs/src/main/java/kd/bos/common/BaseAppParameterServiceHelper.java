// Stand-in of the host platform: reads base-app parameters.
package kd.bos.common;

public class BaseAppParameterServiceHelper {

    public static Object getParameterFromCache(String name) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
