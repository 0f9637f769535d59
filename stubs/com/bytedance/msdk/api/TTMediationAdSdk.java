// Stand-in for the GroMore ad SDK (com.bytedance.msdk) core: not the real SDK. No ad network is
// contacted: ads are plain placeholder views, and a reward is verified by posting the media extra to
// the app server's reward callback ({SERVER_URL}ad/reward), as an ad network's server-side check does.
package com.bytedance.msdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TTMediationAdSdk {
    /** Set only by tests: every ad load then fails (no fill). */
    public static volatile boolean failLoads;

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final Executor IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "msdk-io");
        t.setDaemon(true);
        return t;
    });

    private TTMediationAdSdk() {
    }

    /** Server-side reward check: posts the media extra to the reward callback URL; true when the server accepts it (code 0). */
    static boolean verifyReward(Context context, String mediaExtra) {
        try {
            String base = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("SERVER_URL");
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "ad/reward").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(mediaExtra.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            conn.disconnect();
            return new JSONObject(body.toString("UTF-8")).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
