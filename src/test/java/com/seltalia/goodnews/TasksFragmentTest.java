/*
 * Tests the tasks tab of MainActivity for a WeChat user: its header info, its task list, and how
 * an installed app turns a task into server credit. open makes the user, clears the cached
 * DRAINAGE record and switches to the fourth tab. install taps a task by its title, then
 * broadcasts package-added once the app has a receiver for it. server sums up the task keys the
 * server still holds plus the coin balance. A task without trial is reported done on install,
 * while a trial task is kept in DRAINAGE and reported only when usage stats show enough foreground
 * time on a later resume.
 */
package com.seltalia.goodnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltalia.goodnews.ui.activitys.*;
import com.seltalia.goodnews.ui.fragment.TasksFragment;
import com.seltalia.goodnews.utils.CacheManager;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

@RunWith(RobolectricTestRunner.class)
public class TasksFragmentTest {
    /**
     * Kept so tests can pause and resume the activity and reach its fragment manager.
     */
    private ActivityController<MainActivity> ctl;
    private Activity act;
    private String token;

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private RecyclerView tasks() {
        return act.findViewById(R.id.recy_tasks);
    }

    private void open() throws Exception {
        token = TestSupport.weChatUser();
        // DRAINAGE is cached outside the activity, so a record left by another test would change
        // the trial check.
        CacheManager.Companion.getInstance().remove("DRAINAGE");
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        act.findViewById(R.id.tab_rl_four).performClick();
        TestSupport.waitFor(() -> text(R.id.tv_task_coupons).equals("1张"));
    }

    private String server() {
        JsonObject info = TestSupport.call("user/info", token, null);
        StringBuilder s = new StringBuilder();
        // Joins the keys in server order with spaces and appends the coin balance; for example,
        // "weather pedometer 3200" means two tasks remain and the balance is 3200 coins.
        for (JsonElement t : info.getAsJsonArray("autoList")) s.append(t.getAsJsonObject().get("key").getAsString()).append(' ');
        return s + "" + info.getAsJsonObject("userMsg").get("coin").getAsInt();
    }

    private void install(String title, String pkg) {
        View root = act.getWindow().getDecorView();
        // Lays the window out at phone size so the task list creates its row views; without rows
        // the loop would click nothing. Every row whose title matches is clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < tasks().getChildCount(); i++) {
            View v = tasks().getChildAt(i);
            if (((TextView) v.findViewById(R.id.tv_task_item_title)).getText().toString().equals(title)) v.performClick();
        }
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // The receiver for package-added is registered only after the click; a broadcast sent
        // before that would reach nobody, and the task would never be reported.
        TestSupport.waitFor(() -> !shadowOf(act.getApplication()).getReceiversForIntent(added).isEmpty());
        act.getApplication().sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> tap(int id) throws Exception {
        // The idle lets pending work run, and the empty loop clears the started-activity queue so
        // that the intent read after the click is this click's, or null if it opened nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        while (shadowOf(act).getNextStartedActivity() != null) ;
        act.findViewById(id).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        return i == null ? null : Class.forName(i.getComponent().getClassName());
    }

    // Info, a task without trial is downloaded, handed to the installer and reported done on install; refresh; buttons; offline toast.
    @Test
    public void tasksTabShowsInfoAndReportsInstalledTask() throws Exception {
        open();
        assertEquals("还需连续签到365天，直接到账", text(R.id.tv_task_sign_hint));
        assertTrue(text(R.id.tv_task_gold).startsWith("2000"));
        assertEquals(3, tasks().getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) act.findViewById(R.id.rv_task_sign)).getAdapter().getItemCount());
        install("试玩记账本", "com.example.ledger");
        Intent[] installer = new Intent[1];
        TestSupport.waitFor(() -> (installer[0] = shadowOf(act.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        // The download is handed to the installer as a file-provider URI named after the package.
        assertEquals("content://com.seltalia.goodnews.fileprovider/apk/com.example.ledger.apk", installer[0].getDataString());
        // Installing the ledger task removes it from the server list and raises the balance from
        // 2000 to 3200.
        TestSupport.waitFor(() -> server().equals("weather pedometer 3200"));
        ((TasksFragment) ctl.get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_FOUR"))
                .onRefresh((SmartRefreshLayout) act.findViewById(R.id.srl_task_item));
        // A manual refresh drops the finished task from the list, from 3 items to 2, and shows the
        // new balance.
        TestSupport.waitFor(() -> tasks().getAdapter().getItemCount() == 2 && text(R.id.tv_task_gold).startsWith("3200"));
        assertEquals(WrapperActivity.class, tap(R.id.ll_task_sign));
        assertEquals(WrapperActivity.class, tap(R.id.tv_task_sign));
        assertEquals(WithdrawActivity.class, tap(R.id.ll_tasks_drawcash));
        assertEquals(CouponsRecordActivity.class, tap(R.id.ll_task_coupons));
        // With no active network, tapping sign starts nothing and shows exactly one more toast.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        assertNull(tap(R.id.ll_task_sign));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    // Task type rule: a trial task is recorded "3" for the drainage check, reported "1" once used long enough.
    @Test
    public void trialTaskIsDoneOnlyAfterEnoughUse() throws Exception {
        open();
        install("试玩天气预报", "com.example.weather");
        TestSupport.waitFor(() -> drainage() != null);
        assertTrue(drainage().contains("weather"));
        // The trial task is only recorded: the server still lists weather and the balance stays
        // 2000.
        assertEquals("weather ledger pedometer 2000", server());
        // Ten seconds of foreground use is not enough. After the 20-second record and another
        // resume the task is reported, the balance rises by 1500, and DRAINAGE is cleared.
        usage(10);
        resume();
        assertNotNull(drainage());
        assertEquals("weather ledger pedometer 2000", server());
        usage(20);
        resume();
        TestSupport.waitFor(() -> server().equals("ledger pedometer 3500"));
        assertNull(drainage());
    }

    private static String drainage() {
        return CacheManager.Companion.getInstance().getString("DRAINAGE");
    }

    /**
     * Adds one usage record for the weather package, spanning the last minute, with the given
     * foreground time.
     */
    private void usage(int seconds) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) act.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.weather").setFirstTimeStamp(now - 60000)
                        .setLastTimeStamp(now).setTotalTimeInForeground(seconds * 1000L).build());
    }

    private void resume() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ctl.pause().resume();
        // A real sleep, followed by an idle that runs whatever was posted to the main looper in
        // the meantime.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
