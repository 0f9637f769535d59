/*
 * Lists the consecutive-sign cash units one row each and passes the tapped ListDTO to the
 * listener. setData only swaps the list reference, so the caller must notify the adapter
 * afterward.
 */
package com.seltalia.goodnews.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.goodnews.R
import com.seltalia.goodnews.mvp.model.SignMsgBean.ListDTO

/** The sign page's cash units: days needed, cash and whether it can be taken; a tap reports the item. */
class SignListAdapter(private val context: Context, private var list: MutableList<ListDTO>) :
    RecyclerView.Adapter<SignListAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(bean: ListDTO)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val days: TextView = view.findViewById(R.id.tv_sign_list_days)
        val cash: TextView = view.findViewById(R.id.tv_sign_list_cash)
        val status: TextView = view.findViewById(R.id.tv_sign_list_status)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(data: MutableList<ListDTO>) {
        list = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_sign_list, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.days.text = "连续签到${bean.days}天"
        // cash is a double and prints in Kotlin's default form: 5.0 shows as 5.0元, not 5元.
        holder.cash.text = "${bean.cash}元"
        holder.status.text = if (bean.isStatus) "可提现" else "未达成"
        // isEnabled only changes the status text; the row listener below is set for every row,
        // reached or not, so onItemClick must check isStatus.
        holder.status.isEnabled = bean.isStatus
        holder.status.alpha = if (bean.isStatus) 1f else 0.5f
        // The bound bean is captured rather than the position, so a tap reports the item this row
        // last showed.
        holder.itemView.setOnClickListener { listener?.onItemClick(bean) }
    }

    override fun getItemCount() = list.size
}
