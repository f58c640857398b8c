/*
 * Fills the manufacturer grid. Each card shows an image loaded with Glide and a title, and takes
 * its layout params from the model, so cards can differ in size in the staggered grid. A tap opens
 * FactoryActivity with that manufacturer's id, title and VIP flag.
 */
package com.app.client996.ui.main.factory

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.client996.R
import com.app.client996.data.model.main.FactoryUI
import com.app.client996.ui.factory.FactoryActivity
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_factory.view.*

class FactoryRVAdapter : RecyclerView.Adapter<FactoryRVAdapter.AdvertViewHolder>() {

    private var data = ArrayList<FactoryUI>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_factory, parent, false)
        return AdvertViewHolder(view).apply { setIsRecyclable(true) }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        val model = data[position]
        holder.bind(model)
    }

    // Copies the items into the adapter's own list, so the caller can change or reuse its list
    // afterwards without affecting the grid.
    fun swapData(data: ArrayList<FactoryUI>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: FactoryUI) {
            Log.e("Itemww", item.toString())
            itemView.setLayoutParams(item.params)
            Glide.with(itemView.image.context)
                .load(item.uri)
                .into(itemView.image)
            itemView.title1.text = item.title
            itemView.setOnClickListener {
                // Each tap builds a new intent from the item bound at that moment, so a recycled
                // card opens the manufacturer it currently shows.
                val intent = Intent(itemView.context, FactoryActivity::class.java)
                intent.putExtra("manufacture_id", item.id)
                intent.putExtra("title", item.title)
                intent.putExtra("is_vip", item.is_vip)
                itemView.context.startActivity(intent)
            }
        }
    }


}
