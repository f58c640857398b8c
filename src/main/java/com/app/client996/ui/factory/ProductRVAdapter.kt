/*
 * Binds a list of products to RecyclerView rows, using the VIP row layout when the adapter is
 * built with is_vip true. Each row shows the product's first image file and its price. Tapping a
 * row opens ProductDetailActivity with the manufacturer, the product id and the VIP flag. swapData
 * and clearData replace the backing list and redraw every row.
 */
package com.app.client996.ui.factory

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.factory.Products
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.utils.extensions.setRoundedImageFitCentre

/**
 * is_vip picks the row layout and is also passed on to the detail screen.
 */
class ProductRVAdapter(private val is_vip: Boolean) : RecyclerView.Adapter<ProductRVAdapter.AdvertViewHolder>() {

    private var data: ArrayList<Products> = ArrayList()
    var listener: OnItemClickListener? = null

    inner class AdvertViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: Products) {
            val image = ""
            itemView.run {
                // First image file of the product is shown
                var image_src = image
                for (file in item.files) {
                    if (file.type == "image") {
                        image_src = file.file
                        // break keeps the first match; ProductFragment keeps the last one instead.
                        break
                    }
                }

                val img_product = findViewById<ImageView>(R.id.image)
                setRoundedImageFitCentre(5, img_product, image_src, context)

                // The price text is written when price is non-null, and emptied otherwise.
                item.price?.let {
                    val price = findViewById<TextView>(R.id.price)
                    price.text = context.getString(R.string.price, item.price.toString())

                } ?: run { findViewById<TextView>(R.id.price).text = "" }
                // Set again on every bind so the click uses the current item and not the one the
                // holder showed first.
                itemView.setOnClickListener {
                    Log.e("item_id", item.id.toString())
                    val i = Intent(context, ProductDetailActivity::class.java)
                    i.putExtra("manufacture_id", item.manufacture)
                    i.putExtra("product_id", item.id)
                    i.putExtra("is_vip", is_vip)
                    context.startActivity(i)

                }
            }
        }
    }

    interface OnItemClickListener {
        fun onBuyClick(id: Int)
    }

    fun setOnclickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        // is_vip is fixed at construction, so every holder of one adapter gets the same layout.
        val view: View = if (is_vip) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product_vip, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product, parent, false)
        }
        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: ArrayList<Products>) {
        // The adapter keeps the caller's list itself, not a copy; clearData lets go of it.
        this.data = data
        // Redraws every row, because no per-item change positions are given.
        notifyDataSetChanged()
    }

    fun clearData() {
        this.data = ArrayList()
        notifyDataSetChanged()
    }
}
