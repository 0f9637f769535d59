/*
 * Robolectric tests of AwardActivity against the test server reached through TestSupport.call.
 * Before each test the app state is reset and a new visitor is saved as the current user; its
 * token is used for the test's own server queries. open passes carrier type, coins and coupons as
 * extras and brings the activity to resumed. The tests then click, resume and advance main-looper
 * time by hand, and check both the visible texts and the balance the server reports through
 * user/info.
 */
package com.seltalia.goodnews;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.AwardActivity;
import com.seltalia.goodnews.ui.activitys.BindMobileActivity;
import com.seltalia.goodnews.ui.activitys.MainActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AwardActivityTest {
    /**
     * Token of the last saved user; save replaces it, so later server queries act for that user.
     */
    private String token;
    /**
     * Controller and instance of the most recently opened AwardActivity; each open replaces both.
     */
    private ActivityController<AwardActivity> ctl;
    private AwardActivity a;

    @Before
    public void visitor() throws Exception {
        TestSupport.resetAppState();
        save(TestSupport.call("user/visitor", null, "{}"));
    }

    /**
     * The app's current user and the test's token come from the same server response, so the app
     * and the test act for one account.
     */
    private void save(JsonObject user) {
        UserManager.getInstance().save(new Gson().fromJson(user, UserData.class));
        token = user.get("token").getAsString();
    }

    /**
     * setup runs create, start and resume, so the activity's start-up work has begun when open
     * returns.
     */
    private void open(Intent i, String type, int coin, int coupons) {
        i.putExtra("main_carrier_type", type).putExtra("main_cur_coin", coin).putExtra("main_cur_coupons", coupons);
        a = (ctl = Robolectric.buildActivity(AwardActivity.class, i).setup()).get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject userMsg() {
        return TestSupport.call("user/info", token, null).getAsJsonObject("userMsg");
    }

    private void click(int id) {
        // Advances main-looper time by 600 ms first, running delayed posts that have come due, so
        // the click acts on the state they set up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        a.findViewById(id).performClick();
    }

    private void resume() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Pausing and resuming re-runs the activity's resume logic; the double-reward test relies
        // on this to make the activity re-check the install and the app usage.
        ctl.pause().resume();
    }

    private Intent started() {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent from the queue, so it must be kept from the call that returns it.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The article award shows its reward, the server's balance, the double offer and the ad; "普通领取" plays the video the server credits. */
    @Test
    public void articleAwardShowsBalanceAndNormalClaimPlaysVideo() {
        // The award is requested before the screen opens, so the balance already shows 1000 coins;
        // the normal claim then credits the 600 from the extras, giving 1000 + 600 = 1600.
        TestSupport.call("award/request", token, "{\"carrierType\":\"CPD\"}");
        open(new Intent(), "BAIDU_NEWS", 600, 1);
        TestSupport.waitFor(() -> text(R.id.tvAwardHigh).equals("超级加倍领取")
                && ((ViewGroup) a.findViewById(R.id.fl_ad_award)).getChildCount() > 0);
        // 1000 coins are shown as 0.10 yuan, the same rate as 2000 coins ≈ 0.20 in the my tab.
        assertEquals("(当前金币数：1000≈0.10元)", text(R.id.tvAwardCash));
        // The content text carries both extras: +600 coins, and +1 coupon at its end.
        assertTrue(text(R.id.tvAwardContent).contains("+600") && text(R.id.tvAwardContent).endsWith("+1"));
        assertEquals("普通领取", text(R.id.tvAwardNext));
        click(R.id.tvAwardNext);
        TestSupport.waitFor(() -> userMsg().get("coin").getAsInt() == 1600);
    }

    /** Double reward: video, install seen, app launched, usage checked, then the HIGH_ACTIVITY award is credited. */
    @Test
    public void doubleRewardFlowCreditsHighActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the app usage-stats access, so the later usage check can read the installed app's
        // foreground time.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        open(new Intent(), "TURN_DRAW_HIGH", 600, 1);
        TestSupport.waitFor(() -> text(R.id.tvAwardHigh).equals("超级加倍领取"));
        assertEquals("下载安装打开完成后可提现", text(R.id.tvAwardHighInfo));
        // The first click plays the video and shows the install reminder toast.
        click(R.id.tvAwardHigh);
        assertEquals("未完成安装前请勿关闭视频", ShadowToast.getTextOfLatestToast());
        // A fake install: the package, a launcher activity with a MAIN/LAUNCHER filter so a launch
        // intent resolves, and the PACKAGE_ADDED broadcast that tells the activity of it.
        String pkg = "com.example.weather";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        resume();
        TestSupport.waitFor(() -> text(R.id.tvAwardHigh).equals("打开APP完成后可提现"));
        click(R.id.tvAwardHigh);
        assertEquals(pkg, started().getComponent().getPackageName());
        // Usage stats ending now, with 60000 ms (one minute) in the foreground, are what the
        // activity's usage check reads on the next resume.
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(now)
                        .setLastTimeUsed(now).setTotalTimeInForeground(60000).build());
        resume();
        TestSupport.waitFor(() -> text(R.id.tvAwardHighContent).equals("任务已完成，快去提现吧"));
        // One more second of looper time lets timed work run before the server is polled for the
        // HIGH_ACTIVITY credit, which should bring the balance to 3000.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> userMsg().get("coin").getAsInt() == 3000);
    }

    /** Award texts per carrier type; the types that ask for it get their award credited by the server. */
    @Test
    public void textsPerCarrierType() {
        // Each row holds the carrier type, the coin extra, the coupon extra and the expected end
        // of the content text; CPD with 0 coins gives the not-enough-play message instead of an
        // amount.
        String[][] cases = {{"SIGN", "0", "2", "+2"}, {"CPD", "0", "0", "很遗憾,试玩时间不足"},
                {"CPD", "1000", "0", "+1000"}, {"DI_VEDIO", "0", "1", "+1"}, {"CHALLENGE_TURN", "0", "0", "大量金币已到账"},
                {"EATMEAL_SUBSIDY_NOT", "0", "0", "还未到吃饭时间"}, {"WITHDRAW_SUCCESSFULLY", "0", "0", "恭喜您，提现成功！"}};
        for (String[] c : cases) {
            open(new Intent(), c[0], Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            assertTrue(c[0], text(R.id.tvAwardContent).endsWith(c[3]));
        }
        // The total on the server, 1000 coins and 1 diamond, comes only from the rows whose type
        // requests an award; the other rows' extras change only the text.
        TestSupport.waitFor(() -> userMsg().get("coin").getAsInt() == 1000 && userMsg().get("diamonds").getAsInt() == 1);
    }

    /** CountDownTimerSupport ticks 3, 2, 1 then finishes: the back icon shows; the back key is swallowed. */
    @Test
    public void countdownThenBackIcon() {
        // Three one-second idles step the countdown text 3, 2, 1 and then end it. The back key is
        // sent as a down-up pair during the countdown to show it does not close the screen.
        open(new Intent(), "SIGN", 100, 0);
        assertEquals("3", text(R.id.tvAwardBack));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", text(R.id.tvAwardBack));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", text(R.id.tvAwardBack));
        assertEquals(View.GONE, a.findViewById(R.id.ivAwardBack).getVisibility());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivAwardBack).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvAwardBack).getVisibility());
        // Once the countdown ends, the back icon replaces the number and its click finishes the
        // activity.
        click(R.id.ivAwardBack);
        assertTrue(a.isFinishing());
    }

    /** Withdraw: a visitor must bind a phone; the server refuses a WeChat user without the sign days; after success "再次提现" opens the tasks tab. */
    @Test
    public void withdrawConfirmation() {
        // A withdrawal of 0.3 for unit SIGN3; for a visitor, the confirm click opens phone binding
        // instead of withdrawing.
        open(new Intent().putExtra("mUnitId", "SIGN3").putExtra("mCash", 0.3), "WITHDRAWAL_SIGN_SUCCEED", 0, 0);
        assertEquals("确定提现0.3元至微信", text(R.id.tvAwardContent));
        click(R.id.tvAwardHigh);
        assertEquals(BindMobileActivity.class.getName(), started().getComponent().getClassName());
        // An openid built from the token keeps the WeChat account new for each run, and save
        // switches the test to the logged-in user and token.
        save(TestSupport.call("user/wxLogin", token, "{\"wxInfo\":{\"openid\":\"t2" + token + "\",\"nickname\":\"小明\"}}"));
        open(new Intent().putExtra("mUnitId", "SIGN3").putExtra("mCash", 0.3), "WITHDRAWAL_WELFARE_SUCCEED", 0, 0);
        assertEquals("小明", text(R.id.wechat_nickname));
        click(R.id.tvAwardHigh);
        // This user has no sign-in days, so the server refuses, its message is toasted, and the
        // button keeps its text.
        TestSupport.waitFor(() -> "连续签到3天后可提现".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("确定提现", text(R.id.tvAwardHigh));
        open(new Intent(), "WITHDRAW_SUCCESSFULLY", 0, 0);
        assertEquals("再次提现", text(R.id.tvAwardHigh));
        click(R.id.tvAwardHigh);
        // The success screen's button returns to MainActivity with the tasks tab type.
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("FRAGMENT_TAG_FOUR", main.getStringExtra("type"));
    }
}
