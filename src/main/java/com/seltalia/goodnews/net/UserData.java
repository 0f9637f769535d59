/*
 * The user that BasePresenter.visitorLogin and LoginPresenter.wxLogin parse with Resp.bean and
 * store through UserManager. The String fields start as empty strings, so a key missing from the
 * answer reads as empty rather than null.
 */
package com.seltalia.goodnews.net;

/** The user object of user/visitor and user/wxLogin. */
public class UserData {
    private String userId = "";
    private String token = "";
    private boolean isLogin;
    private String mobile = "";
    private String wxOpenid = "";
    private String wxName = "";
    private String wxHeadImg = "";

    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public boolean isLogin() { return isLogin; }
    public String getMobile() { return mobile; }
    public String getWxOpenid() { return wxOpenid; }
    public String getWxName() { return wxName; }
    public String getWxHeadImg() { return wxHeadImg; }
}
