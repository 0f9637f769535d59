// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat): only its name, the key
// ShareSDK.getPlatform looks the platform up by. Not the real SDK.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
