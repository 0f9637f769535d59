package com.seltalia.goodnews.utils

import java.util.Locale

object TimeFormatter {
    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    fun formatCountDown(seconds: Int): String =
        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
