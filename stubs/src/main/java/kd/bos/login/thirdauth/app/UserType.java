// Stand-in of the host platform: how a sign-in names its user.
package kd.bos.login.thirdauth.app;

public enum UserType {
    USER_NAME
}
