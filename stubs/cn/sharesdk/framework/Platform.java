// Stand-in for ShareSDK's Platform (WeChat sign-in). Not the real SDK: the client counts as valid only
// when the WeChat package is installed, and showUser answers with this device's WeChat profile, a
// stable identity kept in the app's preferences (WeChat gives no real nickname, avatar, sex or region
// since 2021, so those are "微信用户", empty and 0, the country taken from the device locale).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.seltalia.goodnews.WenshuApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        try {
            context().getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in (account null = the device's WeChat user) and delivers the profile asynchronously. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.onComplete(this, ACTION_USER_INFOR, profile());
        });
    }

    private HashMap<String, Object> profile() {
        Context ctx = context();
        SharedPreferences sp = ctx.getSharedPreferences("sharesdk_wechat", Context.MODE_PRIVATE);
        String key = sp.getString("union_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("union_key", key).apply();
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("unionid", "u" + key);
        res.put("openid", "o" + UUID.nameUUIDFromBytes((ctx.getPackageName() + key).getBytes()).toString().replace("-", ""));
        res.put("nickname", "微信用户" + key.substring(key.length() - 4));
        res.put("headimgurl", "");
        res.put("sex", 0);
        res.put("province", "");
        res.put("city", "");
        res.put("country", Locale.getDefault().getCountry());
        return res;
    }

    private static Context context() {
        return WenshuApplication.Companion.getContext();
    }
}
