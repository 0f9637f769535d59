/*
 * Robolectric tests of InviteFriendsActivity against the test server. user creates a visitor and,
 * when given a nickname, logs it in by WeChat with that name and mobile. It then saves the result
 * as the app user and opens the activity, returning the token for the test's own queries.
 * shareTitle clicks invite and reads the title from the share dialog that opens.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
    private InviteFriendsActivity a;

    /**
     * nanoTime in the openid makes each login a new WeChat account; a null nick keeps the plain
     * visitor.
     */
    private String user(String nick, String mobile) {
        JsonObject u = TestSupport.call("user/visitor", null, "{\"oaid\":\"t3\"}");
        if (nick != null) u = TestSupport.call("user/wxLogin", u.get("token").getAsString(), "{\"wxInfo\":{\"openid\":\"t3" + System.nanoTime()
                + "\",\"nickname\":\"" + nick + "\"},\"mobile\":\"" + mobile + "\",\"key\":\"\"}");
        UserManager.getInstance().save(new Gson().fromJson(u, UserData.class));
        a = Robolectric.buildActivity(InviteFriendsActivity.class, new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class)).setup().get();
        return u.get("token").getAsString();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String shareTitle() {
        // Only a logged-in user gets the share dialog; a guest is sent to login with no dialog, as
        // invitePage checks.
        a.findViewById(R.id.btn_invite).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_title)).getText().toString();
    }

    // The page from the server, banner ad, guest share -> login, claim 1 -> award screen and server, back.
    @Test
    public void invitePage() {
        String token = user(null, null);
        // The server page reports 5 valid invites. Option 1 costs 3 (0.3 yuan) and is enabled;
        // option 2 needs 10 (1 yuan) and stays disabled.
        TestSupport.waitFor(() -> text(R.id.tv_invited_info).equals("有效邀请人数：5") && ((ViewGroup) a.findViewById(R.id.fl_my_banner)).getChildCount() > 0);
        assertEquals("0.3", text(R.id.tv_cash1));
        assertEquals("1", text(R.id.tv_cash2));
        assertEquals("每次消耗3名有效好友", text(R.id.tv_need1));
        assertEquals("每次消耗10名有效好友", text(R.id.tv_need2));
        assertTrue(a.findViewById(R.id.tv_get1).isEnabled());
        assertFalse(a.findViewById(R.id.tv_get2).isEnabled());
        a.findViewById(R.id.btn_invite).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        // Claiming option 1 spends 3 invites: 5 − 3 = 2 remain, fewer than 3, so its button turns
        // off. It also credits 3000 coins, which are passed on to the award screen.
        a.findViewById(R.id.tv_get1).performClick();
        Intent award = shadowOf(a).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), award.getComponent().getClassName());
        assertEquals("FRIENDS", award.getStringExtra("main_carrier_type"));
        assertEquals(3000, award.getIntExtra("main_cur_coin", 0));
        TestSupport.waitFor(() -> text(R.id.tv_invited_info).equals("有效邀请人数：2"));
        assertFalse(a.findViewById(R.id.tv_get1).isEnabled());
        assertEquals(2, TestSupport.call("invite/page", token, null).get("sur").getAsInt());
        assertEquals(3000, TestSupport.call("user/info", token, null).getAsJsonObject("userMsg").get("coin").getAsInt());
        a.findViewById(R.id.iv_left_icon).performClick();
        assertTrue(a.isFinishing());
    }

    // The share title: the masked phone when there is no WeChat name, else the WeChat name.
    @Test
    public void shareTitleMasksPhone() {
        // An empty nickname falls back to the phone number with its middle four digits masked:
        // 12345678901 becomes 123****8901.
        user("", "12345678901");
        assertEquals("Hi,我是123****8901", shareTitle());
        user("阿明", "12345678901");
        assertEquals("Hi,我是阿明", shareTitle());
    }
}
