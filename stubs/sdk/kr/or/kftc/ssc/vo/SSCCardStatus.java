// Stand-in for the KFTC SSC SDK's card status: user (PIN) state and app (registration) state.
package kr.or.kftc.ssc.vo;

public class SSCCardStatus {
    private final String userStatus, userStatusStr, appStatus, appStatusStr;

    public SSCCardStatus(String userStatus, String userStatusStr, String appStatus, String appStatusStr) {
        this.userStatus = userStatus;
        this.userStatusStr = userStatusStr;
        this.appStatus = appStatus;
        this.appStatusStr = appStatusStr;
    }

    public String getUserStatus() { return userStatus; }
    public String getUserStatusStr() { return userStatusStr; }
    public String getAppStatus() { return appStatus; }
    public String getAppStatusStr() { return appStatusStr; }
}
