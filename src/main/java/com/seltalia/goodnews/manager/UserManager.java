package com.seltalia.goodnews.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltalia.goodnews.WenshuApplication;
import com.seltalia.goodnews.net.UserData;

/**
 * The current user, kept in SharedPreferences so it survives restarts. A visitor (guest) has a user
 * id and a token, but only a WeChat or mobile login makes {@link #isLogin()} true.
 */
public class UserManager {
    private static UserManager instance;
    private final SharedPreferences sp;

    private UserManager() {
        sp = WenshuApplication.Companion.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) instance = new UserManager();
        return instance;
    }

    private String str(String key) {
        return sp.getString(key, "");
    }

    /** Stores the user the server answered with (visitor or logged-in). */
    public void save(UserData user) {
        sp.edit().putString("userId", user.getUserId()).putString("token", user.getToken())
                .putBoolean("isLogin", user.isLogin()).putString("mobile", user.getMobile())
                .putString("wxOpenid", user.getWxOpenid()).putString("wxName", user.getWxName())
                .putString("wxHeadImg", user.getWxHeadImg()).apply();
    }

    public boolean isLogin() { return sp.getBoolean("isLogin", false); }
    public String getUserId() { return str("userId"); }
    public String getToken() { return str("token"); }
    public String getMobile() { return str("mobile"); }
    public String getWxOpenid() { return str("wxOpenid"); }
    public String getWxName() { return str("wxName"); }
    public String getWxHeadImg() { return str("wxHeadImg"); }

    /** The coin balance as a whole number string ("0" before the server told one). */
    public String getCoin() { return sp.getString("coin", "0"); }
    public void setCoin(String coin) { sp.edit().putString("coin", coin).apply(); }
    public String getDiamonds() { return sp.getString("diamonds", "0"); }
    public void setDiamonds(String diamonds) { sp.edit().putString("diamonds", diamonds).apply(); }

    /** The hall message's "show click" flag: show the shredded-hair hint over ads. */
    public boolean isShowShreddedHair() { return sp.getBoolean("showClick", false); }
    public void setShowClick(boolean show) { sp.edit().putBoolean("showClick", show).apply(); }
}
