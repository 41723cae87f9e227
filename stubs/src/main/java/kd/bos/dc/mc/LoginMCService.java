// Stand-in of the host platform: the management-centre login service (gray environment: setting mc.grayEnvironment).
package kd.bos.dc.mc;

public class LoginMCService {

    public static LoginMCService create() {
        return new LoginMCService();
    }

    public boolean getGrayEnvironmentInfo() {
        return Boolean.getBoolean("mc.grayEnvironment");
    }
}
