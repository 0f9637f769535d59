package com.seltalia.goodnews.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import java.util.HashMap

/**
 * Signs in through ShareSDK on the chosen platform and hands the profile to the listener on the
 * main thread. The listener is read when the result arrives, so clearing it drops a late result.
 */
class LoginApi {
    private var listener: ThirdLoginCallback? = null
    private var platform: String = ""
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setLoginListener(listener: ThirdLoginCallback?) {
        this.listener = listener
    }

    fun setPlatform(platform: String) {
        this.platform = platform
    }

    fun login(activity: Activity) {
        val plat = ShareSDK.getPlatform(platform)
        plat.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(p: Platform, action: Int, res: HashMap<String, Any?>) {
                mainHandler.post { listener?.onLogin(p.name, res) }
            }
        })
        plat.showUser(null)
    }
}
