/*
 * Shows each Channel as a tappable title. The text colour comes from Channel.isUnselected, which
 * the adapter does not watch, so after the selection changes the caller must refresh the items for
 * the highlight to move.
 */
package com.seltalia.goodnews.news.channel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.goodnews.R

/**
 * The channel grid of the "more" popup; the selected channel is highlighted.
 */
class ChannelAdapter(private val context: Context, private val channels: List<Channel>) :
    RecyclerView.Adapter<ChannelAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * The item layout's root must be a TextView, because the inflated view is cast to one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_news_channel, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = channels[position]
        holder.title.text = channel.title()
        // Unselected titles get a fixed dark grey given as an ARGB literal, and toInt keeps the
        // bit pattern of the Long.
        holder.title.setTextColor(if (channel.isUnselected) 0xFF333333.toInt() else ContextCompat.getColor(context, R.color.color_FF9837))
        // adapterPosition is read at tap time, so it follows moves; it can be NO_POSITION (-1)
        // during a layout change.
        holder.title.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = channels.size
}
