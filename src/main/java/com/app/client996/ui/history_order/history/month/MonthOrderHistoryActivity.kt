/*
 * Lists the days of one month of order history. setIntents reads the month number ("date") and
 * year extras first, since the toolbar and the data request both depend on them. onResume asks the
 * view model for that month. The observer toggles the loading dialog, sends errors to handleError
 * and passes Month lists with the year into DayAdapter.
 */
package com.app.client996.ui.history_order.history.month

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.history.Month
import com.app.client996.data.state.State
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.history_order.history.OrderHistoryViewModel
import kotlinx.android.synthetic.main.activity_month_order_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class MonthOrderHistoryActivity : BaseActivity() {

    private val viewModel: OrderHistoryViewModel by viewModel()
    private val adapter = DayAdapter()
    private var month: String = ""
    private var year: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_order_history)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return to the screen, so the list is reloaded with the
        // extras read in setIntents.
        viewModel.getOrderHistoryMonth(year, month)
    }

    private fun init() {
        setIntents()
        initToolbar()
        initRV()
        initViewModel()
        initListener()
    }

    private fun initListener() {
        back_notification.setOnClickListener {
            finish()
        }
    }

    private fun initToolbar() {
        val months = resources.getStringArray(R.array.month)
        // month is a 1-based number string, so "03" maps to months[2]; an empty or non-numeric
        // extra throws NumberFormatException, and a value above the array size goes out of bounds.
        text_toolbar_notification.text = months[month.toInt() - 1]
    }

    private fun setIntents() {
        month = intent.getStringExtra("date").orEmpty()
        year = intent.getStringExtra("year").orEmpty()

    }

    private fun initViewModel() {
        viewModel.state.observe(this, Observer { data ->
            when {
                data == null -> Log.e("Empty", "Item class is empty")

                data is State.LoadingState -> {
                    if (data.isLoading) {
                        showDialog()
                    } else {
                        hideDialog()
                    }
                }
                data is State.ErrorState -> handleError(data)

                data is State.SuccessListState<*> -> {

                    // The list reaches the adapter only when every element is a Month, so the
                    // unchecked cast below holds; an empty list also passes this check.
                    if (data.data.all { it is Month }) {
                        adapter.update(data.data as ArrayList<Month>, year)
                    }
                }
            }
        })
    }

    private fun initRV() {
        val rv = findViewById<RecyclerView>(R.id.rv_days)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
    }
}
