// Stand-in of the host platform: the management-centre login service.
package kd.bos.dc.mc;

public class LoginMCService {

    public static LoginMCService create() {
        return new LoginMCService();
    }

    public boolean getGrayEnvironmentInfo() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
