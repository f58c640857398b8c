/*
 * Loads the user's logistics options through LogisticViewModel and, once they arrive, builds a
 * two-tab pager with the company option first and the user's own option second. Whichever option
 * is chosen is returned to the caller as a RESULT_OK intent holding "type" ("company" or "own"),
 * "id" and "title", and the activity then finishes. The loading LiveData shows or hides a progress
 * dialog. A successful patch of the own option also ends in the same result path.
 */
package com.app.client996.ui.cart.logistick

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.app.client996.R
import com.app.client996.data.model.cart.Logistic
import com.app.client996.ui.BaseActivity
import com.app.client996.utils.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class LogisticActivity : BaseActivity() {

    private val viewModel: LogisticViewModel by viewModel()
    /**
     * Set only when successLogisticLiveData emits, so calling updateOwnLogistic before the first
     * load throws UninitializedPropertyAccessException.
     */
    private lateinit var logistic: Logistic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistic)

        initViewModel()

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }


    }

    /**
     * Runs on every emission of successLogisticLiveData and attaches a new adapter each time.
     */
    private fun initViewPager(logistic: Logistic) {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        val fragment = CompanyLogisticFragment()
        val bundle = Bundle()
        bundle.putInt("id", logistic.company_logistic.id)
        bundle.putString("code", logistic.company_logistic.title)
        bundle.putString("image1", logistic.company_logistic.image_1)
        bundle.putString("image2", logistic.company_logistic.image_2)
        fragment.arguments = bundle

        val fragment2 = OwnLogisticFragment()
        // With no user_logistic, the own tab's fragment gets no arguments.
        if (logistic.user_logistic != null) {
            val bundle2 = Bundle()
            bundle2.putString("title", logistic.user_logistic!!.title)
            bundle2.putInt("id", logistic.user_logistic!!.id)
            bundle2.putString("image1", logistic.user_logistic!!.image1)
            logistic.user_logistic!!.image2?.let {
                bundle2.putString("image2", logistic.user_logistic!!.image2)
            } ?: bundle2.putString("image2", logistic.user_logistic!!.image2)
            fragment2.arguments = bundle2
        }
        // The order of adding fragments sets the tab indices: company is 0 and own is 1, which
        // setCurrentItem(1) below relies on.
        adapter.addFragment(fragment, getString(R.string.company_logistics))
        adapter.addFragment(fragment2, getString(R.string.own_logistics))
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter

        findViewById<TabLayout>(R.id.tab).setupWithViewPager(findViewById(R.id.view_pager))
        // Opens on the own tab without animation when the last choice was the user's own
        // logistics.
        if (logistic.is_user_logistic_last) {
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(1, false)
        }
    }

    private fun initViewModel() {
        viewModel.successLogisticLiveData.observe(this, { logistic ->
            this.logistic = logistic
            initViewPager(logistic)
        })

        viewModel.loadingVisibility.observe(this, {
            if (it) {
                showDialog()
            } else {
                hideDialog()
            }
        })

        // After a patch succeeds, the id and title from the server response are returned to the
        // caller.
        viewModel.successOwnLogisticLiveData.observe(this, { logistic ->
            Log.e("OWN_LOGISTIC", logistic.toString())
            chooseOwnLogistic(logistic.id, logistic.title)
        })

        // The request starts only after every observer is registered, so the loading state and the
        // result both reach the screen.
        viewModel.getLogistic()
    }

    /**
     * When image1 equals ".", no patch is sent: the existing user_logistic id is returned with the
     * new title, which requires user_logistic to be non-null.
     */
    fun updateOwnLogistic(title: String, image1: String, image2: String) {
        if (image1 != ".") viewModel.patchOwnLogistic(title, image1, image2)
        else chooseOwnLogistic(logistic.user_logistic!!.id, title)
    }

    private fun chooseOwnLogistic(id: Int, title: String) {
        val intent = Intent()

        intent.putExtra("type", "own")
        intent.putExtra("id", id)
        intent.putExtra("title", title)
        setResult(RESULT_OK, intent)
        Log.e("finish", "finish")

        finish()
    }

    /**
     * Called from CompanyLogisticFragment after the user confirms, with the company id and the
     * code shown on screen as the title.
     */
    fun chooseCompanyLogistic(id: Int, title: String) {
        val intent = Intent()
        intent.putExtra("type", "company")
        intent.putExtra("title", title)
        intent.putExtra("id", id)
        setResult(RESULT_OK, intent)

        finish()
    }


}
