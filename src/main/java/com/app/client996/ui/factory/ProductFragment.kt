/*
 * Shows one product's image, price, count text and cart quantity, and lets the user change the
 * quantity and send it to the hosting FactoryActivity. newInstance packs the product, VIP flag and
 * count into the arguments, and onCreate unpacks them before any view exists. onViewCreated
 * attaches the listeners first and then fills the views, so the quantity watcher already runs when
 * the starting cart quantity is written. The watcher keeps product.quantity_in_cart equal to the
 * field and picks one of three button styles by comparing it with lastUpdateQuantity.
 */
package com.app.client996.ui.factory

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.client996.R
import com.app.client996.data.model.factory.Products
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.utils.extensions.setRoundedImageFitCentre
import com.app.client996.utils.extensions.toast
import kotlinx.android.synthetic.main.fragment_product.*

class ProductFragment : Fragment() {
    // Its quantity_in_cart is rewritten by the quantity watcher and read by the plus and minus
    // buttons.
    private lateinit var product: Products
    private var isVip: Boolean = false
    private lateinit var count: String
    // Quantity last posted to the cart, or loaded from the product; the watcher shows the in-cart
    // style when the field equals it.
    private var lastUpdateQuantity: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All three keys written by newInstance must be present; a missing count fails at the !!
        // below.
        product = requireArguments().getSerializable("product") as Products
        count = requireArguments().getString("count")!!
        isVip = requireArguments().getBoolean("is_vip")

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners go on before edit_quantity is set further down, so the watcher also handles
        // that first value.
        listeners()
        // Fallback image when the product has no image file
        val image = "http://media.example/media/product_files/2020/06/24/c9e44aea72fd4130bf40050cea913d49.jpg"

        view.findViewById<TextView>(R.id.count_size).text = this.count


        var image_src = image
        // There is no break, so the last image file wins; for files [image A, video, image B] the
        // result is B.
        for (file in product.files) {
            if (file.type == "image") {
                image_src = file.file
            }
        }
        // Must come before the setText below so that the watcher treats the starting quantity as
        // already in the cart.
        lastUpdateQuantity = product.quantity_in_cart

        val img_product = requireView().findViewById<ImageView>(R.id.image)
        setRoundedImageFitCentre(5, img_product, image_src, requireContext())

        edit_quantity.setText(product.quantity_in_cart.toString())

        // Same choice the watcher has just made: quantity 0 gets the gray style, any other
        // starting quantity gets the in-cart style.
        if (product.quantity_in_cart == 0) {
            noClickStyle()
        } else {
            inCartStyle()
        }
        price.text = resources.getString(R.string.price, product.price ?: "")
    }

    // Disabled gray button, used when the field holds 0 or text that is not a number.
    private fun noClickStyle() {
        btn_buy.isEnabled = false
        btn_buy.text = "Добавить в корзину"
        btn_buy.setBackgroundResource(R.drawable.btn_gray_4dp)
        btn_buy.setTextColor(Color.parseColor("#686868"))
    }

    // Disabled button with orange text, used when the field equals lastUpdateQuantity.
    private fun inCartStyle() {
        btn_buy.isEnabled = false
        btn_buy.text = "В корзине"
        btn_buy.setBackgroundResource(R.drawable.btn_gray_4dp)
        btn_buy.setTextColor(Color.parseColor("#FF7028"))
    }

    // The only enabled style, used when the field holds a nonzero quantity that differs from
    // lastUpdateQuantity.
    private fun canClickStyle() {
        btn_buy.isEnabled = true
        btn_buy.text = "Добавить в корзину"
        btn_buy.setBackgroundResource(R.drawable.alert_btn_orange)
        btn_buy.setTextColor(Color.WHITE)
    }

    private fun listeners() {
        image.setOnClickListener {
            val i = Intent(requireContext(), ProductDetailActivity::class.java)
            i.putExtra("manufacture_id", product.manufacture)
            i.putExtra("product_id", product.id)
            i.putExtra("is_vip", isVip)
            startActivity(i)

        }
        btn_buy.setOnClickListener {
            // The button switches to in-cart at once, and lastUpdateQuantity takes the posted
            // amount so later edits are compared against it.
            inCartStyle()
            lastUpdateQuantity = edit_quantity.text.toString().toInt()
            if (isVip) {
                (requireActivity() as FactoryActivity).postCart(
                    product.manufacture,
                    product.id,
                    edit_quantity.text.toString().toInt()
                )
            } else {
                (requireActivity() as FactoryActivity).postCart(
                    product.manufacture,
                    product.id,
                    edit_quantity.text.toString().toInt()
                )
            }
        }
        btn_minus.setOnClickListener {
            // Steps from quantity_in_cart, which the watcher keeps equal to the field, so each tap
            // moves the value by one.
            edit_quantity.setText((product.quantity_in_cart - 1).toString())
        }
        btn_plus.setOnClickListener {
            edit_quantity.setText((product.quantity_in_cart + 1).toString())
        }
        edit_quantity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var quantity = 0
                try {
                    // Empty or non-numeric text leaves quantity at 0, which gives the gray style
                    // and a cart quantity of 0.
                    quantity = s?.toString()?.toInt() ?: 0
                } catch (e: NumberFormatException) {
                }

                if (quantity == 0) {
                    noClickStyle()
                } else if (quantity == lastUpdateQuantity) {
                    inCartStyle()
                } else {
                    canClickStyle()
                }
                // For example, minus at 0 gives -1: the field is reset to min_value, which runs
                // this watcher again with that value, and a toast shows the minimum.
                if (quantity < 0) {
                    edit_quantity.setText(product.min_value.toString())
                    product.quantity_in_cart = product.min_value
                    val text = requireContext().resources!!.getString(R.string.min_value, product.min_value.toString())
                    requireContext().toast(text)
                } else {
                    product.quantity_in_cart = quantity
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * count is stored with putSerializable and read with getString in onCreate; the read works
         * because the stored value is a String.
         */
        fun newInstance(products: Products, isVip: Boolean, count : String): ProductFragment =
            ProductFragment()
                .apply {
                    val bundle = Bundle()
                    bundle.putSerializable("product", products)
                    bundle.putBoolean("is_vip", isVip)
                    bundle.putSerializable("count", count)
                    arguments = bundle
                }
    }
}
