/*
 * Collects text in one SpannableStringBuilder and remembers where the last appended piece starts,
 * so each style call spans from there to the end. create returns the builder itself, so later
 * calls on the same SpanUtils change text already returned.
 */
package com.seltalia.goodnews.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.seltalia.goodnews.WenshuApplication

/**
 * Builds styled text. Each style call applies to the text or image appended just before it.
 * Built with(textView), create() also sets the text on that view.
 */
class SpanUtils private constructor(private val textView: TextView?) {

    constructor() : this(null)

    companion object {
        fun with(textView: TextView) = SpanUtils(textView)
    }

    private val builder = SpannableStringBuilder()
    private var lastStart = 0
    private var clickable = false

    fun append(text: String): SpanUtils {
        lastStart = builder.length
        builder.append(text)
        return this
    }

    fun appendImage(@DrawableRes resId: Int): SpanUtils {
        // The space is the character that the image span replaces.
        append(" ")
        return span(ImageSpan(textView?.context ?: WenshuApplication.getContext(), resId))
    }

    fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

    /** Size in px. */
    fun setFontSize(size: Int) = span(AbsoluteSizeSpan(size))

    fun setBold() = span(StyleSpan(Typeface.BOLD))

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        clickable = true
        return span(clickSpan)
    }

    fun create(): CharSequence {
        textView?.let {
            // Links only react to taps under LinkMovementMethod, so it is set when a click span
            // was added.
            if (clickable) it.movementMethod = LinkMovementMethod.getInstance()
            it.text = builder
        }
        return builder
    }

    private fun span(what: Any): SpanUtils {
        // Nothing to style after an empty append, or before any append, so the span is skipped;
        // e.g. append("") then setBold() adds no span.
        if (lastStart < builder.length) {
            builder.setSpan(what, lastStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }
}
