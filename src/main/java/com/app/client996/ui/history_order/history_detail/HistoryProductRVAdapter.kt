/*
 * Lists the products of one history entry. Each row shows a rounded image, a formatted price and a
 * quantity field that cannot take focus. The constructor flag picks one of two row layouts for the
 * whole adapter, and swapData replaces the list and redraws it.
 */
package com.app.client996.ui.history_order.history_detail

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.client996.R
import com.app.client996.data.model.history.HistoryProduct
import com.app.client996.utils.extensions.setRoundedImageFitCentre

import kotlinx.android.synthetic.main.item_cart_new_product.view.*

class HistoryProductRVAdapter(val is_vip: Boolean) : RecyclerView.Adapter<HistoryProductRVAdapter.AdvertViewHolder>() {

    private var listener: OnItemListener? = null

    interface OnItemListener {
        fun onDeleteClick(id: Int)
        fun onChangequantity()
    }

    fun setOnItemClickListener(listener: OnItemListener) {
        this.listener = listener
    }

    private var data = ArrayList<HistoryProduct>()

    // is_vip is fixed at construction, so every row uses the same layout and viewType is ignored.
    // bind finds views by the ids of item_cart_new_product, so the VIP layout must define
    // quantity, image and price as well.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view: View
        if (is_vip) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_cart_product_vip, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_cart_new_product, parent, false)
        }
        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        val model = data[position]
        holder.bind(model, position)
    }

    // Stores the caller's list reference, so clearData later empties that same list.
    fun swapData(data: ArrayList<HistoryProduct>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
    }

    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: HistoryProduct, position: Int) {
            // With focus turned off, the keyboard cannot reach the quantity field, so it only
            // shows the stored amount.
            itemView.quantity.isFocusable = false
            setRoundedImageFitCentre(4, itemView.image, item.image, itemView.context)
            // The price number is placed into the R.string.price template, so the text around it
            // comes from resources.
            itemView.price.text = itemView.context.resources.getString(R.string.price, item.price.toString())
            itemView.quantity.setText(item.quantity.toString())

            itemView.setOnClickListener {
            }
        }
    }


}
