/*
 * Shows the home screen's recommended products as a carousel whose item count is three times the
 * real list, mapping each position back with a modulo. Callers fill it by calling clearData and
 * then swapData, since swapData appends. Each bound card loads the first image file of its product
 * and opens the product detail screen on tap.
 */
package com.app.client996.ui.main.home

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.main.Recommended
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.utils.extensions.setRoundedImageFitCentre
import kotlinx.android.synthetic.main.item_recomended.view.*

class HomeAdapter : RecyclerView.Adapter<HomeAdapter.AdvertViewHolder>() {

    private val data = ArrayList<Recommended>()

    fun getData(position: Int): Recommended {
        return data[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        return AdvertViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_recomended, parent, false)
        )
    }

    // The list is repeated three times so the auto-scroll can loop over it
    override fun getItemCount(): Int {
        return data.size * 3
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        // Positions wrap onto the real list, e.g. with 4 items position 9 binds item 1; with no
        // items the count is 0.
        val feed = data[position % getSize()]
        holder.bind(feed)
    }

    // Appends rather than replaces, then redraws every row.
    fun swapData(data: ArrayList<Recommended>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
    }

    inner class AdvertViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Recommended) {
            itemView.apply {
                var photo = ""
                // Takes the first file whose type is "image"; if none matches, the empty default
                // is passed on.
                for (file in item.files) {
                    if (file.type == "image") {
                        photo = file.file
                        break
                    }
                }
                setRoundedImageFitCentre(2, image, photo, context)
                itemView.setOnClickListener {
                    Log.e("item_id", item.id.toString())
                    val intent: Intent = Intent(context, ProductDetailActivity::class.java)
                    // Sends the product's manufacturer and id, with is_vip always false from this
                    // list.
                    intent.putExtra("manufacture_id", item.manufacture)
                    intent.putExtra("product_id", item.id)
                    intent.putExtra("is_vip", false)
                    context.startActivity(intent)
                }
            }
        }
    }

    fun getSize(): Int {
        return data.size
    }
}
