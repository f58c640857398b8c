/*
 * Binds a list of FAQ entries to rows whose description expands and collapses under their title.
 * swapData swaps in a new list and redraws every row; each bind resets the row to collapsed and
 * installs a toggle on the title line.
 */
package com.app.client996.ui.faq

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.client996.R
import com.app.client996.data.model.faq.Faq

import kotlinx.android.synthetic.main.item_faq.view.*

class FaqRvAdapter :
    RecyclerView.Adapter<FaqRvAdapter.AdvertViewHolder>() {
    // Empty until swapData is called, so the list shows no rows at first.
    private var data = ArrayList<Faq>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_faq, parent, false)
        return AdvertViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: ArrayList<Faq>) {
        // The caller's list is kept by reference, not copied.
        this.data = data
        // With no diffing, every visible row is rebound and so collapses.
        notifyDataSetChanged()
    }

    inner class AdvertViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: Faq) {
            with(itemView) {
                Log.e("FAQ", item.toString())
                title1.text = item.title
                desc.text = item.description
                // A recycled row starts collapsed, with the arrow to match.
                expandable_layout.collapse()
                image_navigator.setImageResource(R.drawable.ic_arrow_down)
                // The arrow follows the state: down when collapsed, up when expanded, flipped on
                // each tap of the title line.
                line_title.setOnClickListener {
                    if (expandable_layout.isExpanded) {
                        expandable_layout.collapse()
                        image_navigator.setImageResource(R.drawable.ic_arrow_down)
                    } else {
                        expandable_layout.expand()
                        image_navigator.setImageResource(R.drawable.ic_arrow_up)

                    }
                }
                // Row clicks are intentionally ignored
                setOnClickListener {
                }
            }
        }
    }
}
