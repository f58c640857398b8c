/*
 * Shows the user's cart grouped by manufacturer, keeps the total price and item count current, and
 * sends quantity changes and deletions to CartViewModel. Cart data arrives through
 * successProductLiveData and replaces cartDetail, which the adapter, totals and order logic then
 * read. The order button stays disabled until LogisticActivity returns a logistic choice; that
 * choice sets type and the id fields, which decide which order call runs. Quantity edits are
 * debounced by QuantityTimer, and a pending edit is sent early when another item is changed.
 */
package com.app.client996.ui.cart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.client996.MainActivity
import com.app.client996.R
import com.app.client996.data.model.cart.CartDetail
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.cart.logistick.LogisticActivity
import com.app.client996.utils.alert.CustomAlertDialog
import com.app.client996.utils.extensions.boom
import com.app.client996.utils.extensions.formatDateMain
import com.app.client996.utils.extensions.hideKeyboard
import com.app.client996.utils.extensions.toast
import kotlinx.android.synthetic.main.activity_cart.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.math.BigDecimal

/**
 * Top-level flag shared by every CartActivity instance; onCreate and onDestroy reset it to false,
 * and the delete-mode button toggles it.
 */
var isEditProduct = false

class CartActivity : BaseActivity(), CartProductRVAdapter.OnItemListener {

    private lateinit var adapter: CartFactoryRVAdapter
    private val viewModel by viewModel<CartViewModel>()
    var quantityTimer: QuantityTimer? = null
    /**
     * Id and quantity of the edit still waiting to be sent; 0 means no edit is pending.
     */
    private var last_id = 0
    private var last_quantity = 0
    /**
     * Stays uninitialized until the first successProductLiveData value, so any path that calls
     * setTotalPrice or reads cartDetail must run after the cart has loaded.
     */
    lateinit var cartDetail: CartDetail
    /**
     * -1 until a logistic is picked; for "company" it holds the user's own id from cartDetail
     * instead.
     */
    var idLogistic = -1
    var companyID = 0
    var type = ""


    /**
     * Only one pending edit is kept. For example, if item 5 is set to 3 and item 7 is changed
     * within two seconds, updateCart(5, 3) is sent at once and the timer restarts for item 7.
     */
    override fun onChangequantity(id: Int, quantity: Int) {
        setTotalPrice()
        Log.e("IDS", "$last_id $id")
        if (last_id != 0 && last_id != id) {
            viewModel.updateCart(last_id, last_quantity)
        }
        last_id = id
        last_quantity = quantity

        // Cancelling and recreating the timer restarts the two-second window on every change to
        // the same item.
        quantityTimer?.cancel()
        quantityTimer = QuantityTimer()
        quantityTimer?.start()
    }

    /**
     * The manufacturer group is removed only if its product list is already empty when this runs;
     * otherwise the list is left for the adapter to show.
     */
    override fun onDeleteClick(id: Int, position: Int) {
        viewModel.deleteCartItem(id)
        if (cartDetail.manufactures[position].products.isEmpty()) {
            cartDetail.manufactures.removeAt(position)
            adapter.notifyDataSetChanged()
        }
        setTotalPrice()
    }

    // Sends the last changed quantity once no further change arrives within two seconds
    inner class QuantityTimer : CountDownTimer(2000, 2000) {
        override fun onFinish() {
            viewModel.updateCart(last_id, last_quantity)
        }

        /**
         * Interval and duration are equal, so onFinish is the only callback that matters.
         */
        override fun onTick(millisUntilFinished: Long) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isEditProduct = false
        setContentView(R.layout.activity_cart)
        // setupRV must run before initViewModels so that adapter is assigned before the cart
        // observer calls swapData.
        setBoom()
        listeners()
        setupRV()
        initViewModels()
        hideKeyboard(this)
        // Stays disabled until onActivityResult receives a logistic selection.
        btn_order.isEnabled = false
    }

    private fun setBoom() {
        boom(arrayOf(btn_order))
    }

    private fun listeners() {
        btn_back.setOnClickListener {
            finish()
        }
        btn_order.setOnClickListener {
            // An empty manufacturer list shows a warning instead of the confirmation dialog.
            if (cartDetail.manufactures.isEmpty()) {
                CustomAlertDialog().setAlertWithoutChoice(
                    this,
                    object : CustomAlertDialog.OnOkClickListener {
                        override fun onOkClick() {
                        }
                    }, CustomAlertDialog.ATTENTION,
                    "Добавьте товар в корзину"
                )
            } else
                CustomAlertDialog().setAlertChoice(
                    this,
                    object : CustomAlertDialog.OnOkClickListener {
                        override fun onOkClick() {
                            Log.e(
                                "IDLOGISTIC",
                                idLogistic.toString()
                            )
                            // The type comes from onActivityResult; "own" sends only idLogistic,
                            // "company" also sends the trimmed text shown in logistic_code, and
                            // any other value only shows a toast.
                            when (type) {
                                "own" -> {
                                    viewModel.postOrderOwnLogistic(idLogistic)
                                }
                                "company" -> {
                                    viewModel.postOrderCompanyLogistic(companyID, logistic_code.text.toString().trim())
                                }
                                else -> toast("Выберите логистику")
                            }


                        }
                    }, CustomAlertDialog.ATTENTION_CHOICE, "Оформить заказ?", ""
                )
        }
        ic_back_to_factory.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // Clears the current task, so the cart and any activities under it are removed before
            // MainActivity opens with position 3.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("position", 3)
            startActivity(intent)
        }
        ic_turn_on_delete.setOnClickListener {
            if (isEditProduct) {
                ic_turn_on_delete.setImageResource(R.drawable.ic_edit_black)
                isEditProduct = false
            } else {
                ic_turn_on_delete.setImageResource(R.drawable.ic_edit_orange)
                isEditProduct = true
            }
            // Rebinds every row after the shared flag changes.
            adapter.notifyDataSetChanged()
        }

