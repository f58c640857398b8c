/*
 * Shows the products of one cart group and lets the user change each quantity or delete the
 * product. Each bind fills the row, wires the minus and plus buttons to rewrite the quantity
 * field, and installs a fresh TextWatcher on that field. That watcher stores the parsed value in
 * the item and reports it through OnItemListener.onChangequantity. A deletion asks for
 * confirmation first, then reports the product id and positionFactory through onDeleteClick.
 */
package com.app.client996.ui.cart

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.factory.Products
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.utils.alert.CustomAlertDialog
import com.app.client996.utils.extensions.boom
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.setRoundedImageFitCentre
import com.app.client996.utils.extensions.toast
import com.app.client996.utils.extensions.visible
import kotlinx.android.synthetic.main.item_cart_new_product.view.*

class CartProductRVAdapter(private val is_vip:Boolean,val positionFactory:Int) :
    RecyclerView.Adapter<CartProductRVAdapter.AdvertViewHolder>() {


    private var data = ArrayList<Products>()
    private var listener: OnItemListener? = null
    fun setOnItemClickListener(listener: OnItemListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        // is_vip is fixed per adapter, so every row uses the same layout.
        var view =
            if (is_vip)
        LayoutInflater.from(parent.context).inflate(R.layout.item_cart_new_product_vip, parent, false)
            else LayoutInflater.from(parent.context).inflate(R.layout.item_cart_new_product, parent, false)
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
        // The watcher of the item bound last; it goes before the next bind sets the text.
        private var watcher: TextWatcher? = null

        fun bind(item: Products, position: Int) {

            // first image file of the product, or empty
            var foto = ""
            for (file in item.files) {
                if (file.type == "image"){
                    foto = file.file
                    break
                }
            }
            with(itemView){
                // isEditProduct decides whether the buttons, field and delete control are usable,
                // and change also swaps the icons to their disabled versions.
                if (isEditProduct){
                    change(btn_minus,true,R.drawable.ic_minus )
                    change(btn_plus,true, R.drawable.ic_plus)
                    quantity.isEnabled = true
                    visible(btn_delete)
                }else{
                    change(btn_minus,false,R.drawable.ic_minus_dis)
                    change(btn_plus,false, R.drawable.ic_plus_dis)
                    quantity.isEnabled = false
                    gone(btn_delete)
                }
                setRoundedImageFitCentre(4,image, "http://shop.example$foto", context)
                price.text = resources.getString(R.string.price,item.price.toString())
                // Without this, the old watcher would write this item's quantity into the previous
                // item and report it under that item's id.
                quantity.removeTextChangedListener(watcher)
                quantity.setText(item.quantity.toString())
                btn_minus.setOnClickListener {
                    // The new text goes through the watcher, which stores it and calls
                    // onChangequantity. Example: at 0, a tap gives -1, which is undone to 0 with a
                    // toast, and then 0 is set and reported again.
                    item.quantity = item.quantity - 1
                    if (item.quantity < 0){
                        toast(context,resources.getString(R.string.min_value, 0.toString()))
                        item.quantity = item.quantity + 1
                    }
                    quantity.setText(item.quantity.toString())
                }
                btn_plus.setOnClickListener {
                    // No upper bound is checked, and setText then reports the new count through
                    // the watcher.
                    item.quantity = item.quantity + 1
                    quantity.setText(item.quantity.toString())
                }
                watcher = object :TextWatcher{
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Text that is not an integer, such as an empty field, leaves count at 1,
                        // so clearing the field stores and reports 1.
                        var count =1
                        try {
                            count = s.toString().toInt()
                        }catch (e:NumberFormatException){
                        }
                        // Example: typing -3 sets the field to min_value, which fires this watcher
                        // again and takes the else branch when min_value is not negative. Only
                        // after that are quantity reset and the toast shown, with no report for -3
                        // itself.
                        if (count < 0){
                            quantity.setText(item.min_value.toString())

                            item.quantity = item.min_value
                            toast(context,resources.getString(R.string.min_value, item.min_value.toString()))
                        }else {
                            // Example: "12" stores 12 and calls onChangequantity(item.id, 12).
                            item.quantity = count
                            listener?.onChangequantity(item.id,item.quantity)
                        }
                    }
                }
                quantity.addTextChangedListener(watcher)
                image.setOnClickListener {
                    val intent = Intent(context, ProductDetailActivity::class.java)
                    intent.putExtra("manufacture_id",item.manufacture)
                    intent.putExtra("product_id",item.product)
                    // Product detail always opens with is_vip false, whatever this adapter's flag
                    // is.
                    intent.putExtra("is_vip",false)
                    context.startActivity(intent)
                }
                btn_delete.setOnClickListener {
                    val listener = object : CustomAlertDialog.OnOkClickListener {
                        override fun onOkClick() {
                                // data is the list given to swapData, so this removes the product
                                // from that list itself, not from a copy.
                                data.remove(item)
                                // positionFactory tells the listener which group row the product
                                // was in.
                                this@CartProductRVAdapter.listener?.onDeleteClick(item.id,positionFactory)
                                notifyDataSetChanged()
                        }
                    }
                    val customAlertDialog = CustomAlertDialog()
                    customAlertDialog.setAlertChoice(
                        context,listener, CustomAlertDialog.ATTENTION_CHOICE, "Удалить товар?", ""
                    )
                }
                setOnClickListener {

                }
            }

        }
        /**
         * Called on each bind for both buttons, so every rebind also runs boom on them.
         */
        private fun change (btn: ImageView,clickable:Boolean,res:Int){
            btn.isEnabled = clickable
            btn.setImageResource(res)
            btn.boom()
        }
    }
    interface OnItemListener {
        fun onDeleteClick(id:Int,position:Int)
        fun onChangequantity(id:Int,quantity:Int)
    }

    fun swapData(data: ArrayList<Products>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
    }



}
