/*
 * Shows one product's detail screen. It loads the detail through FactoryViewModel using ids from
 * the launching intent, then fills in the price, the quantity field, an image pager and a
 * three-column grid of similar products. Edits to the quantity field are written back into
 * product.quantity_in_cart and restyle the buy button by comparing the typed value with
 * lastUpdateQuantity. Buy posts the field's quantity to the cart. The cart badge is refreshed from
 * SharedCart on resume and whenever the cart-size LiveData emits.
 */
package com.app.client996.ui.factory.product_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.app.client996.MainActivity
import com.app.client996.R
import com.app.client996.data.model.factory.ProductDetail
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.cart.CartActivity
import com.app.client996.ui.cart.SharedCart
import com.app.client996.ui.factory.FactoryViewModel
import com.app.client996.ui.factory.ProductRVAdapter
import com.app.client996.utils.DETAIL
import com.app.client996.utils.ViewPagerFixed
import com.app.client996.utils.extensions.boom
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.toast
import com.app.client996.utils.extensions.visible

import kotlinx.android.synthetic.main.activity_product_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class ProductDetailActivity : BaseActivity() {
    private lateinit var adapter: ProductRVAdapter
    /**
     * Read from the "is_vip" extra, defaulting to false, and passed to the grid adapter, the pager
     * adapter and postCart.
     */
    private var isVip = false
    /**
     * Quantity as delivered with the latest detail. For example, if it loaded as 3, typing 4 gives
     * the clickable style and typing 3 again gives the in-cart style.
     */
    private var lastUpdateQuantity: Int = 0
    /**
     * Assigned only in the detail observer, yet the click handlers and the text watcher read it,
     * so they depend on the detail having arrived.
     */
    private lateinit var product: ProductDetail

    private val viewModel by viewModel<FactoryViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isVip = intent.getBooleanExtra("is_vip", false)
        setContentView(R.layout.activity_product_detail)

        // The title uses the product_id extra, defaulting to 1 like the ids sent to the view
        // model.
        title1.text = getString(R.string.title_product, intent.getIntExtra("product_id", 1).toString())

        // LiveData delivers values only once the activity is started, so the detail observer
        // cannot run before setupRv has created the adapter it uses.
        initViewModels()

        setupRv()

        setBoom()

        listeners()
    }

    private fun listeners() {
        btn_left.setOnClickListener {
            view_pager.setCurrentItem(view_pager.currentItem - 1)
        }
        btn_right.setOnClickListener {
            view_pager.setCurrentItem(view_pager.currentItem + 1)
        }
        img_seat.setOnClickListener {
            // Restarts MainActivity in a cleared task, passing a position extra of 3.
            startActivity(Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("position", 3)
            })
        }
        btn_back.setOnClickListener {
            finish()
        }
        cart.setOnClickListener {
            startActivity(Intent(this, CartActivity::class.java))
        }
        btn_buy.setOnClickListener {
            // The button is disabled and shown as in the cart before the request is sent.
            inCartStyle()
            viewModel.postCart(
                product.manufacture,
                product.id,
                edit_quantity.text.toString().toInt(),
                this@ProductDetailActivity,
                isVip
            )

        }

        btn_minus.setOnClickListener {
            // Minus and plus count from product.quantity_in_cart rather than the field text.
            // setText fires the watcher, which stores the new value back into the product.
            edit_quantity.setText((product.quantity_in_cart - 1).toString())

        }
        btn_plus.setOnClickListener {
            edit_quantity.setText((product.quantity_in_cart + 1).toString())
        }
        edit_quantity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text counts as 0, which disables the buy button.
                val quantity = try {
                    s.toString().toInt()
                } catch (e: NumberFormatException) {
                    0
                }
                if (quantity == 0)
                    noClickStyle()
                else {
                    if (quantity == lastUpdateQuantity) {
                        inCartStyle()
                    } else {
                        canClickStyle()
                    }
                }
                // A negative value is replaced with min_value. That setText re-enters this
                // watcher, which stores min_value and restyles, and the return keeps the negative
                // value out of the product.
                if (quantity < 0) {
                    edit_quantity.setText(product.min_value.toString())
                    product.quantity_in_cart = product.min_value
                    toast(resources.getString(R.string.min_value, product.min_value.toString()))
                    return
                }
                product.quantity_in_cart = quantity
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
    }

    /**
     * Used when the quantity is 0: the button is disabled with the add-to-cart label.
     */
    private fun noClickStyle() {
        btn_buy.isEnabled = false
        btn_buy.text = "Добавить в корзину"
        btn_buy.setBackgroundResource(R.drawable.btn_gray_4dp)
        btn_buy.setTextColor(Color.parseColor("#686868"))
    }

    /**
     * Used when the field matches the quantity last loaded, or right after buying.
     */
    private fun inCartStyle() {
        btn_buy.isEnabled = false
        btn_buy.text = "В корзине"
        btn_buy.setBackgroundResource(R.drawable.btn_gray_4dp)
        btn_buy.setTextColor(Color.parseColor("#FF7028"))
    }

    /**
     * The only style that enables the buy button, used when the quantity is nonzero and differs
     * from lastUpdateQuantity.
     */
    private fun canClickStyle() {
        btn_buy.isEnabled = true
        btn_buy.text = "Добавить в корзину"
        btn_buy.setBackgroundResource(R.drawable.alert_btn_orange)
        btn_buy.setTextColor(Color.WHITE)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badge on return, for example from CartActivity.
        setCartSize()
    }

    private fun setupRv() {
        // Similar products are laid out three per row.
        val layoutManager = GridLayoutManager(this, 3)
        rv.layoutManager = layoutManager
        adapter = ProductRVAdapter(isVip)
        rv.adapter = adapter
        rv.setHasFixedSize(false)
    }

    private fun initViewModels() {
        Log.e("IDS", intent.getIntExtra("manufacture_id", 1).toString() + " " + intent.getIntExtra("product_id", 1).toString())
        // Each id defaults to 1 when its extra is missing.
        viewModel.getProductDetail(
            intent.getIntExtra("manufacture_id", 1),
            intent.getIntExtra("product_id", 1)
        )
        viewModel.loadingVisibility.observe(this, { isLoading ->
            if (isLoading) {
                showDialog()
            } else {
                hideDialog()
            }
        })
        viewModel.successProductDetailLiveData.observe(this, { detail ->
            this.product = detail
            price.text = resources.getString(R.string.price, product.price.toString())
            // Set before setText, so the watcher it triggers already compares against the new
            // server quantity.
            lastUpdateQuantity = product.quantity_in_cart
            edit_quantity.setText(product.quantity_in_cart.toString())
            if (product.quantity_in_cart == 0)
                noClickStyle()
            else
                inCartStyle()
            // The pager, the similar list and the right arrow are updated only when the product
            // has at least one file. With exactly one file, the right arrow is hidden.
            if (detail.files.isNotEmpty()) {
                setupViewPager(detail)
                Log.e("SIZE_SIMILAR", detail.similar.size.toString())
                adapter.swapData(detail.similar)
                if (detail.files.size == 1) {
                    btn_right.gone()
                } else {
                    btn_right.visible()
                }
            }
        })
        viewModel.successCartSizeLiveData.observe(
            this,
            {
                setCartSize()
            })
    }

    @SuppressLint("SetTextI18n")
    private fun setCartSize() {
        // The badge shows the shared cart size prefixed with "+".
        cart_size.text = "+" + SharedCart.cart_size
    }

    private fun setupViewPager(detail: ProductDetail) {
        val viewPagerAdapter = DetailPagerAdapter(
            supportFragmentManager,
            detail,
            isVip,
            DETAIL
        )
        // A new adapter is built from each detail emission.
        view_pager.adapter = viewPagerAdapter
        // A listener is added on every call, so repeated emissions stack listeners on the same
        // pager.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                Log.e("POstion", position.toString() + " " + view_pager.childCount.toString())
                // With 3 files, position 2 hides the right arrow and position 0 hides the left
                // one; middle pages show both.
                if (product.files.size - 1 == position)
                    btn_right.gone()
                else
                    btn_right.visible()
                if (position > 0) {
                    btn_left.visible()
                } else {
                    btn_left.gone()
                }
            }

        })
    }

    private fun setBoom() {
        // Applies boom to both arrow buttons.
        boom(btn_right, btn_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1111 with RESULT_OK shows the toast; other results are ignored.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            toast("Для того чтобы добавить в корзину товар нажмите купить")
        }
    }
}
