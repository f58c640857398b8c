/*
 * Shows one manufacturer's products either as a list grouped by category or as a swipeable pager
 * of single products, switched by a toggle button. onCreate reads the VIP flag first, because it
 * picks the layout and the icons. It then wires the buttons, creates the empty category adapter
 * and asks the view model for products. The product observer flattens the categories into the
 * pager list and fills both views. The cart badge is read from SharedCart on resume and whenever
 * the cart-size live data fires, and a matching token error clears the token and restarts at the
 * splash screen.
 */
package com.app.client996.ui.factory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.app.client996.R
import com.app.client996.data.model.factory.Category
import com.app.client996.data.model.factory.Products
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.cart.CartActivity
import com.app.client996.ui.cart.SharedCart
import com.app.client996.utils.TokenModule
import com.app.client996.utils.extensions.boom
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.toast
import com.app.client996.utils.extensions.visible
import kotlinx.android.synthetic.main.activity_factory.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FactoryActivity : BaseActivity() {

    private val viewModel: FactoryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<FactoryViewModel>()
    }

    private lateinit var adapter: CategoryRVAdapter
    /**
     * False means the category list is visible; the toggle flips this and swaps visibility between
     * line_pager and rv.
     */
    private var isPager = false
    /**
     * Flat list of all products across categories, assigned by the product observer;
     * onPageSelected reads it to decide whether the right arrow is shown.
     */
    private lateinit var products: ArrayList<Products>
    var isVip: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContentView because it selects the layout; both layouts must provide the
        // same view ids, since the synthetic references below are used for either one.
        isVip = intent.getBooleanExtra("is_vip", false)
        if (!isVip)
            setContentView(R.layout.activity_factory);
        else
            setContentView(R.layout.activity_factory_vip);

        title1.text = intent.getStringExtra("title")

        setBoom()
        initViewModels()
        listeners()
        setupRv()
    }

    private fun setBoom() {
        arrayOf(btn_left, btn_right, type_of_list).boom()
    }

    private fun listeners() {
        btn_back.setOnClickListener {
            this.finish()
        }

        // Each arrow moves the pager by exactly one page from its current item.
        btn_left.setOnClickListener {
            view_pager.setCurrentItem(view_pager.currentItem - 1)
        }
        btn_right.setOnClickListener {
            view_pager.setCurrentItem(view_pager.currentItem + 1)
        }

        // Each tap flips the mode, so two taps return to the list, and the icon is chosen from the
        // VIP or plain drawable set.
        type_of_list.setOnClickListener {
            isPager = !this.isPager
            if (isPager) {
                if (isVip)
                    type_of_list.setImageResource(R.drawable.ic_type_pager_vip)
                else
                    type_of_list.setImageResource(R.drawable.ic_type_pager)
                line_pager.visible()
                rv.gone()
            } else {
                if (isVip)
                    type_of_list.setImageResource(R.drawable.ic_type_vip)
                else
                    type_of_list.setImageResource(R.drawable.ic_type)
                line_pager.gone()
                rv.visible()
            }
        }

        cart.setOnClickListener {
            this.startActivity(Intent(this, CartActivity::class.java))
        }
    }

    private fun setupViewPager(pagerProducts: ArrayList<Products>) {
        val adapter = MyPagerAdapter(supportFragmentManager, pagerProducts, this.isVip)
        view_pager.adapter = adapter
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
                Log.e("POstion", position.toString() + " " + view_pager.childCount)

                // With 5 products, position 4 hides the right arrow, and the left arrow shows from
                // position 1 onward.
                if (products.size -1 == position) btn_right.gone() else btn_right.visible()
                if (position > 0) btn_left.visible() else btn_left.gone()
            }
        })
    }


    private fun setupRv() {
        val gridLayout = LinearLayoutManager(this)
        rv.layoutManager = gridLayout
        adapter = CategoryRVAdapter(this.isVip)
        rv.adapter = adapter
    }

    private fun initViewModels() {
        // Falls back to manufacturer id 1 when the intent carries no id.
        viewModel.getProducts(intent.getIntExtra("manufacture_id", 1))

        viewModel.loadingVisibility.observe(this, Observer<Boolean> { isVisible ->
            if (isVisible) showDialog() else hideDialog()
        })

        viewModel.successProductLiveData.observe(this@FactoryActivity, Observer { products ->
            val pagerProducts = ArrayList<Products>()
            val filterCategories = ArrayList<Category>()

            // Categories with 2, 0 and 3 products give 5 pager products but only 2 list rows, so
            // empty categories are left out of the list while the pager sees every product.
            for (category in products) {
                pagerProducts.addAll(category.products)
                if (category.products.isNotEmpty())
                    filterCategories.add(category)
            }
            this@FactoryActivity.products = pagerProducts

            // This tests the category count, not the product count.
            if (products.isNotEmpty()) {
                setupViewPager(pagerProducts)
                adapter.swapData(filterCategories)
                // The pager starts at page 0, so with a single product there is no next page and
                // the right arrow is hidden.
                if (pagerProducts.size == 1) btn_right.gone() else btn_right.visible()
            }
        })

        viewModel.successCartSizeLiveData.observe(this@FactoryActivity, Observer {
            setCartSize()
        })

        viewModel.errorLiveData.observe(this@FactoryActivity, Observer { error ->
            when {
                // Only an error containing this exact phrase is acted on; every other error
                // reaches the observer and is ignored.
                error.contains("Недопустимый токен") -> {
                    this.toast(getString(R.string.error_token))

                    TokenModule(this).deleteToken()
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from
                    // the splash screen cannot return here.
                    this.startActivity(
                        Intent(this, SplashActivity::class.java).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    )
                    finish()
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setCartSize() {
        // The count lives in SharedCart rather than in this activity and is shown with a leading
        // plus sign.
        cart_size.text = "+" + SharedCart.cart_size
    }

    fun postCart(manufacture_id: Int, product_id: Int, quantity: Int) {
        // Passes the ids and quantity to the view model along with this activity and the VIP flag.
        viewModel.postCart(manufacture_id, product_id, quantity, this,  this.isVip)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The hint is shown only when request code 1111 comes back with RESULT_OK.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK)
            this.toast("Для того чтобы добавить в корзину товар нажмите купить")

    }

    override fun onResume() {
        super.onResume()

        // Refreshes the badge on every return to the screen, for example from CartActivity, where
        // the count may have changed.
        setCartSize()
    }
}
