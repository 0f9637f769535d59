/*
 * Opens secondary screens directly with the extras their callers would pass, then checks each
 * one's title and content and, for the plain list, that the back icon finishes it. Screens that
 * need no extras are listed in plain with their expected titles. WebActivity, NewcomerActivity and
 * WrapperActivity each get a bundle. WrapperActivity picks its title and content from
 * wrapper_type: 3 and 4 give different titles, and 4 places SignFragment in its container.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.seltalia.goodnews.ui.activitys.*;
import com.seltalia.goodnews.ui.fragment.SignFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The intent names the class explicitly and carries the extras, so the activity reads them
     * from its launch intent just as it would from a real caller.
     */
    private <T extends Activity> T open(Class<T> cls, Bundle extras) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Each screen the app opens shows its title and what its caller passed; back closes it.
    @Test
    public void screensOpenWithWhatTheirCallerPasses() {
        // Each row is a screen class and the title it must show; the cast below relies on column 0
        // holding an Activity class.
        Object[][] plain = {{MobileLoginActivity.class, "手机号登录"}, {BindMobileActivity.class, "绑定手机号"},
            {WithdrawActivity.class, "提现"}, {CoinRecordActivity.class, "金币记录"}, {CouponsRecordActivity.class, "提现券记录"},
            {FoodSubsidyActivity.class, "吃饭补贴"}, {SettingsActivity.class, "设置"}, {WalkActivity.class, "走路赚钱"},
            {WaterActivity.class, "喝水打卡"}};
        for (Object[] p : plain) {
            Activity a = open((Class<? extends Activity>) p[0], new Bundle());
            assertEquals(p[1], text(a, R.id.tv_title));
            a.findViewById(R.id.iv_left_icon).performClick();
            assertTrue(a.isFinishing());
        }
        Bundle b = new Bundle();
        b.putString("web_title", "用户隐私协议");
        b.putString("web_url", TestSupport.SERVER + "page/privacy.html");
        Activity web = open(WebActivity.class, b);
        assertEquals("用户隐私协议", text(web, R.id.tv_title));
        // The WebView is the container's first child and must have loaded the page given in
        // web_url.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.fl_simple_container)).getChildAt(0);
        assertEquals(TestSupport.SERVER + "page/privacy.html", shadowOf(view).getLastLoadedUrl());
        b = new Bundle();
        b.putInt("main_cur_coin", 888);
        Activity newcomer = open(NewcomerActivity.class, b);
        assertEquals("新人奖励", text(newcomer, R.id.tv_title));
        assertEquals("888金币", text(newcomer, R.id.tv_simple_text));
        b = new Bundle();
        b.putInt("wrapper_type", 3);
        assertEquals("幸运转盘", text(open(WrapperActivity.class, b), R.id.tv_title));
        // The same bundle is reused, and putting wrapper_type again replaces 3 with 4.
        b.putInt("wrapper_type", 4);
        AppCompatActivity sign = open(WrapperActivity.class, b);
        assertEquals("签到", text(sign, R.id.tv_title));
        assertTrue(sign.getSupportFragmentManager().findFragmentById(R.id.fl_simple_container) instanceof SignFragment);
    }
}