        btn_logistic.setOnClickListener {
            startActivityForResult(
                Intent(this, LogisticActivity::class.java).putExtra(
                    "code",
                    cartDetail.user_code
                ), 101
            )
        }
    }


    override fun onResume() {
        // Syncs the icon with the shared flag, which may have changed while this screen was in the
        // background.
        ic_turn_on_delete.setImageResource(
            if (isEditProduct)
                R.drawable.ic_edit_orange
            else
                R.drawable.ic_edit_black
        )
        adapter.notifyDataSetChanged()
        super.onResume()

    }

    override fun onDestroy() {
        isEditProduct = false
        super.onDestroy()
    }


    private fun initData(cartDetail: CartDetail) {
        name.text = cartDetail.user_full_name
        phone.text = cartDetail.user_phone
        date.text = formatDateMain()
        setTotalPrice()
    }

    private fun initViewModels() {
        viewModel.apply {
            getCartDetail()
            // The dialog is shown or hidden whenever the view model reports a loading state.
            loadingVisibility.observe(this@CartActivity, Observer { visible ->
                if (visible)
                    showDialog()
                else
                    hideDialog()
            })
            successProductLiveData.observe(
                this@CartActivity,
                Observer<CartDetail> { cartDetail ->
                    this@CartActivity.cartDetail = cartDetail
                    initData(this@CartActivity.cartDetail)
                    this@CartActivity.adapter.swapData(this@CartActivity.cartDetail.manufactures)
                })
            // The result is matched by substring: "Successfully" clears the cart counter and
            // closes the screen after OK, "logistic company" shows a non-cancelable notice, and
            // any other message shows nothing.
            successPostOrderLiveData.observe(
                this@CartActivity,
                Observer<String> { success ->
                    if (success.contains("Successfully")) {
                        CustomAlertDialog().setAlertWithoutChoice(
                            this@CartActivity,
                            object : CustomAlertDialog.OnOkClickListener {
                                override fun onOkClick() {
                                    SharedCart.cart_size = 0
                                    finish()
                                }
                            }, CustomAlertDialog.SUCCESS,
                            "Ваш заказ успешно оформлен"
                        )
                    } else if (success.contains("logistic company")) {
                        val dialog = AlertDialog.Builder(this@CartActivity)
                        dialog.setCancelable(false)
                        dialog.setMessage("Нет логистической компании")
                        dialog.setPositiveButton("закрыть") { _, _ ->
                        }
                        dialog.show()
                    }
                })


        }
    }

    private fun setTotalPrice() {
        var overAllPrice = BigDecimal.ZERO
        var quantity = 0
        // When has_items is false, the quantity and price texts keep their previous values.
        if (cartDetail.has_items) {
            for (cart in cartDetail.manufactures) {
                for (products in cart.products) {
                    // Each line total is added in full. For example, quantity 3 at price "12.50"
                    // gives 37.50. The price is a string that is trimmed and then parsed, so a
                    // non-numeric price throws here.
                    overAllPrice += products.price.trim().toBigDecimal() * products.quantity.toBigDecimal()
                    quantity += products.quantity
                }
            }
            this.quantity.text = "$quantity комплекта(ов)"
            total_price.text =
                resources.getString(R.string.price, overAllPrice.stripTrailingZeros().toPlainString())
        }
    }


    private fun setupRV() {
        rv.layoutManager = LinearLayoutManager(this)
        adapter = CartFactoryRVAdapter()
        adapter.setOnItemClickListener(this)
        rv.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave type, the ids and the disabled button unchanged.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                101 -> if (data != null) {
                    type = data.getStringExtra("type") ?: ""
                    Log.e("TYPE", type.toString())

                    if (type=="own"){
                        val title = data.getStringExtra("title")
                        logistic_code.text = title
                        idLogistic = data.getIntExtra("id",-1)

                    } else if (type=="company") {
                    logistic_code.text = data.getStringExtra("title")
                        companyID = data.getIntExtra("id", 0)
                        // For company logistics the user's id is parsed from cartDetail, and the
                        // company's id goes to companyID, which defaults to 0.
                        idLogistic = cartDetail.user_id.toInt()

                    }

                    // The button is enabled for any returned type, so an unknown type reaches the
                    // toast branch in the order listener.
                    btn_order.isEnabled = true
                    btn_order.setBackgroundResource(R.drawable.red_button)

                }
            }
    }
}
