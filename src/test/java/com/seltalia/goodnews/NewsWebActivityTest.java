/*
 * Exercises NewsWebActivity, the article reader, with a fresh visitor account saved into
 * UserManager before each test. open builds the activity for a fixed article URL, fires
 * onPageFinished by hand so the reading bar and red box start, and waits for both red box
 * containers. The red box counts down on the main looper's clock, so tests advance that clock with
 * idleFor and then poll the server's coin total through coin. reset restores the static ad failure
 * switch and the NewsTimeManager singleton's reading clock, because both outlive a single test.
 */
package com.seltalia.goodnews;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.manager.NewsTimeManager;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.AwardActivity;
import com.seltalia.goodnews.ui.activitys.NewsWebActivity;
import com.seltalia.goodnews.ui.activitys.WxLoginActivity;
import com.seltalia.library.widgets.BrowserLayout;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsWebActivityTest {
    /**
     * Used both as the page to open and as the input to the MD5 tid check.
     */
    private static final String URL = TestSupport.SERVER + "news/article/1001-3.html";
    private String token;
    private NewsWebActivity a;

    @Before
    public void visitor() {
        JsonObject u = TestSupport.call("user/visitor", null, "{}");
        UserManager.getInstance().save(new Gson().fromJson(u, UserData.class));
        token = u.get("token").getAsString();
    }

    @After
    public void reset() throws Exception {
        TTMediationAdSdk.failLoads = false;
        for (String f : new String[] {"readMillis", "startedAt"}) {
            Field field = NewsTimeManager.class.getDeclaredField(f);
            field.setAccessible(true);
            field.setLong(NewsTimeManager.Companion.getInstance(), f.equals("readMillis") ? 0 : -1);
        }
    }

    private WebView open() {
        a = Robolectric.buildActivity(NewsWebActivity.class, new Intent().putExtra("NEWS_URL", URL)).setup().get();
        WebView web = ((BrowserLayout) a.findViewById(R.id.browser_news)).getWebView();
        // Robolectric's WebView never finishes loading on its own, so the client's callback is
        // called directly to start the page's timers.
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        TestSupport.waitFor(() -> a.findViewById(R.id.red_box_container) != null && a.findViewById(R.id.red_box_bottom_container) != null);
        return web;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int coin() {
        // Reads the coin balance from the server rather than from the screen, so credits are
        // checked where they are stored.
        return TestSupport.call("user/info", token, null).getAsJsonObject("userMsg").get("coin").getAsInt();
    }

    private Intent awardStarted() {
        // A one-element array lets the polling lambda keep the intent it found. The wait ends at
        // the first started activity, and that activity must be the award screen.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(AwardActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** A finished page shows the reading bar and the red box; its countdown reports the page's MD5 tid; the box opens the award screen; back closes. */
    @Test
    public void articleRedBoxCountsDownAndOpensAward() throws Exception {
        WebView web = open();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("进度:0/10", text(R.id.tv4));
        assertEquals("+20金币", text(R.id.tv_packet_coin));
        // A visitor tapping the reading bar's button is sent to login.
        a.findViewById(R.id.btn_go).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After 13 seconds the countdown has not ended; after 14 it has, and its end credits the
        // 20 coins shown on the red box.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals("0/1", text(R.id.tv_reward_num));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1/1", text(R.id.tv_reward_num));
        TestSupport.waitFor(() -> coin() == 20);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(() -> text(R.id.tv4).equals("进度:1/10"));
        // Padding to 32 hex digits keeps the leading zeros that BigInteger would drop, so this
        // matches the tid the page reported. Reporting it again leaves the balance at 20, so a tid
        // is credited only once.
        String tid = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(URL.getBytes("UTF-8"))));
        TestSupport.call("report/event", token, "{\"carrierType\":\"BAIDUNEWS_MINI\",\"tid\":\"" + tid + "\"}");
        assertEquals(20, coin());
        a.findViewById(R.id.llPlay).performClick();
        Intent award = awardStarted();
        assertEquals("BAIDU_NEWS", award.getStringExtra("main_carrier_type"));
        assertEquals(600, award.getIntExtra("main_cur_coin", 0));
        assertEquals(1, award.getIntExtra("main_cur_coupons", 0));
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Without the double offer the red box plays a reward video: no ad -> fallback, then the toast; an ad -> server credit and the award screen. */
    @Test
    public void rewardVideoPathAndFallback() {
        // Three HIGH_ACTIVITY award requests are made before the page opens; after the 14-second
        // countdown the balance is 9020.
        for (int i = 0; i < 3; i++) TestSupport.call("award/request", token, "{\"carrierType\":\"HIGH_ACTIVITY\"}");
        open();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        TestSupport.waitFor(() -> coin() == 9020);
        // With ad loads failing, the tap ends in the busy toast and starts nothing.
        TTMediationAdSdk.failLoads = true;
        a.findViewById(R.id.llPlay).performClick();
        TestSupport.waitFor(() -> "活动太火爆了，请稍候再试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        TTMediationAdSdk.failLoads = false;
        a.findViewById(R.id.llPlay).performClick();
        Intent award = awardStarted();
        assertEquals("BAIDU_NEWS", award.getStringExtra("main_carrier_type"));
        assertEquals(600, award.getIntExtra("main_cur_coin", 0));
        assertFalse(award.getBooleanExtra("main_temp_status", true));
        // 9620 is 9020 plus the 600 the award intent carries, so the server credit matches what
        // the screen was given.
        assertEquals(9620, coin());
    }
}
