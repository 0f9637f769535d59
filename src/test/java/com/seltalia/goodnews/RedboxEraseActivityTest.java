/*
 * Checks RedboxEraseActivity, a scratch card page in a bridged WebView, from loading through the
 * award to the credited prize. The test fetches the real page from the server to learn the coin
 * amount its script would send, then calls the bridge handler itself as that script would. The
 * started AwardActivity is built from the same intent and must credit the prize on the server; the
 * balance is checked once the award text ends with the prize. Another handler name only toasts its
 * data, and the title bar's back icon finishes the activity.
 */
package com.seltalia.goodnews;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.AwardActivity;
import com.seltalia.goodnews.ui.activitys.RedboxEraseActivity;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedboxEraseActivityTest {

    /** The card page loads with the token; its getEraseResult opens the award screen, which gets the prize credited; other messages toast; back closes. */
    @Test
    public void scratchCardOpensAwardAndCreditsPrize() throws Exception {
        JsonObject u = TestSupport.call("user/visitor", null, "{}");
        UserManager.getInstance().save(new Gson().fromJson(u, UserData.class));
        String token = u.get("token").getAsString();
        RedboxEraseActivity a = Robolectric.buildActivity(RedboxEraseActivity.class).setup().get();
        WebView web = a.findViewById(R.id.blEarseRedWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL must carry the visitor's token as a query parameter.
        assertEquals(TestSupport.SERVER + "hang/tcard.html?carrierType=TURN_VEDIOCHALLENGE&token=" + token, url);
        // Pulls the coin number out of the page's own callHandler call, so the test follows
        // whatever prize the server serves.
        Matcher m = Pattern.compile("callHandler\\('getEraseResult',JSON\\.stringify\\(\\{coin:(\\d+)\\}\\)")
                .matcher(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        int prize = Integer.parseInt(m.group(1));
        BridgeWebView.JsBridge bridge = (BridgeWebView.JsBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
        // Robolectric runs no page script, so the handler is invoked directly on the registered
        // interface.
        bridge.callHandler("getEraseResult", "{\"coin\":" + prize + "}", "");
        shadowOf(getMainLooper()).idle();
        Intent award = shadowOf(a).getNextStartedActivity();
        assertEquals(AwardActivity.class.getName(), award.getComponent().getClassName());
        assertEquals(prize, award.getIntExtra("main_cur_coin", 0));
        assertEquals("TURN_VEDIOCHALLENGE", award.getStringExtra("main_carrier_type"));
        AwardActivity screen = Robolectric.buildActivity(AwardActivity.class, award).setup().get();
        // The wait ends once the award text ends with "+" and the prize. Only then must the server
        // balance equal the prize, since the new visitor started from zero.
        TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.tvAwardContent)).getText().toString().endsWith("+" + prize));
        assertEquals(prize, TestSupport.call("user/info", token, null).getAsJsonObject("userMsg").get("coin").getAsInt());
        bridge.callHandler("shareCard", "分享成功", "");
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_left_icon).performClick();
        assertTrue(a.isFinishing());
    }
}
