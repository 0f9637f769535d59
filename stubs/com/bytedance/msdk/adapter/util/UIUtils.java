// Stand-in for the GroMore ad SDK (com.bytedance.msdk) UIUtils: not the real SDK, only what the app calls.
package com.bytedance.msdk.adapter.util;

import android.content.Context;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
