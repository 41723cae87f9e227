// Stand-in of the host platform: reads base-app parameters (settings of the same name).
package kd.bos.common;

public class BaseAppParameterServiceHelper {

    public static Object getParameterFromCache(String name) {
        return System.getProperty(name);
    }
}
