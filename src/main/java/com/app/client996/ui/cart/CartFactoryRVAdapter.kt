/*
 * Shows cart entries grouped per Cart: each row shows the Cart's title and a nested three-column
 * grid of its products, built by a new CartProductRVAdapter on each bind. The listener given here
 * is handed to every nested adapter, so delete and quantity events from any product reach one
 * callback, along with the index of the row they came from. setOnItemClickListener has to be
 * called before rows are bound.
 */
package com.app.client996.ui.cart

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.cart.Cart
import kotlinx.android.synthetic.main.item_cart_factory.view.*

class CartFactoryRVAdapter() : RecyclerView.Adapter<CartFactoryRVAdapter.AdvertViewHolder>() {

    private var data = ArrayList<Cart>()
    // Forced non-null in bind, so it must be set before the first row is bound.
    private var listener: CartProductRVAdapter.OnItemListener? = null
    fun setOnItemClickListener(listener: CartProductRVAdapter.OnItemListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cart_factory, parent, false)
        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }



    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        val data = data[position]
        holder.bind(data,position)
    }

    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(item: Cart, position: Int){
            val manager = GridLayoutManager(itemView.context, 3)
            Log.e("PRODUCT",item.products.toString())

            itemView.rv.apply {
                layoutManager = manager
                // The row index becomes positionFactory, which onDeleteClick reports back, and
                // is_vip picks the product layout.
                val adapter = CartProductRVAdapter(item.is_vip,position)
                adapter.setOnItemClickListener(listener!!)
                this.adapter = adapter
                adapter.swapData(item.products)
            }



            itemView.title1.text =item.title

            itemView.setOnClickListener {

            }
        }

    }

    fun swapData(data: ArrayList<Cart>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
    }


    private fun setupRv() {

    }

}
