package com.seltalia.base.utils.meta

import android.content.Context
import android.content.pm.PackageManager

object MetaDataUtils {
    /** The `<application>` meta-data value for key, or "" when absent. */
    fun getMetaData(context: Context, key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString() ?: ""
}
