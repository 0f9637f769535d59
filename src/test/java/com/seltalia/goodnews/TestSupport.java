package com.seltalia.goodnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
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
