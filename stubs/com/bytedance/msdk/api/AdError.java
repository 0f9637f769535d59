// Stand-in for the GroMore ad SDK (com.bytedance.msdk) AdError: not the real SDK, only what the app calls.
package com.bytedance.msdk.api;

public class AdError {
    public final int code;
    public final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
