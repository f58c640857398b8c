/*
 * Shows a yearly order history in rv_years through YearAdapter, fed by the state LiveData of
 * OrderHistoryViewModel. onCreate sets up the list, the state observer and the back button once.
 * onResume then asks the view model to reload, so the data is refreshed each time the screen comes
 * back to the foreground. The observer shows or hides a loading dialog, passes errors to the base
 * class handler, and hands successful lists of YearModel to the adapter.
 */
package com.app.client996.ui.history_order.history

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.client996.R
import com.app.client996.data.model.history.YearModel
import com.app.client996.data.state.State
import com.app.client996.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_new_order_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderHistoryActivity : BaseActivity() {

    private val viewModel: OrderHistoryViewModel by viewModel()
    private val adapter = YearAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_order_history)
        init()

    }

    override fun onResume() {
        super.onResume()
        // On first start this runs after onCreate, when the observer is already registered.
        viewModel.getOrderHistoryMonth()
    }

    private fun init() {
        initRV()
        initViewModel()
        initListeners()
    }

    private fun initListeners() {
        back_notification.setOnClickListener {
            finish()
        }
    }

    private fun initViewModel() {
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                // A null state is only logged, and nothing on screen changes.
                null -> {
                    Log.e("Empty", "Item class is empty")
                }
                is State.LoadingState -> {
                    if (state.isLoading) showDialog() else hideDialog()
                }
                is State.ErrorState -> {
                    handleError(state)
                }
                is State.SuccessListState<*> -> {
                    // all is true for an empty list, so an empty result still reaches the adapter.
                    // A list holding any element that is not a YearModel is ignored.
                    if (state.data.all { it is YearModel }) {
                        val data = state.data as ArrayList<YearModel>
                        adapter.update(data)
                    }
                }
                else -> {}
            }
        })
    }


    private fun initRV() {
        rv_years.layoutManager = LinearLayoutManager(this)
        rv_years.adapter = adapter
    }
}
