/*
 * Shows a product's files full screen in a swipeable pager, loading the product by the
 * manufacturer and product ids passed in the intent. onCreate reads the VIP flag, then registers
 * the view model observers, and only when the product detail arrives does setupViewPager build the
 * adapter. The left and right arrow buttons step the pager by one page, and a page-change listener
 * hides each arrow at its end of the list. A loading flag from the same view model shows or hides
 * the base dialog.
 */
package com.app.client996.ui.factory.full_screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.app.client996.R
import com.app.client996.data.model.factory.ProductDetail
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.factory.FactoryViewModel
import com.app.client996.ui.factory.product_detail.DetailPagerAdapter
import com.app.client996.utils.FULL_SCREEN
import com.app.client996.utils.ViewPagerFixed
import com.app.client996.utils.extensions.boom
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.toast
import com.app.client996.utils.extensions.visible
import org.koin.androidx.viewmodel.ext.android.viewModel

class FullScreenProductActivity : BaseActivity(){

    /**
     * Set only by the product detail observer; the page listener reads it, and that listener is
     * added only after this assignment, so it is initialized by then.
     */
    private lateinit var product: ProductDetail
    private val viewModel: FactoryViewModel by viewModel()
    /**
     * Read once from the "is_vip" extra, false when absent, and passed to the pager adapter along
     * with FULL_SCREEN.
     */
    private var isVip: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isVip = intent.getBooleanExtra("is_vip", false)
        setContentView(R.layout.activity_product_full_screen)
        initViewModels()
        setBoom()
        listeners()
    }

    private fun listeners() {

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.btn_left).setOnClickListener {
            // Steps back one page. Once a page has been selected, the listener in setupViewPager
            // has hidden this button on page 0.
            findViewById<ViewPagerFixed>(R.id.view_pager).currentItem = findViewById<ViewPagerFixed>(R.id.view_pager).currentItem - 1
        }

        findViewById<ImageView>(R.id.btn_right).setOnClickListener {
            findViewById<ViewPagerFixed>(R.id.view_pager).currentItem = findViewById<ViewPagerFixed>(R.id.view_pager).currentItem + 1
        }


    }

    override fun onResume() {
        super.onResume()
    }

    private fun initViewModels() {
        Log.e("IDS", "${intent.getIntExtra("manufacture_id", 1)} ${intent.getIntExtra("product_id", 1)}")
        // Both ids fall back to 1 when the extra is missing, the same defaults the log line above
        // uses.
        viewModel.getProductDetail(intent.getIntExtra("manufacture_id", 1), intent.getIntExtra("product_id", 1))
        viewModel.loadingVisibility.observe(this, Observer { isShow ->
            if (isShow) this@FullScreenProductActivity.showDialog()
            else this@FullScreenProductActivity.hideDialog()
        })

        viewModel.successProductDetailLiveData.observe(this, Observer { product ->
            this.product = product
            findViewById<TextView>(R.id.price).text = resources.getString(R.string.price, this.product.price.toString())
            // With no files no adapter is set, so the pager stays empty and the arrows keep their
            // layout visibility.
            if (product.files.isNotEmpty()) {
                setupViewPager(product)

                Log.e("SIZE_SIMILAR", product.similar.size.toString())
                // With a single file there is no next page, so the right arrow is hidden from the
                // start. The left arrow is left as the layout defines it until a page is selected.
                if (product.files.size == 1) findViewById<ImageView>(R.id.btn_right).gone()
                else findViewById<ImageView>(R.id.btn_right).visible()

            }
        })

    }


    private fun setupViewPager(product: ProductDetail) {
        val adapter =
            DetailPagerAdapter(supportFragmentManager, product, isVip, FULL_SCREEN)
        findViewById<ViewPagerFixed>(R.id.view_pager).adapter = adapter


        findViewById<ViewPagerFixed>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                Log.e("POstion", "$position ${findViewById<ViewPagerFixed>(R.id.view_pager).childCount}")

                // With 3 files the last index is 2. Selecting 2 hides the right arrow and shows
                // the left one, 1 shows both, and 0 hides the left arrow and shows the right one.
                if (this@FullScreenProductActivity.product.files.size - 1 == position) {
                    findViewById<ImageView>(R.id.btn_right).gone()
                } else {
                    findViewById<ImageView>(R.id.btn_right).visible()
                }

                if (position > 0) {
                    findViewById<ImageView>(R.id.btn_left).visible()
                } else {
                    findViewById<ImageView>(R.id.btn_left).gone()
                }

            }

        })

    }

    private fun setBoom() {
        val buttons = arrayOf<View>(
            findViewById(R.id.btn_right),
            findViewById(R.id.btn_left)
        )
        boom(*buttons)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1111 with RESULT_OK shows the toast, a hint on how to add the item to
        // the cart. Any other result is ignored beyond the super call.
        if ((requestCode == 1111) && (resultCode == Activity.RESULT_OK)) {
            toast("Для того чтобы добавить в корзину товар нажмите купить")
        }
    }
}
