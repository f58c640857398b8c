/*
 * Shows each manufacturer entry of a past order as a card with its name, a status badge, an accept
 * button and a nested three-column grid of that entry's products. swapData hands in the list and
 * redraws it, and onBindViewHolder passes each row to AdvertViewHolder.bind, which builds the
 * nested HistoryProductRVAdapter and styles the badge. A tap on accept goes out through the single
 * OnItemListener set with setOnItemClickListener.
 */
package com.app.client996.ui.history_order.history_detail

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.client996.R
import com.app.client996.data.model.history.HistoryFactory
import com.app.client996.data.model.history.HistoryProduct

import kotlinx.android.synthetic.main.item_history_factory.view.*

class HistoryFactoryRVAdapter() : RecyclerView.Adapter<HistoryFactoryRVAdapter.AdvertViewHolder>() {

    // Stays null until setOnItemClickListener is called, so taps before that do nothing. It is
    // read at click time, so a listener set after binding still receives later clicks.
    private var listener: OnItemListener? = null

    interface OnItemListener {
        fun onClickAccept(id: Int)
    }

    fun setOnItemClickListener(listener: OnItemListener) {
        this.listener = listener
    }

    private var data = ArrayList<HistoryFactory>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_factory, parent, false)
        return AdvertViewHolder(view)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        val model = data[position]
        holder.bind(model)
    }

    // Keeps the caller's list itself rather than a copy, so later changes to that list, and
    // clearData, affect both sides.
    fun swapData(data: ArrayList<HistoryFactory>) {
        this.data = data
        notifyDataSetChanged()
    }


    fun clearData() {
        data.clear()
    }

    private fun setupRv() {
    }


    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HistoryFactory) {
            itemView.rv.layoutManager = GridLayoutManager(itemView.context, 3)
            // A fresh layout manager and product adapter are built on every bind, so a recycled
            // card never shows the products of the row it held before. items must really be an
            // ArrayList, or the cast throws.
            val adapter = HistoryProductRVAdapter(false)
            itemView.rv.adapter = adapter
            adapter.swapData(item.items as ArrayList<HistoryProduct>)
            itemView.title1.text = item.manufacture_title
            if (item.buyer_type == "draft") {
                itemView.img_status.setImageResource(R.drawable.ic_moderation_status)
                itemView.txt_status.setTextColor(Color.parseColor("#FF7028"))
                itemView.txt_status.text = "На модерации"
            } else if (item.buyer_type == "waiting") {
                itemView.img_status.setImageResource(R.drawable.ic_waiting_status)
                itemView.txt_status.setTextColor(Color.parseColor("#A654C4"))
                itemView.txt_status.text = "Изготавливается"
            } else if (item.buyer_type == "send") {
                itemView.img_status.setImageResource(R.drawable.ic_delivered_status)
                itemView.txt_status.setTextColor(Color.parseColor("#1AAB3A"))
                itemView.txt_status.text = "Отправлено"
            } else {
                itemView.img_status.setImageResource(R.drawable.ic_delivered_status)
                itemView.txt_status.setTextColor(Color.parseColor("#1AAB3A"))
                itemView.txt_status.text = "Отправлено"
            }

            itemView.setOnClickListener {
            }
            itemView.btn_accept.setOnClickListener { listener?.onClickAccept(item.id) }
        }
    }


}
