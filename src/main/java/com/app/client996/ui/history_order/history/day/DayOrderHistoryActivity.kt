/*
 * Shows the orders of one day. The activity reads a date extra, puts that date in the toolbar
 * title, and asks OrderHistoryViewModel for that day's history each time it resumes. The view
 * model's state LiveData then drives the progress dialog, error handling and the OrderAdapter
 * list, and DayStatusHelper colours each row of that list by its status. The date fields must be
 * parsed before the toolbar is built and before any fetch.
 */
package com.app.client996.ui.history_order.history.day

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.history.OrderModel
import com.app.client996.data.state.State
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.history_order.history.OrderHistoryViewModel
import kotlin.text.takeLast
import org.koin.androidx.viewmodel.ext.android.viewModel

class DayOrderHistoryActivity : BaseActivity() {

    private val viewModel: OrderHistoryViewModel by viewModel()
    private val adapter = OrderAdapter()

    /**
     * These are filled from the date extra in setIntents and stay empty strings until then, so
     * every reader must run after init.
     */
    private var month = ""
    private var year = ""
    private var day = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_order_history)
        init()
    }

    override fun onResume() {
        super.onResume()
        // This runs after onCreate has parsed the date, and again each time the screen returns to
        // the foreground, so the day's orders are fetched again rather than kept.
        viewModel.getOrderHistoryDay(year, month, day)
    }

    private fun init() {
        // This must come first, because initToolbar reads month, day and year, which are empty
        // until setIntents fills them, and an empty month would fail toInt.
        setIntents()
        initToolbar()
        initRV()
        initViewModel()
        initListener()
    }

    private fun initListener() {
        val btnBack = findViewById<ConstraintLayout>(R.id.back_notification)
        btnBack.setOnClickListener {
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initToolbar() {
        val months = resources.getStringArray(R.array.month)
        val tvTitle = findViewById<TextView>(R.id.text_toolbar_notification)
        // The month is one-based, so for month "03" the title takes months[2]. It must parse to a
        // number from 1 to 12, and the array must hold twelve names.
        tvTitle.text = months[month.toInt() - 1] + " " + day + " / " + year
    }

    private fun initViewModel() {
        viewModel.state.observe(this@DayOrderHistoryActivity) {
            when (it) {
                null -> Log.e("Empty", "Item class is empty")
                is State.LoadingState -> {
                    if (it.isLoading) showDialog() else hideDialog()
                }
                is State.ErrorState -> {
                    handleError(it)
                }
                is State.SuccessListState<*> -> {
                    val data = it.data
                    // Only hand the list to the adapter when every element is an order
                    if (data.all { i -> i is OrderModel }) {
                        // An empty list also passes all(), so it clears the rows. The cast is
                        // unchecked and relies on the element check above.
                        adapter.update(data as ArrayList<OrderModel>)
                    }
                }
                else -> {}
            }
        }
    }

    private fun setIntents() {
        val date = intent.getStringExtra("date") ?: ""
        Log.e("date", date)
        // The date must keep fixed positions. For "03.15.2024" the year is "2024", the month "03"
        // and the day "15". A date shorter than five characters, including the empty default,
        // makes substring throw.
        year =
            date.takeLast(4)
        month = date.substring(0, 2)
        day = date.substring(3, 5)
    }

    private fun initRV() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_orders)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }
}
