/*
 * Sends debug messages to Logcat under the given tag.
 */
package com.seltalia.goodnews.utils

import android.util.Log

object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
