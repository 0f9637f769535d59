/*
 * Robolectric tests of the my tab (MyFragment), hosted in MainActivity or alone in
 * WrapperActivity. user resets app state. Given a nickname, it creates a visitor, logs it in by
 * WeChat with that name and an avatar on the test server, saves it and requests a NEWUSER award. A
 * null nickname leaves no saved user. tap and cell empty the queue of started-activity intents
 * before clicking, so the returned intent comes only from that click.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.*;
import com.seltalia.goodnews.ui.fragment.MyFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private Activity act;

    private static String user(String nick) throws Exception {
        TestSupport.resetAppState();
        if (nick == null) return "";
        String t = TestSupport.call("user/visitor", null, "{}").get("token").getAsString();
        JsonObject u = TestSupport.call("user/wxLogin", t, "{\"wxInfo\":{\"openid\":\"o" + System.nanoTime()
                + "\",\"nickname\":\"" + nick + "\",\"headimgurl\":\"" + TestSupport.SERVER + "icon/a.png\"}}");
        UserManager.getInstance().save(new Gson().fromJson(u, UserData.class));
        t = u.get("token").getAsString();
        // With this award, the tab later shows 2000 coins and one coupon.
        TestSupport.call("award/request", t, "{\"carrierType\":\"NEWUSER\"}");
        return t;
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private Class<?> tap(int id) {
        // 600 ms of looper time first lets delayed posts from earlier clicks run before the new
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        while (shadowOf(act).getNextStartedActivity() != null) ;
        act.findViewById(id).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        // null means the click started no activity, as for a logged-in user's name or a click
        // while offline.
        return i == null ? null : classOf(i);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private Intent cell(GridView grid, int pos) {
        while (shadowOf(act).getNextStartedActivity() != null) ;
        // The cell view is taken from the adapter and passed with its position, also used as the
        // id, to the grid's item click.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return shadowOf(act).getNextStartedActivity();
    }

    // User info, promotion grid (2 pages, indicator), buttons, pull to refresh, offline toast.
    @Test
    public void myTabShowsUserGridAndButtons() throws Exception {
        String token = user("小明");
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        act.findViewById(R.id.tab_rl_five).performClick();
        TestSupport.waitFor(() -> text(R.id.tv_my_coupons).equals("1张") && text(R.id.tv_my_gold).length() > 0);
        assertEquals("小明", text(R.id.tv_my_id));
        assertEquals("2000≈0.20元", text(R.id.tv_my_gold));
        // The avatar counts as loaded once the image view holds a BitmapDrawable.
        TestSupport.waitFor(() -> ((ImageView) act.findViewById(R.id.civ_my_avatar)).getDrawable() instanceof BitmapDrawable);
        ViewPager vp = act.findViewById(R.id.vp_grid);
        TestSupport.waitFor(() -> vp.getAdapter() != null);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.piv_grid).getVisibility());
        // Laying out the decor view at 1080x1920 creates the pager's page views, which getChildAt
        // reads next.
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Ten promotions split into 8 on the first page and 2 on the second, which gives 2 pager
        // pages and a visible indicator.
        GridView p1 = (GridView) vp.getChildAt(0), p2 = (GridView) vp.getChildAt(1);
        assertEquals(8, p1.getAdapter().getCount());
        assertEquals(2, p2.getAdapter().getCount());
        assertEquals(FoodSubsidyActivity.class, classOf(cell(p1, 0)));
        assertEquals(WaterActivity.class, classOf(cell(p1, 1)));
        assertEquals(RedboxEraseActivity.class, classOf(cell(p1, 2)));
        assertEquals(WalkActivity.class, classOf(cell(p1, 3)));
        Intent web = cell(p1, 4);
        assertEquals(WebActivity.class, classOf(web));
        assertEquals(TestSupport.SERVER + "news/1001.html", web.getStringExtra("web_url"));
        // Switches to the second page without smooth scrolling before its cells are used.
        vp.setCurrentItem(1, false);
        assertEquals("科技新闻", cell(p2, 1).getStringExtra("web_title"));
        assertEquals(SettingsActivity.class, tap(R.id.iv_my_setting));
        assertEquals(WithdrawActivity.class, tap(R.id.ll_my_drawcash));
        assertEquals(CouponsRecordActivity.class, tap(R.id.ll_my_coupons));
        assertEquals(CoinRecordActivity.class, tap(R.id.tv_my_coin));
        assertEquals(WrapperActivity.class, tap(R.id.iv_my_sign));
        assertNull(tap(R.id.tv_my_id));
        // An EATMEAL award is requested on the server directly; the refresh picks it up: 2000 +
        // 800 = 2800 coins, shown as 0.28 yuan.
        TestSupport.call("award/request", token, "{\"carrierType\":\"EATMEAL\"}");
        MyFragment f = (MyFragment) ((FragmentActivity) act).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_FIVE");
        f.onRefresh((SmartRefreshLayout) act.findViewById(R.id.srl_my));
        TestSupport.waitFor(() -> text(R.id.tv_my_gold).equals("2800≈0.28元"));
        // With no active network, the settings tap starts nothing and shows the network error
        // toast instead.
        shadowOf((ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap(R.id.iv_my_setting));
        assertEquals("网络异常,请检测网络", ShadowToast.getTextOfLatestToast());
    }

    // Without a user id: visitor login, "游客<last 10 digits> 去登录", the name opens login.
    @Test
    public void withoutUserIdLogsInAsVisitor() throws Exception {
        user(null);
        act = Robolectric.buildActivity(WrapperActivity.class).setup().get();
        ((FragmentActivity) act).getSupportFragmentManager().beginTransaction().add(R.id.fl_simple_container, new MyFragment()).commitNow();
        TestSupport.waitFor(() -> text(R.id.tv_my_id).length() > 0 && text(R.id.tv_my_gold).length() > 0);
        String id = UserManager.getInstance().getUserId();
        // A visitor's name is 游客 plus the last 10 characters of the user id, followed by a login
        // prompt; a new visitor has 0 coins, shown as 0.00 yuan.
        assertEquals("游客" + id.substring(id.length() - 10) + " 去登录", text(R.id.tv_my_id));
        assertEquals("0≈0.00元", text(R.id.tv_my_gold));
        assertEquals(0, TestSupport.call("user/info", UserManager.getInstance().getToken(), null).getAsJsonObject("userMsg").get("coin").getAsInt());
        assertEquals(WxLoginActivity.class, tap(R.id.tv_my_id));
    }
}
