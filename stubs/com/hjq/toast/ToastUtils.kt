// Stand-in for the Toast utility of com.hjq:toast (not served): a plain android Toast.
package com.hjq.toast

import android.app.Application
import android.widget.Toast

object ToastUtils {
    private lateinit var application: Application

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun show(text: CharSequence) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show()
    }
}
