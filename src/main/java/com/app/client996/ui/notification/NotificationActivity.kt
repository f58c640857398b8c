/*
 * Shows the user's notification list. onCreate builds the RecyclerView and its adapter, wires
 * observers for the view model's loading, success and error LiveData, and sets up the back button,
 * while onResume asks the view model to fetch notifications. Fetched lists go from the success
 * LiveData into NotificationRvAdapter.swapData, loading flags show or hide the base activity's
 * dialog, and errors appear as toasts.
 */
package com.app.client996.ui.notification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.notification.Notification
import com.app.client996.ui.BaseActivity
import com.app.client996.utils.extensions.toast
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationActivity : BaseActivity() {
    private val viewModel : NotificationViewModel by viewModel()
    private lateinit var adapter : NotificationRvAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // setupRv runs before initViewModels so the lateinit adapter exists before any success
        // value can reach swapData.
        setupRv()
        initViewModels()
        listeners()

    }

    private fun setupRv() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        adapter = NotificationRvAdapter()
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
    }

    private fun initViewModels(){
        // The observers are bound to this activity's lifecycle, so they get values only while it
        // is started and are removed when it is destroyed.
        viewModel.loadingVisibility.observe(this, object : Observer<Boolean>{
            override fun onChanged(show: Boolean) {
                if (show) {
                    showDialog()
                } else {
                    hideDialog()
                }
            }
        })
        viewModel.successNotificationLiveData.observe(this, object : Observer<ArrayList<Notification>>{
            override fun onChanged(data: ArrayList<Notification>) {
                adapter.swapData(data)
            }
        })
        viewModel.errorLiveData.observe(this, Observer { error -> toast(error) })
    }

    private fun listeners(){
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads the list each time the screen comes back
        // to the foreground, for example after returning from an order's detail screen.
        viewModel.getNotification()
    }
}
