package com.seltalia.goodnews.manager

import com.seltalia.base.utils.meta.MetaDataUtils
import com.seltalia.goodnews.WenshuApplication
import com.seltalia.goodnews.news.channel.Channel

/**
 * The news channels, in tab order, and the server page of each.
 */
object ChannelManager {
    private val channels = listOf(
        Channel("1022", "推荐"),
        Channel("1001", "热点"),
        Channel("1095", "视频"),
        Channel("1002", "娱乐"),
        Channel("1003", "体育"),
        Channel("1006", "财经"),
        Channel("1007", "科技"),
        Channel("1008", "汽车"),
        Channel("1009", "健康"),
        Channel("1012", "美食")
    )

    fun getChannels(): List<Channel> = channels

    fun getChannelUrl(channelId: String): String =
        MetaDataUtils.getMetaData(WenshuApplication.getContext(), "SERVER_URL") + "news/$channelId.html"
}
