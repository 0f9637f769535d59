/*
 * Robolectric tests of MainActivity that also check what the app sends to the server. Before each
 * test a local HTTP server becomes the JVM's HTTP proxy; it replays each request to its real
 * target, records the path, request body and response, and returns the response. fresh resets app
 * state, reading time, the stored device id and animation durations, and can log in a new WeChat
 * user. start launches the activity and waits for the task/userMsg request. The tests cover tab
 * switching with its login gate, double-back exit, volume keys and reading-time reports.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import com.seltalia.goodnews.ui.activitys.MainActivity;
import com.seltalia.goodnews.ui.activitys.WxLoginActivity;
import com.seltalia.goodnews.ui.fragment.MyFragment;
import com.seltalia.goodnews.ui.fragment.NewsFragment;
import com.seltalia.goodnews.ui.fragment.TasksFragment;
import com.sun.net.httpserver.HttpServer;
import com.seltalia.goodnews.manager.NewsTimeManager;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Recorded exchanges as {path, request body, response body}; copy-on-write because the proxy's
     * thread adds entries while the test thread reads them.
     */
    private final List<String[]> sent = new CopyOnWriteArrayList<>();
    private HttpServer proxy;
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    @Before
    public void recordRequests() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy properties.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            // The forwarded request must bypass the proxy, or it would come back to this same
            // handler.
            HttpURLConnection c = (HttpURLConnection) new URL(ex.getRequestURI().toString()).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(ex.getRequestMethod());
            c.setRequestProperty("token", ex.getRequestHeaders().getFirst("token"));
            byte[] body = ex.getRequestBody().readAllBytes();
            // A body is forwarded, as JSON, only when one is present, so bodiless requests keep
            // doOutput off.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) { o.write(body); }
            }
            byte[] out;
            try (InputStream in = c.getInputStream()) { out = in.readAllBytes(); }
            // Each exchange whose response could be read is recorded before the reply goes back to
            // the app.
            sent.add(new String[] {ex.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8), new String(out, StandardCharsets.UTF_8)});
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(out); }
        });
        proxy.start();
        // These properties route the app's plain-HTTP connections through the recorder; an empty
        // nonProxyHosts makes local hosts go through it too.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stopRecording() {
        // Clearing the properties and stopping the server keep the proxy from reaching into later
        // test classes.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        proxy.stop(0);
    }

    /**
     * Reading time is cleared by stopping the timer and zeroing the private readMillis field
     * through reflection, so time from earlier tests does not count toward the 10 s report.
     */
    static JsonObject fresh(boolean user) throws Exception {
        TestSupport.resetAppState();
        Field f;
        NewsTimeManager t = NewsTimeManager.Companion.getInstance();
        t.stopTiming();
        f = NewsTimeManager.class.getDeclaredField("readMillis");
        f.setAccessible(true);
        f.set(t, 0L);
        // An empty OAID means start-up has to obtain a new one, which
        // startShowsNewsAndReportsStartUp then checks is non-empty.
        WenshuApplication.Companion.setOaid("");
        // setDurationScale is called on ValueAnimator through reflection; a scale of 0 makes
        // animations end at once.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        if (!user) return null;
        // A nanoTime-based openid gives each call a new WeChat user, and the returned JSON is
        // saved as the app user.
        JsonObject u = TestSupport.call("user/wxLogin", "", "{\"wxInfo\":{\"openid\":\"t1" + System.nanoTime() + "\",\"nickname\":\"t1\"},\"mobile\":\"\",\"key\":\"\"}");
        UserManager.getInstance().save(new Gson().fromJson(u, UserData.class));
        return u;
    }

    private void start(boolean user) throws Exception {
        fresh(user);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        // start returns only after a task/userMsg request has passed through the proxy.
        TestSupport.waitFor(() -> sent.stream().anyMatch(r -> r[0].endsWith("task/userMsg")));
    }

    private List<String> accepted(String path) {
        // A request counts as accepted when its response text contains "code": 0 with exactly that
        // spacing; the request bodies come back in the order they were sent.
        return sent.stream().filter(r -> r[0].endsWith(path) && r[2].contains("\"code\": 0")).map(r -> r[1]).collect(Collectors.toList());
    }

    private void settle() throws InterruptedException {
        // Twenty rounds of draining the looper and sleeping 20 ms, about 400 ms in all, give
        // background requests time to finish before a test asserts that something was not sent.
        for (int i = 0; i < 20; i++) {
            idle(Duration.ZERO);
            Thread.sleep(20);
        }
    }

    private void tap(int id) {
        act.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private Fragment shown() {
        // The first added, non-hidden fragment is the tab on screen; get throws when none is
        // shown.
        return act.getSupportFragmentManager().getFragments().stream().filter(f -> f.isAdded() && !f.isHidden()).findFirst().get();
    }

    @Test // Start: news tab shown and selected, device id delivered, start report and start-up event (type 4) accepted
    public void startShowsNewsAndReportsStartUp() throws Exception {
        start(true);
        assertTrue(shown() instanceof NewsFragment);
        assertTrue(act.findViewById(R.id.tab_iv_one).isSelected() && act.findViewById(R.id.tab_tv_one).isSelected());
        assertFalse(WenshuApplication.Companion.getOaid().isEmpty());
        TestSupport.waitFor(() -> accepted("report/event").stream().anyMatch(b -> b.contains("\"eventType\":4")));
        TestSupport.waitFor(() -> accepted("report/start").size() == 1);
    }

    @Test // Tabs, login gate: a guest (no id: no start-up event) tapping tasks or my goes to login, the news tab stays
    public void guestTabsGoToLogin() throws Exception {
        start(false);
        // Both login-gated tabs: each tap starts WxLoginActivity, and news stays the only fragment
        // ever added.
        for (int tab : new int[] {R.id.tab_rl_four, R.id.tab_rl_five}) {
            tap(tab);
            assertEquals(WxLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shown() instanceof NewsFragment);
            assertTrue(act.findViewById(R.id.tab_iv_one).isSelected());
        }
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        // settle gives any event report time to reach the proxy before the test asserts that none
        // was accepted.
        settle();
        assertTrue(accepted("report/event").isEmpty());
    }

    @Test // Tabs: a user's tabs add each fragment once then show/hide it; onNewIntent types switch tabs
    public void userTabsSwitchFragments() throws Exception {
        start(true);
        tap(R.id.tab_rl_four);
        Fragment tasks = shown();
        assertTrue(tasks instanceof TasksFragment);
        assertTrue(act.findViewById(R.id.tab_iv_four).isSelected() && !act.findViewById(R.id.tab_iv_one).isSelected());
        tap(R.id.tab_rl_one);
        assertTrue(shown() instanceof NewsFragment);
        tap(R.id.tab_rl_four);
        assertSame(tasks, shown());
        // A type extra picks the tab; FRAGMENT_TAG_FIVE adds the my fragment, making three with
        // news and tasks, and later types reuse the existing ones.
        ctl.newIntent(new Intent().putExtra("type", "FRAGMENT_TAG_FIVE"));
        idle(Duration.ZERO);
        assertTrue(shown() instanceof MyFragment);
        assertTrue(act.findViewById(R.id.tab_tv_five).isSelected());
        ctl.newIntent(new Intent().putExtra("type", "FRAGMENT_TAG_FOUR"));
        assertSame(tasks, shown());
        ctl.newIntent(new Intent().putExtra("type", "FRAGMENT_TAG_ONE"));
        assertTrue(shown() instanceof NewsFragment);
        assertEquals(3, act.getSupportFragmentManager().getFragments().size());
    }

    @Test // Double-press exit: first back toasts, a second within 2 s exits, one after 2 s toasts again; volume keys
    public void backTwiceExitsAndVolumeKeysAdjustMusic() throws Exception {
        start(false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击退出" + act.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s puts the second press outside the 2 s window, so it toasts again; the
        // third press, right after, exits.
        Thread.sleep(2100);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(act.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(act.isFinishing());
        AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
        // From volume 5, one up key gives 6 and one down key gives 5 again; onKeyDown returns
        // true, marking the key as handled.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test // Reading time: leaving news reports it only above 10 s; a second tab tap within 500 ms is debounced
    public void leavingNewsReportsReadTime() throws Exception {
        start(true);
        // 5 s on news, then leaving, is under 10 s and reports nothing. 7 s more brings the kept
        // total to 5 + 7 = 12 s, over 10 s, so leaving again reports {"seconds":12}.
        idle(Duration.ofSeconds(5));
        tap(R.id.tab_rl_four);
        settle();
        assertTrue(accepted("report/readTime").isEmpty());
        tap(R.id.tab_rl_one);
        idle(Duration.ofSeconds(7));
        tap(R.id.tab_rl_five);
        TestSupport.waitFor(() -> accepted("report/readTime").equals(List.of("{\"seconds\":12}")));
        // This tap comes right after the previous one, and still only one readTime report is
        // accepted.
        tap(R.id.tab_rl_four);
        settle();
        assertEquals(1, accepted("report/readTime").size());
    }
}
