package com.seltalia.goodnews.manager

import android.app.Activity
import com.seltalia.goodnews.WenshuApplication
import com.seltalia.goodnews.net.Api

/** Sends the app's data reports (start, events, read time, app installs) to the server. */
class DataReportManager private constructor() {

    /** App start: registers the device with the server. */
    fun startReport() {
        Api.post("report/start", mapOf("oaid" to WenshuApplication.oaid))
    }

    /** An event described by [map] (e.g. carrierType BAIDUNEWS_MINI with the article's tid). */
    fun reportEvent(activity: Activity, map: HashMap<String, Any>) {
        Api.post("report/event", map)
    }

    /** An event by type (4 = start-up, 3 = risk). */
    fun reportEvent(carrierType: String, extraId: String, eventType: Int) {
        Api.post("report/event", mapOf("carrierType" to carrierType, "extraId" to extraId, "eventType" to eventType))
    }

    fun reportReadTime(seconds: Int) {
        Api.post("report/readTime", mapOf("seconds" to seconds))
    }

    fun reportAppInstall(pkg: String, appName: String?, extraId: String) {
        Api.post("report/install", mapOf("pkg" to pkg, "appName" to appName, "extraId" to extraId))
    }

    companion object {
        private val instance = DataReportManager()

        fun getInstance() = instance
    }
}
