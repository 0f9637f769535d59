package com.seltalia.goodnews.news.channel

/**
 * A news channel: its id on the server and its tab title. Exactly one channel of the list is
 * selected at a time (see NewsFragment.updateTabSelection).
 */
class Channel(private val id: String, private val name: String) {
    var isUnselected = true
        private set

    fun title(): String = name

    fun channelId(): String = id

    fun markUnselected(unselected: Boolean) {
        isUnselected = unselected
    }
}
