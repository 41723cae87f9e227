// Stand-in of the host platform: finds the app of a form.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
