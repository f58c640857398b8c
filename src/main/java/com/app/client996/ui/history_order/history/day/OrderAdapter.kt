/*
 * Lists a day's orders in a RecyclerView: update swaps in a new list and redraws every row, and
 * each row is inflated from item_order_new and bound by OrderViewHolder, which fills the order
 * number, factory, logistics company and price and then passes the row to DayStatusHelper to style
 * by status.
 */
package com.app.client996.ui.history_order.history.day

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.history.OrderModel

class OrderAdapter: RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    private var items = ArrayList<OrderModel>()

    fun update(items: ArrayList<OrderModel>){
        // The caller's list is kept by reference, not copied, so later changes to it appear only
        // after another notify call.
        this.items = items
        // Every row is redrawn, because no per-item difference is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_new, parent, false)
        return OrderViewHolder(view)
    }

    /**
     * It is inner, so each holder belongs to one adapter instance. Its views are looked up with
     * findViewById on every bind rather than cached.
     */
    inner class OrderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        @SuppressLint("SetTextI18n")
        fun bind(orderModel: OrderModel){
            val tvOrder = itemView.findViewById<TextView>(R.id.tv_order)
            tvOrder.text = "Заказ №" + orderModel.order.toString()

            val tvFactory = itemView.findViewById<TextView>(R.id.tv_factory)
            tvFactory.text = orderModel.manufacture_title

            val tvLogistic = itemView.findViewById<TextView>(R.id.tv_logistic)
            tvLogistic.text = orderModel.company_logistic

            val tvSum = itemView.findViewById<TextView>(R.id.tv_sum)
            // total_price is joined to the string as it is, so it appears exactly as the model
            // holds it, followed by the yuan sign.
            tvSum.text = orderModel.total_price + " ¥"

            // Design
            DayStatusHelper.createUiByStatus(this, orderModel)
            itemView.setOnClickListener {
            }
        }
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // position always lies in 0 until getItemCount, and getItemCount reads the current items
        // list.
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
