// Stand-in for ShareSDK's PlatformActionListener: receives the result of a platform action.
// Not the real SDK.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);
}
