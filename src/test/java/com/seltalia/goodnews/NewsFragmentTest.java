/*
 * Drives the main screen's news feed under Robolectric against TestSupport.SERVER three ways: as a
 * guest, as a signed-in user and through the channel tabs. Each test first seeds the account
 * through MainActivityTest.fresh and then calls start. start builds MainActivity and blocks until
 * the feed has filled its coin label and inflated both red box containers. The act and web fields
 * are set by start and read by every helper, so start must run before text, tap or link. Clicks go
 * through tap, which drains the main looper and returns the next screen the activity asked to
 * start.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.ui.activitys.*;
import com.seltalia.goodnews.ui.fragment.TasksFragment;
import com.seltalia.library.widgets.BrowserLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * The activity under test and the WebView inside its browser layout; both are replaced on each
     * start call.
     */
    private MainActivity act;
    private WebView web;

    private void start() {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = ((BrowserLayout) act.findViewById(R.id.browser)).getWebView();
        // The coin label and the red box views fill in only after server replies, so asserting
        // before this wait would see an empty label or a null container.
        TestSupport.waitFor(() -> text(R.id.tv_coin).length() > 0 && act.findViewById(R.id.red_box_container) != null
                && act.findViewById(R.id.red_box_bottom_container) != null);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs the work the click posted. The result is the next started
     * intent, or null when the click opened nothing, and reading it removes it from the shadow's
     * queue.
     */
    private Intent tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    private static void opens(Class<?> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    /**
     * True means the app handled the URL itself instead of letting the WebView load it.
     */
    private boolean link(String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test // Guest: hall "0≈0.00元", newcomer dialog (start -> login), icons, boxes and links gated to login; tel: dials
    public void guestFeedGoesToLogin() throws Exception {
        // Seeds a guest state before the activity starts; the returned object is not needed here.
        MainActivityTest.fresh(false);
        start();
        assertEquals("0≈0.00元", text(R.id.tv_coin));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("+2000金币", ((TextView) d.findViewById(R.id.tv_newcomer_coin)).getText().toString());
        // The newcomer dialog's start button must send a guest to login tagged "Newcomer" and
        // close the dialog.
        Intent i = tap(d.findViewById(R.id.tv_start));
        opens(WxLoginActivity.class, i);
        assertEquals("Newcomer", i.getStringExtra("type"));
        assertFalse(d.isShowing());
        for (int id : new int[] {R.id.iv_sign, R.id.iv_red_packet, R.id.iv_turn_table, R.id.llPlay, R.id.btn_go}) {
            opens(WxLoginActivity.class, tap(act.findViewById(id)));
        }
        // A guest's article link is left to the WebView: the client returns false and no screen is
        // started.
        assertFalse(link(TestSupport.SERVER + "news/article/1001-1.html"));
        assertNull(shadowOf(act).getNextStartedActivity());
        // A tel: link is taken over and turned into an ACTION_DIAL intent carrying the same URI.
        assertTrue(link("tel:10086"));
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
    }

    @Test // User: hall "N≈X元" cut to 2 places, new-user reward, sign dialog, icons, links, red box, bubble, done reading task
    public void userFeedOpensItsScreens() throws Exception {
        JsonObject u = MainActivityTest.fresh(true);
        String token = u.get("token").getAsString();
        // Credits 19999 coins directly to the user, then reports ten distinct tids, t0 to t9, so
        // that reading progress reaches 10/10.
        TestSupport.call("ad/reward", "", "{\"userId\":\"" + u.get("userId").getAsString() + "\",\"carrierType\":\"T1\",\"coin\":19999,\"extraId\":\"\"}");
        for (int n = 0; n < 10; n++) TestSupport.call("report/event", token, "{\"carrierType\":\"BAIDUNEWS_MINI\",\"tid\":\"t" + n + "\"}");
        start();
        // The label shows 21199 coins as 2.11 rather than 2.12, so the amount is cut to two
        // places, not rounded.
        assertEquals("21199≈2.11元", text(R.id.tv_coin));
        // A signed-in user gets the newcomer reward screen started on launch, carrying 2000 coins,
        // instead of the guest dialog.
        Intent i = shadowOf(act).getNextStartedActivity();
        opens(NewcomerActivity.class, i);
        assertEquals(2000, i.getIntExtra("main_cur_coin", 0));
        i = tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign));
        opens(WrapperActivity.class, i);
        assertEquals(4, i.getIntExtra("wrapper_type", 0));
        assertEquals(4, tap(act.findViewById(R.id.iv_sign)).getIntExtra("wrapper_type", 0));
        opens(WithdrawActivity.class, tap(act.findViewById(R.id.iv_red_packet)));
        assertEquals(3, tap(act.findViewById(R.id.iv_turn_table)).getIntExtra("wrapper_type", 0));
        String article = TestSupport.SERVER + "news/article/1001-1.html";
        // A signed-in user's article link is handled by the app and opened in NewsWebActivity with
        // the URL passed as NEWS_URL, while a channel page link stays in the WebView.
        assertTrue(link(article));
        i = shadowOf(act).getNextStartedActivity();
        opens(NewsWebActivity.class, i);
        assertEquals(article, i.getStringExtra("NEWS_URL"));
        assertFalse(link(TestSupport.SERVER + "news/1022.html"));
        assertEquals("请领取奖励", text(R.id.tv_bubble));
        i = tap(act.findViewById(R.id.llPlay));
        opens(AwardActivity.class, i);
        assertEquals("BAIDU_NEWS", i.getStringExtra("main_carrier_type"));
        assertEquals(600, i.getIntExtra("main_cur_coin", 0));
        assertEquals("立即领取", text(R.id.tv_bubble1));
        assertEquals("HOME_BUBBLE1", tap(act.findViewById(R.id.fl_bubble1)).getStringExtra("main_carrier_type"));
        assertEquals("进度:10/10", text(R.id.tv4));
        assertEquals("领奖励", text(R.id.btn_go));
        // With progress full, the button claims the reward by switching to the fourth tab and
        // showing TasksFragment rather than by starting a screen.
        tap(act.findViewById(R.id.btn_go));
        assertTrue(act.findViewById(R.id.tab_iv_four).isSelected());
        assertTrue(act.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TasksFragment && !f.isHidden()));
    }

    @Test // Channels: tabs from ChannelManager load their page, 1095 toasts, the "more" grid selects a channel
    public void channelTabsAndMoreGridLoadChannels() throws Exception {
        MainActivityTest.fresh(false);
        start();
        // The tab label's first child holds one view per channel, and each of those views has its
        // title as its second child.
        ViewGroup strip = (ViewGroup) ((ViewGroup) act.findViewById(R.id.tab_label)).getChildAt(0);
        assertEquals(10, strip.getChildCount());
        assertEquals("热点", ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(1)).getText().toString());
        // Before any tap the WebView already shows the 1022 page; tapping tabs 1 and 2 then loads
        // each tab's own page.
        assertEquals(TestSupport.SERVER + "news/1022.html", shadowOf(web).getLastLoadedUrl());
        tap(strip.getChildAt(1));
        assertEquals(TestSupport.SERVER + "news/1001.html", shadowOf(web).getLastLoadedUrl());
        tap(strip.getChildAt(2));
        assertEquals(TestSupport.SERVER + "news/1095.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("若视频卡顿，请下拉刷新", ShadowToast.getTextOfLatestToast());
        tap(act.findViewById(R.id.tv_more));
        PopupWindow p = shadowOf(act.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        RecyclerView rv = p.getContentView().findViewById(R.id.rv_popup);
        assertEquals(10, rv.getAdapter().getItemCount());
        // The popup's list has no rows until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        tap(rv.findViewHolderForAdapterPosition(5).itemView);
        assertFalse(p.isShowing());
        assertEquals(TestSupport.SERVER + "news/1006.html", shadowOf(web).getLastLoadedUrl());
    }
}
