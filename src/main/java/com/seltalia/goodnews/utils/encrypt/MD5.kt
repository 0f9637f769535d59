package com.seltalia.goodnews.utils.encrypt

import java.security.MessageDigest

object MD5 {
    /** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
    fun GetMD5Code(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
