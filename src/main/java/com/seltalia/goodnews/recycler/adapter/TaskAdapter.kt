/*
 * Lists the download-and-try tasks. setData stores the list, a null list shows nothing, and the
 * caller must notify the adapter afterward. Each row shows the title and coins, plus the trial
 * seconds when there are any, and a tap passes its task to the listener.
 */
package com.seltalia.goodnews.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.goodnews.R
import com.seltalia.goodnews.mvp.model.StationDrainageBean

/** The download-and-try tasks: title, coins and trial seconds; a tap reports the task. */
class TaskAdapter(private val context: Context) : RecyclerView.Adapter<TaskAdapter.Holder>() {

    interface TaskClickListener {
        fun onTaskClick(bean: StationDrainageBean?)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_task_item_title)
        val coin: TextView = view.findViewById(R.id.tv_task_item_coin)
    }

    private var data: List<StationDrainageBean>? = null
    private var listener: TaskClickListener? = null

    fun setData(data: List<StationDrainageBean>?) {
        this.data = data
    }

    fun setOnTaskClickListener(listener: TaskClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_task_list, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data!![position]
        holder.title.text = bean.title
        // Example: coin 50 with seconds 30 shows "+50  试玩30秒", and seconds 0 shows only "+50".
        holder.coin.text = if (bean.seconds > 0) "+${bean.coin}  试玩${bean.seconds}秒" else "+${bean.coin}"
        // The listener accepts a nullable task, but here it only ever gets the bound bean, which
        // bean.title above has already shown is non-null.
        holder.itemView.setOnClickListener { listener?.onTaskClick(bean) }
    }

    override fun getItemCount() = data?.size ?: 0
}
