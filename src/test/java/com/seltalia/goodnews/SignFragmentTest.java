/*
 * Tests the sign-in screen inside WrapperActivity with wrapper_type 4, for a WeChat user made by
 * TestSupport. The server's sign/msg is read first, so the expected reward follows today's entry
 * rather than a fixed number. Signing starts the award screen and the server marks the day done.
 * After pause and resume the screen shows the day as signed, and a second tap starts nothing and
 * leaves no dialog showing. A direct SIGN reward call is then refused, and the coin total is
 * unchanged.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.ui.activitys.AwardActivity;
import com.seltalia.goodnews.ui.activitys.WrapperActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignFragmentTest {

    // Sign and its rule: video -> SIGN award with today's reward, server records the day, a second sign is refused and leaves no spinner.
    @Test
    public void signPlaysVideoOpensAwardAndServerRecordsOnce() throws Exception {
        String token = TestSupport.weChatUser();
        JsonObject today = TestSupport.call("sign/msg", token, null).getAsJsonObject("todayMsg");
        ActivityController<WrapperActivity> c = Robolectric.buildActivity(WrapperActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WrapperActivity.class).putExtra("wrapper_type", 4)).setup();
        Activity a = c.get();
        Button b = a.findViewById(R.id.btnSign);
        TextView hint = a.findViewById(R.id.tv_sign_hint);
        // The hint fills only after the sign data arrives, so the button and hint are read after
        // this wait.
        TestSupport.waitFor(() -> hint.getText().length() > 0);
        assertEquals("看视频签到", b.getText().toString());
        assertTrue(b.isEnabled());
        assertEquals("还需连续签到365天，直接到账", hint.getText().toString());
        RecyclerView list = a.findViewById(R.id.rv_list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) a.findViewById(R.id.rv_sign_list)).getAdapter().getItemCount());
        View root = a.getWindow().getDecorView();
        // Without a measure and layout at phone size the lists have no child views, and
        // getChildAt(0) would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Tapping the first row of rv_list starts no screen.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        b.performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent award = shadowOf(a).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), award.getComponent().getClassName());
        assertEquals("SIGN", award.getStringExtra("main_carrier_type"));
        // A type of 0 pays count as coins, so coin equals count; any other type pays count as
        // coupons and coin is 0. For example, count 30 with type 0 gives main_cur_coin 30 and a
        // balance of 2030 from the starting 2000.
        int n = today.get("count").getAsInt(), coin = today.get("type").getAsInt() == 0 ? n : 0;
        assertEquals(n, award.getIntExtra(coin > 0 ? "main_cur_coin" : "main_cur_coupons", -1));
        JsonObject info = TestSupport.call("user/info", token, null);
        assertEquals(1, info.get("complete").getAsInt());
        assertEquals(2000 + coin, info.getAsJsonObject("userMsg").get("coin").getAsInt());

        // Pausing and resuming reloads the screen, so the button and hint reflect the recorded day
        // and 365 becomes 364.
        c.pause().resume();
        TestSupport.waitFor(() -> b.getText().toString().equals("今日已签到"));
        assertFalse(b.isEnabled());
        assertEquals("还需连续签到364天，直接到账", hint.getText().toString());
        b.performClick();
        // The second tap shows a dialog that must be dismissed again, and no shown dialog may
        // still be showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Asks the server directly for a second SIGN reward with the stored user id; it answers
        // with the already-signed message and the balance stays the same.
        JsonObject again = TestSupport.call("ad/reward", null, "{\"carrierType\":\"SIGN\",\"userId\":\"" + UserManager.getInstance().getUserId() + "\"}");
        assertEquals("今日已签到", again.get("msg").getAsString());
        info = TestSupport.call("user/info", token, null);
        assertEquals(1, info.get("complete").getAsInt());
        assertEquals(2000 + coin, info.getAsJsonObject("userMsg").get("coin").getAsInt());
    }
}
