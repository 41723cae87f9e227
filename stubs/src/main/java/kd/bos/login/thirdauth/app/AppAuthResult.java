// Stand-in of the host platform: the outcome of a third-party sign-in.
package kd.bos.login.thirdauth.app;

public class AppAuthResult {

    private boolean succeed;
    private String userFlag;
    private UserType userType;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
