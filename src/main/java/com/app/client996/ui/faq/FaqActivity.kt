/*
 * Shows the FAQ list fetched through the view model in an expandable RecyclerView, with a back
 * button and two links that open the terms screen in privacy or terms mode.
 */
package com.app.client996.ui.faq

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.login.TermActivity

import kotlinx.android.synthetic.main.activity_faq.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class FaqActivity : BaseActivity() {
    private lateinit var adapter: FaqRvAdapter
    private val viewModel: FaqViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        // The adapter is set up before the observers because the success observer hands each list
        // to it and it is lateinit.
        setupRv()
        initViewModels()
        listeners()
    }

    private fun setupRv() {
        rv.layoutManager = LinearLayoutManager(this)
        adapter = FaqRvAdapter()
        rv.adapter = adapter
        rv.setHasFixedSize(false)
    }

    private fun initViewModels() {
        viewModel.getFaq()
        // The loading flag drives the base activity's progress dialog: shown on true, hidden on
        // false.
        viewModel.loadingVisibility.observe(this, {
            if (it)
                showDialog()
            else
                hideDialog()
        })
        viewModel.successFaqLiveData.observe(this) { data ->
            adapter.swapData(data)
        }
    }

    private fun listeners() {
        btn_back.setOnClickListener { finish() }
        line_policy.setOnClickListener {
            // Both links open the same screen; the is_privacy extra selects which text it shows.
            startActivity(
                Intent(this, TermActivity::class.java)
                    .putExtra("is_privacy", true)
            )
        }
        line_term.setOnClickListener {
            startActivity(
                Intent(this, TermActivity::class.java)
                    .putExtra("is_privacy", false)
            )
        }
    }
}
