package com.seltalia.goodnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.core.content.FileProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import appframe.core.base.common.click.ClickUtils;
import com.seltalia.goodnews.manager.UserManager;
import com.seltalia.goodnews.net.UserData;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Waits for the app's server round trips and reads the server stand-in's state. */
public final class TestSupport {
    public static final String SERVER = "http://127.0.0.1:8765/";

    private TestSupport() {}

    /** Runs the main looper until the condition holds (the app calls the server off the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clears the app state that outlives a test in the Robolectric sandbox: the stored user, the fast-click times
     *  and FileProvider's cached roots (each test has another files dir). */
    public static void resetAppState() throws Exception {
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = ClickUtils.class.getDeclaredField("lastTimes");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** A fresh WeChat user with the new-user gift claimed, stored as the app's user; returns its token. */
    public static String weChatUser() throws Exception {
        resetAppState();
        String t = call("user/visitor", null, "{}").get("token").getAsString();
        JsonObject u = call("user/wxLogin", t, "{\"wxInfo\":{\"openid\":\"o" + System.nanoTime() + "\",\"nickname\":\"n\"}}");
        UserManager.getInstance().save(new Gson().fromJson(u, UserData.class));
        call("award/request", t = u.get("token").getAsString(), "{\"carrierType\":\"NEWUSER\"}");
        return t;
    }

    /** Calls the server stand-in directly; returns the envelope's "data" (or the envelope when code != 0). */
    public static JsonObject call(String path, String token, String jsonBody) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestProperty("token", token == null ? "" : token);
            if (jsonBody != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            JsonObject env = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
            return env.get("code").getAsInt() == 0 && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : env;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
