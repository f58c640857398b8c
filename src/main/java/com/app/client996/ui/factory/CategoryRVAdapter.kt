/*
 * Shows a vertical list of categories, each row holding its own three-column grid of products.
 * swapData replaces the backing list and redraws everything, and each bind builds a fresh
 * ProductRVAdapter for that row's grid. The VIP flag given to the constructor is passed to every
 * product adapter, so the product cells match the screen's mode.
 */
package com.app.client996.ui.factory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.factory.Category
import kotlinx.android.synthetic.main.item_category.view.*

class CategoryRVAdapter(private val is_vip: Boolean) :
    RecyclerView.Adapter<CategoryRVAdapter.AdvertViewHolder>() {

    // swapData replaces this reference rather than copying, so the list passed by the caller
    // becomes the adapter's own.
    private var data = ArrayList<Category>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        return AdvertViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        )
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: ArrayList<Category>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
    }

    inner class AdvertViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Each bind creates a new grid layout manager and a new product adapter, so a recycled row
         * never keeps the products of the category it showed before.
         */
        fun bind(item: Category) {
            val gridLayout = GridLayoutManager(itemView.context, 3)
            itemView.rv.layoutManager = gridLayout
            val productAdapter = ProductRVAdapter(is_vip)
            itemView.rv.adapter = productAdapter
            productAdapter.swapData(item.products)
        }
    }
}
