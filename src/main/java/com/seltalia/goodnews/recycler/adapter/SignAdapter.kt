/*
 * Binds one WeekMsg per cell. A cell counts as signed purely by its index, so the list must be in
 * day order. setData and setWeekComplete only store their values, so the caller must notify the
 * adapter afterward.
 */
package com.seltalia.goodnews.recycler.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.goodnews.R
import com.seltalia.goodnews.mvp.model.WeekMsg

/**
 * The week's sign grid: one cell per day with its reward (type 0 coins, else coupons). The first
 * weekComplete days are the ones signed.
 */
class SignAdapter(private val context: Context, private var data: List<WeekMsg>?, private var weekComplete: Int) :
    RecyclerView.Adapter<SignAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val type: ImageView = view.findViewById(R.id.iv_sign_week_type)
        val count: TextView = view.findViewById(R.id.tv_sign_week_count)
        val day: TextView = view.findViewById(R.id.tv_sign_week_day)
    }

    fun setData(data: List<WeekMsg>?) {
        this.data = data
    }

    fun setWeekComplete(week: Int) {
        weekComplete = week
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_sign_week, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getItemCount returns 0 for null data, so a position reaches this line only while data is
        // set.
        val bean = data!![position]
        // Example: weekComplete 3 marks positions 0, 1 and 2 as signed, and a value of 0 or less
        // marks none.
        val signed = position < weekComplete
        holder.type.setImageResource(if (bean.type == 0) R.mipmap.ic_task_coin_small else R.mipmap.ic_task_item_coupon_small)
        holder.count.text = "+${bean.count}"
        // A signed cell shows 已签 in red instead of its day label; the other cells keep the day in
        // grey.
        holder.day.text = if (signed) "已签" else bean.day
        holder.day.setTextColor(if (signed) Color.parseColor("#ED4D40") else Color.parseColor("#999999"))
    }

    override fun getItemCount() = data?.size ?: 0
}
