/*
 * Binds order history entries to RecyclerView rows, showing each entry's date, quantity, price, id
 * and a status badge, and opens the order's detail screen on tap. Callers push whole lists through
 * swapData, which replaces the backing list and redraws every row, with no diffing or per-item
 * change notifications. The view holder chooses the badge icon, colour and label from the status
 * string, and any value it does not recognise is shown with the delivered badge.
 */
package com.app.client996.ui.history_order

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.history.History
import com.app.client996.ui.history_order.history_detail.HistoryDetailActivity
import com.app.client996.utils.extensions.formatDate
import kotlinx.android.synthetic.main.item_history.view.*

class HistoryRvAdapter : RecyclerView.Adapter<HistoryRvAdapter.AdvertViewHolder>() {


    // Starts empty, so getItemCount returns 0 until the first swapData call.
    private var data: ArrayList<History> = arrayListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HistoryRvAdapter.AdvertViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return AdvertViewHolder(v)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: HistoryRvAdapter.AdvertViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }


    fun swapData(data: ArrayList<History>) {
        // Stores the caller's list reference itself, so later changes to that list, or clearData,
        // act on the same object the activity holds.
        this.data = data
        notifyDataSetChanged()
    }

    fun clearData() {
        this.data.clear()
    }

    fun getSize(): Int {
        return data.size
    }

    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: History) {
            itemView.date.text = formatDate(item.created_at)
            itemView.total_quantity.text = "${item.total_quantity} комплекта(ов)"
            itemView.total_price.text = (itemView.context.resources.getString(R.string.price, item.total_price))
            itemView.order_id.text = (itemView.context.resources.getString(R.string.order_id, item.id.toString()))

            // Only "waiting" and "draft" have their own badges; every other status string falls to
            // the else branch.
            when(item.status){
                "waiting" -> {
                    itemView.img_status.setImageResource(R.drawable.ic_waiting_status)
                    itemView.txt_status.setTextColor(Color.parseColor("#A654C4"))
                    itemView.txt_status.text = "В Изготавливается"
                }
                "draft" -> {
                    itemView.img_status.setImageResource(R.drawable.ic_moderation_status)
                    itemView.txt_status.setTextColor(Color.parseColor("#FF7028"))
                    itemView.txt_status.text = "На модерации"
                }
                else -> {
                    itemView.img_status.setImageResource(R.drawable.ic_delivered_status)
                    itemView.txt_status.setTextColor(Color.parseColor("#1AAB3A"))
                    itemView.txt_status.text = "Отправлено"
                }
            }

            itemView.setOnClickListener {
                val intent = Intent(itemView.context, HistoryDetailActivity::class.java)
                // Only the order id is passed to the detail screen, under the "id" key, so that
                // screen must load the order's details itself.
                intent.putExtra("id", item.id)
                itemView.context.startActivity(intent)
            }
        }
    }
}
