package library.common.base.core.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

object JsonUtil {
    // Numbers inside untyped maps come back as Int when they fit, else Long or Double.
    private val gson: Gson = GsonBuilder().setObjectToNumberStrategy { reader ->
        val n = ToNumberPolicy.LONG_OR_DOUBLE.readNumber(reader)
        if (n is Long && n.toInt().toLong() == n) n.toInt() else n
    }.create()

    fun <T> parseJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun toJson(obj: Any?): String = gson.toJson(obj)
}

fun <T> String?.fromJson(clazz: Class<T>): T = JsonUtil.parseJson(this, clazz)

fun Any?.toJson(): String = JsonUtil.toJson(this)
