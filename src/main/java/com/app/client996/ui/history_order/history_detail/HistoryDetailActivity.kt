/*
 * Shows one order's details, loaded by the "id" extra, which defaults to 1. onCreate builds the
 * adapter before the observers, because the detail observer and the accept listener both use it.
 * initViewModels requests the detail, then observes loading and the result. The result fills the
 * header through initData and swaps the order items into the adapter. Accepting an item forwards
 * that item's id and the order id to the view model.
 */
package com.app.client996.ui.history_order.history_detail

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.client996.R
import com.app.client996.data.model.history.History
import com.app.client996.data.model.history.HistoryDetail
import com.app.client996.data.model.history.HistoryFactory
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.history_order.HistoryViewModel
import com.app.client996.utils.FullScreenImageActivity
import com.app.client996.utils.extensions.formatDate
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.setRoundedImageFitCentre
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_history_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryDetailActivity : BaseActivity() {

    private lateinit var adapter: HistoryFactoryRVAdapter

    private val viewModel: HistoryViewModel by viewModel()

    lateinit var history: History

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)
        setupRV()
        initViewModels()
        listeners()
    }

    /**
     * Company logistics take priority: user logistics are shown only when company_logistic is
     * null, and when both are null the logistic title and images keep their layout state.
     */
    private fun initData(item: HistoryDetail) {

        var companyLogistic = item.company_logistic
        var userLogistic = item.user_logistic
        if (companyLogistic !== null) {
            logistic_code.text = companyLogistic.title
            // Each present image is loaded with corner value 2 and opens full screen on tap; a
            // null image hides its view instead.
            if (companyLogistic.image_1 !== null) {
                setRoundedImageFitCentre(2, logistic_image1, companyLogistic.image_1, this)
                logistic_image1.setOnClickListener {
                    startActivity(
                        Intent(this, FullScreenImageActivity::class.java)
                            .putExtra("image", companyLogistic.image_1)
                    )
                }
            } else logistic_image1.gone()
            if (companyLogistic.image_2 !== null) {
                setRoundedImageFitCentre(2, logistic_image2, companyLogistic.image_2, this)
                logistic_image2.setOnClickListener {
                    startActivity(
                        Intent(this, FullScreenImageActivity::class.java)
                            .putExtra("image", companyLogistic.image_2)
                    )
                }
            } else logistic_image2.gone()
        } else if (userLogistic !== null) {
            logistic_code.text = userLogistic.title
            if (userLogistic.image1 !== null) {
                setRoundedImageFitCentre(2, logistic_image1, userLogistic.image1, this)
                logistic_image1.setOnClickListener {
                    startActivity(
                        Intent(this, FullScreenImageActivity::class.java)
                            .putExtra("image", userLogistic.image1)
                    )
                }
            } else logistic_image1.gone()
            if (userLogistic.image2 !== null) {
                setRoundedImageFitCentre(2, logistic_image2, userLogistic.image2, this)
                logistic_image2.setOnClickListener {
                    startActivity(
                        Intent(this, FullScreenImageActivity::class.java)
                            .putExtra("image", userLogistic.image2)
                    )
                }
            } else logistic_image2.gone()
        }

        name.text = item.user_full_name
        phone.text = item.user_phone
        date.text = formatDate(item.created_at)
        order_id.text = getString(R.string.order_id1, item.id.toString())
        total_price.text = getString(R.string.price, item.total_price)
        // The quantity is the total count followed by a fixed suffix in the code, not a string
        // resource.
        quantity.text = item.total_quantity.toString() + " комплекта"

    }

    private fun setupRV() {
        val llm = LinearLayoutManager(this)
        rv.layoutManager = llm
        adapter = HistoryFactoryRVAdapter()

        adapter.setOnItemClickListener(object : HistoryFactoryRVAdapter.OnItemListener {
            override fun onClickAccept(id: Int) {
                // Sends the accepted item's id together with the order id from the intent, which
                // defaults to 1, and the activity as context.
                viewModel.acceptOrder(
                    id,
                    intent.getIntExtra("id", 1),
                    this@HistoryDetailActivity
                )
            }
        })
        rv.adapter = adapter

    }

    private fun listeners() {
        btn_back.setOnClickListener {
            finish()
        }
    }

    private fun initViewModels() {
        // The request is sent before observing; LiveData hands its latest value to an observer
        // once the activity is started, so an early result still reaches initData.
        viewModel.getHistoryDetail(intent.getIntExtra("id", 1))

        viewModel.loadingVisibility.observe(
            this,
            Observer {
                if (it) showDialog() else hideDialog()
            }
        )

        viewModel.successHistoryDetailLiveData.observe(this, Observer {
            initData(it)
            // The cast requires items to be an ArrayList at runtime; any other List implementation
            // throws ClassCastException, and element types are not checked.
            adapter.swapData(it.items as ArrayList<HistoryFactory>)
        })
    }
}
