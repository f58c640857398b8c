/*
 * Shows one day's order history, where the "date" intent extra both builds the toolbar title and
 * selects which orders to load. onCreate creates the adapter before registering observers, so each
 * history emission can go straight to it. The loading flag drives the base class's dialog, and the
 * request is reissued on every resume.
 */
package com.app.client996.ui.history_order

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.client996.R
import com.app.client996.data.model.history.History
import com.app.client996.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryActivity : BaseActivity() {

    private val viewModel by viewModel<HistoryViewModel>()
    private lateinit var adapter: HistoryRvAdapter
    lateinit var histories: ArrayList<History>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)


        setToolbarTitle()
        setupRv()
        initViewModels()
        listeners()
    }


    private fun setupRv() {
        val layoutManager = LinearLayoutManager(this)
        rv.layoutManager = layoutManager
        adapter = HistoryRvAdapter()
        rv.adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    private fun setToolbarTitle() {
        // The extra is split on hyphens and read as month, year, day in that order, not year
        // first.
        val date = intent.getStringExtra("date").orEmpty().split("-")
        val day = date[2]
        val month = date[0]
        val year = date[1]
        val monthNames = resources.getStringArray(R.array.month)
        // The month is 1-based, so month "3" selects monthNames[2]; the title shows the month
        // name, the year, a slash, then the day.
        title1.text = "${monthNames[month.toInt() - 1]} " + year + " / " + day
    }

    private fun initViewModels() {
        viewModel.loadingVisibility.observe(this, Observer {
            if (it) showDialog()
            else hideDialog()
        })

        viewModel.successHistoryLiveData.observe(this, Observer {
            // Kept in a lateinit field, so reading histories before the first emission throws
            // UninitializedPropertyAccessException.
            histories = it
            adapter.swapData(histories)
        })
    }

    private fun listeners() {
        btn_back.setOnClickListener {
            finish()
        }
        }

    override fun onResume() {
        super.onResume()
        // Placing the request in onResume rather than onCreate reloads the list whenever the
        // screen returns to the foreground, for example after closing an order detail opened from
        // a row.
        viewModel.getHistory(intent.getStringExtra("date") ?: "")
    }
    }
