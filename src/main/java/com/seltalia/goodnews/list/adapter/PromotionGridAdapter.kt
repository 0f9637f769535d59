package com.seltalia.goodnews.list.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.seltalia.goodnews.R
import com.seltalia.goodnews.mvp.model.BannerBean

/** Page [page] of the promotions, [pageSize] to a page, e.g. page 1 of 8 shows items 8..15. */
class PromotionGridAdapter(
    private val activity: Activity,
    private val list: List<BannerBean.ListBean>,
    private val page: Int,
    private val pageSize: Int
) : BaseAdapter() {

    override fun getCount() = minOf(pageSize, list.size - page * pageSize).coerceAtLeast(0)

    override fun getItem(position: Int): BannerBean.ListBean = list[page * pageSize + position]

    override fun getItemId(position: Int) = (page * pageSize + position).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView ?: activity.layoutInflater.inflate(R.layout.item_promotion_grid, parent, false)) as TextView
        view.text = getItem(position).title
        return view
    }
}
