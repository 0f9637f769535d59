/*
 * Robolectric tests of the WeChat login screen, run against the local HTTP server at
 * TestSupport.SERVER and the ShareSDK sign-in stub. Before each test the app state is reset, a new
 * visitor is registered on the server and saved as the stored user, and the activity is built and
 * resumed. loginScreen follows the successful path to MainActivity and checks that the stored user
 * keeps the visitor's id. loginRefused walks the failures in order, each stage needing the setup
 * of the one before: WeChat must be installed before the permission is asked for.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.google.gson.Gson;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.*;
import java.time.Duration;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the visitor created in open(); after WeChat login the stored user must still have it.
     */
    private String visitorId;
    private WxLoginActivity a;

    @Before
    public void open() throws Exception {
        // Must run first, or the stored user and click times of the previous test carry over.
        TestSupport.resetAppState();
        UserData v = new Gson().fromJson(TestSupport.call("user/visitor", null, "{\"oaid\":\"t3\"}"), UserData.class);
        // Saved before the activity is built, so the activity already finds this visitor stored
        // when it is created.
        UserManager.getInstance().save(v);
        visitorId = v.getUserId();
        a = Robolectric.buildActivity(WxLoginActivity.class, new Intent(app, WxLoginActivity.class)).setup().get();
    }

    private Intent click(int id) {
        // Moving the main looper's clock on by one second keeps successive clicks apart in time
        // and runs anything pending; the result is null when the click started no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The Platform stub's isClientValid looks up exactly this package name, so WeChat counts as
     * installed only after this call.
     */
    private void installWeChat() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    // Agreement links, mobile login, WeChat login through the sign-in stand-in and the server.
    @Test
    public void loginScreen() {
        TextView agreement = a.findViewById(R.id.tvLoginAgreement);
        // At least two clickable spans are expected; with fewer, links[1] throws.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        String[][] pages = {{"用户注册协议", "page/register.html"}, {"用户隐私协议", "page/privacy.html"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(agreement);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(pages[i][0], web.getStringExtra("web_title"));
            assertEquals(TestSupport.SERVER + pages[i][1], web.getStringExtra("web_url"));
        }
        assertEquals(MobileLoginActivity.class.getName(), click(R.id.tvLoginMobile).getComponent().getClassName());
        installWeChat();
        // Granted up front, so the WeChat click goes on to sign-in instead of asking for the
        // permission as in loginRefused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        click(R.id.rlLoginWx);
        // The stub posts the profile to the main looper and the server call follows, so the test
        // polls until the activity finishes.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        UserManager um = UserManager.getInstance();
        assertTrue(um.isLogin());
        assertEquals(visitorId, um.getUserId());
        // The stub names each profile 微信用户 followed by the last four characters of its stored key.
        assertTrue(um.getWxName().startsWith("微信用户"));
        // Read straight from the server with the stored token, not from the app's cached user.
        assertEquals(0, TestSupport.call("user/info", um.getToken(), null).getAsJsonObject("userMsg").get("coin").getAsInt());
    }

    // Error paths: WeChat missing, permission refused, server refusing the profile; then back closes.
    @Test
    public void loginRefused() {
        // Without WeChat installed the click starts nothing and asks for no permission; only the
        // toast shows.
        assertNull(click(R.id.rlLoginWx));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getLastRequestedPermission());
        installWeChat();
        click(R.id.rlLoginWx);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, req.requestedPermissions);
        // Robolectric never answers a permission request itself, so the denial is passed back by
        // hand.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未获得设备权限，请在系统设置中开启", ShadowToast.getTextOfLatestToast());
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("openid", "");
        profile.put("sex", 0);
        // Calls the sign-in callback directly with an empty openid, skipping the stub's generated
        // profile.
        a.onLogin("Wechat", profile);
        TestSupport.waitFor(() -> "微信授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(a.isFinishing());
        click(R.id.ivLoginBack);
        assertTrue(a.isFinishing());
    }
}
