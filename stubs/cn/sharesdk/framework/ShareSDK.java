// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the sign-in platform by name.
// Not the real SDK.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
