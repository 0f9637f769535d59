/*
 * Runs each server call on a cached thread pool and posts the outcome through a main-looper
 * Handler, so done runs on the main thread. get builds a query string and post turns the body into
 * JSON with the shared Gson. Both go through call, which reads the code/msg/data envelope into a
 * Resp. Any exception becomes code -1, with the exception text as msg.
 */
package com.seltalia.goodnews.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.seltalia.base.utils.meta.MetaDataUtils
import com.seltalia.goodnews.WenshuApplication
import com.seltalia.goodnews.manager.UserManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The server's answer `{"code":0,"msg":"","data":...}`. code -1 means no answer (offline, bad reply).
 */
class Resp(val code: Int, val msg: String, val data: JsonElement?) {
    val ok get() = code == 0

    /** The data as [type], or null when the call failed or had no data. */
    fun <T> bean(type: Class<T>): T? =
        if (ok && data != null && !data.isJsonNull) Api.gson.fromJson(data, type) else null
}

/**
 * Calls the app's server (base URL from the manifest setting SERVER_URL, token from [UserManager])
 * on a background thread and hands the answer to [done] on the main thread.
 */
object Api {
    val gson = Gson()
    private val executor = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    fun get(path: String, params: Map<String, Any?> = emptyMap(), done: (Resp) -> Unit) {
        // Only values are URL-encoded, and null becomes empty: a=1 and b=null give a=1&b=.
        val query = params.entries.joinToString("&") {
            it.key + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        call("GET", if (query.isEmpty()) path else "$path?$query", null, done)
    }

    fun post(path: String, body: Any, done: (Resp) -> Unit = {}) = call("POST", path, gson.toJson(body), done)

    private fun call(method: String, path: String, body: String?, done: (Resp) -> Unit) {
        executor.execute {
            val resp = try {
                // Paths here have no leading slash and are joined by plain concatenation, so the
                // SERVER_URL value must end with one.
                val base = MetaDataUtils.getMetaData(WenshuApplication.getContext(), "SERVER_URL")
                val conn = URL(base + path).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = method
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    conn.setRequestProperty("token", UserManager.getInstance().token)
                    if (body != null) {
                        conn.doOutput = true
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        conn.outputStream.use { it.write(body.toByteArray()) }
                    }
                    // An error status (400 or above) makes inputStream throw, and a reply that is
                    // not a JSON object fails asJsonObject; both end in the catch as code -1.
                    val json = JsonParser.parseString(conn.inputStream.bufferedReader().use { it.readText() }).asJsonObject
                    val msg = json.get("msg")
                    // A missing code key also throws into the catch; a missing or null msg becomes
                    // an empty string.
                    Resp(json.get("code").asInt, if (msg == null || msg.isJsonNull) "" else msg.asString, json.get("data"))
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                Resp(-1, e.toString(), null)
            }
            main.post { done(resp) }
        }
    }
}
