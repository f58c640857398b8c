/*
 * Loads a factory's product categories and a single product's detail through FactoryRepo, and adds
 * products to the cart. Results go into LiveData fields that an observing screen reads. Each
 * public call runs in viewModelScope, sets loadingVisibility to true before the repository call
 * and to false once the response is handled, so one shared flag drives the loading state. postCart
 * also bumps the shared SharedCart counter. Depending on the server's error text, it restarts at
 * SplashActivity, shows a toast or offers a VIP payment dialog, so it needs a live activity passed
 * in.
 */
package com.app.client996.ui.factory

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.client996.R
import com.app.client996.data.model.factory.Category
import com.app.client996.data.model.factory.ProductDetail
import com.app.client996.data.repository.FactoryRepo
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.cart.SharedCart
import com.app.client996.ui.pay.PayActivity
import com.app.client996.utils.SUBSCRIBE_VIP
import com.app.client996.utils.TokenModule
import com.app.client996.utils.extensions.toast
import kotlinx.coroutines.launch

class FactoryViewModel(private val repo: FactoryRepo) : ViewModel() {
    /**
     * Filled with the category list from getProducts on a successful response.
     */
    var successProductLiveData = MutableLiveData<ArrayList<Category>>()
    var successProductDetailLiveData = MutableLiveData<ProductDetail>()
    var loadingVisibility = MutableLiveData<Boolean>()
    /**
     * Set to true after each successful postCart, as a signal that the cart changed.
     */
    var successCartSizeLiveData = MutableLiveData<Boolean>()
    /**
     * Only getProducts writes here; the other two calls only log their errors.
     */
    var errorLiveData = MutableLiveData<String>()

    /**
     * A null response skips both the success and the error branch, but the loading flag is still
     * cleared.
     */
    fun getProducts(id: Int) {
        viewModelScope.launch {
            loadingVisibility.value = true

            val response = repo.getProduct(id)
            response?.let {
                if (response.isSuccessful) {
                    Log.e("FactoryProduct", response.body().toString())
                    successProductLiveData.value = response.body()

                } else {
                    // The error body is read as text once and used both for logging and for the
                    // observers.
                    val errorMessage = response.errorBody()!!.string()
                    Log.e("ERROR1", errorMessage)

                    errorLiveData.value = errorMessage
                }
            }

            loadingVisibility.value = false
        }
    }

    fun postCart(
        manufacture_id: Int,
        product_id: Int,
        quantity: Int,
        context: AppCompatActivity,
        isVip: Boolean
    ) {
        viewModelScope.launch {

            var _quantity = quantity

            // a quantity of 0 is sent as 1
            if(_quantity == 0)
                // Only zero is replaced; for example, 0 becomes 1 and 3 stays 3.
                _quantity = 1

            loadingVisibility.value = true

            val response = repo.postCart(manufacture_id, product_id, _quantity)

            response?.let {
                if (response.isSuccessful) {
                    Log.e("postCard", response.body().toString())

                    // The counter grows by one per successful post, whatever the quantity sent.
                    SharedCart.cart_size = SharedCart.cart_size + 1
                    successCartSizeLiveData.value = true

                } else {
                    val errorMessage = response.errorBody()!!.string()
                    Log.e("ERROR1", errorMessage)
                    if (errorMessage.contains("Пользователь не имеет подписку")) {
                        // When the caller already has VIP, this error only gets logged and the
                        // screen stays as it is.
                        if (!isVip) {
                            context.startActivity(
                                Intent(
                                    context,
                                    SplashActivity::class.java
                                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            )
                            context.finish()
                        }

                    } else if (errorMessage.contains("Этот товар уже есть в карзине")) {
                        context.toast(
                            "Этот товар уже есть в корзине"
                        )
                    } else if (errorMessage.contains("Недопустимый токен")) {
                        context.toast(
                            context.getString(R.string.error_token)
                        )
                        // The token is removed before the app restarts in a new task with the back
                        // stack cleared, and then the current activity finishes.
                        TokenModule(context).deleteToken()

                        context.startActivity(
                            Intent(
                                context,
                                SplashActivity::class.java
                            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        )
                        context.finish()
                    } else if (errorMessage.contains("Пользователь не имеет VIP подписку для данного завода")) {
                        var price = 0f
                        // If several entries have the VIP type, the last one wins. With none, the
                        // price stays 0.
                        SharedCart.subscribe_types.forEach { subscription ->
                            if (subscription.type == SUBSCRIBE_VIP) {
                                price = subscription.price.toFloat()
                            }
                        }

                        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                        // toInt drops the fraction, so a price of 499.9 is shown as 499.
                        builder.setMessage(context.getString(R.string.subscribe_vip, price.toInt().toString()))
                        builder.setPositiveButton(
                            "Хорошо",
                            DialogInterface.OnClickListener { dialog, id ->

                                val intent = Intent(context, PayActivity::class.java)
                                // The manufacturer id goes as a string together with the VIP type,
                                // so the payment screen knows which factory to subscribe to.
                                intent.putExtra("id", manufacture_id.toString())
                                intent.putExtra("type", SUBSCRIBE_VIP)

                                // The payment result comes back to the passed activity under
                                // request code 1111.
                                context.startActivityForResult(intent, 1111)

                            })
                        // The negative button has an empty handler, so it only dismisses the
                        // dialog.
                        builder.setNegativeButton(
                            "отмена",
                            DialogInterface.OnClickListener { dialog, id ->
                            })
                        builder.show()

                    }
                }
            }

            // show does not block, so the loading flag goes off while the VIP dialog is still
            // open.
            loadingVisibility.value = false
        }
    }

    /**
     * Errors here are only logged, and successProductDetailLiveData is left untouched on failure.
     */
    fun getProductDetail(manufacture_id: Int, product_id: Int) {
        viewModelScope.launch {
            loadingVisibility.value = true

            val response = repo.getProductDetail(manufacture_id, product_id)
            response?.let {
                if (response.isSuccessful) {
                    Log.e("FactoryProduct", response.body().toString())
                    successProductDetailLiveData.value = response.body()

                } else {
                    Log.e("ERROR1", response.errorBody()!!.string())
                }
            }

            loadingVisibility.value = false
        }
    }
}
