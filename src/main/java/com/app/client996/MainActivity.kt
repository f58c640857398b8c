/*
 * Hosts the main screen: a four-page ViewPager with a cube transition, plus a navigation drawer
 * whose items either switch pages or open other activities. MainViewModel drives it through
 * LiveData. A loading flag toggles the progress dialog, and the profile result fills the
 * unread-notification count in the drawer. A device-deletion result or a token error clears the
 * stored token and restarts the task at the login or splash screen. Back presses step the pager
 * one page left before leaving.
 */
package com.app.client996

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.auth.login.LoginActivity
import com.app.client996.ui.auth.register.profile.EditProfileActivity
import com.app.client996.ui.cart.CartActivity
import com.app.client996.ui.faq.FaqActivity
import com.app.client996.ui.history_order.history.OrderHistoryActivity
import com.app.client996.ui.main.MainViewModel
import com.app.client996.ui.main.factory.FactoryFragment
import com.app.client996.ui.main.home.HomeFragment
import com.app.client996.ui.main.recomended.Recommended2Fragment
import com.app.client996.ui.main.recomended.RecommendedFragment
import com.app.client996.ui.notification.NotificationActivity
import com.app.client996.utils.TokenModule
import com.app.client996.utils.ViewPagerAdapter
import com.app.client996.utils.extensions.toast
import com.google.android.material.navigation.NavigationView
import com.infideap.drawerbehavior.Advance3DDrawerLayout
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created on first use on the main thread, so the lazy skips synchronization; getViewModel
     * resolves MainViewModel from Koin.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<MainViewModel>() }

    /**
     * Assigned only inside initializeCountDrawer, each time a profile arrives.
     */
    private lateinit var notificationCount: TextView

    private val END_SCALE = 0.9f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The pager needs its adapter before the position extra is applied below.
        initViewPager()
        initViewModels()

        listeners()
        // A caller can pass position 3 to open on the fourth page; any other value, or none,
        // leaves the pager on page 0.
        val position = intent.getIntExtra("position", 0)
        if (position == 3) {
            main_view_pager.setCurrentItem(3)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetched on every resume, so the notification count stays current after returning from
        // other screens.
        viewModel.getProfile()
        viewModel.getCartSize()
    }

    private fun initViewModels() {

        viewModel.apply {
            loadingVisibility.observe(this@MainActivity, Observer { visible ->
                if (visible) {
                    showDialog()
                } else {
                    hideDialog()
                }
            })

            viewModel.successProfileLiveData.observe(this@MainActivity, Observer {
                initializeCountDrawer(it.unread_notifications.toString())
            })

            // Fires after logout succeeds: the token is removed first, and NEW_TASK with
            // CLEAR_TASK drops every activity in the back stack so Back cannot return to signed-in
            // screens.
            successDeleteDeviceLiveData.observe(this@MainActivity, Observer {
                TokenModule(this@MainActivity).deleteToken()
                startActivity(Intent(this@MainActivity, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            })
            viewModel.errorLiveData.observe(this@MainActivity, Observer {
                // Server rejected the token: sign out and restart from the splash screen
                if (it.contains("Недопустимый токен")) {
                    toast(getString(R.string.error_token))
                    TokenModule(this@MainActivity).deleteToken()
                    startActivity(Intent(this@MainActivity, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
            })
        }
    }

    private fun listeners() {
        nav_view.setNavigationItemSelectedListener(this)
        // Gives the start drawer a 15-degree rotation effect as it opens.
        drawer_layout.setViewRotation(GravityCompat.START, 15f)
    }

    private fun initViewPager() {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        val homeFragment = HomeFragment()
        val recommendedFragment = RecommendedFragment()
        val recommendedFragment2 = Recommended2Fragment()
        val factoryFragment = FactoryFragment()
        // Page order here defines the indices used elsewhere: 0 home, 1 recommended, 2 second
        // recommended, 3 factory, matching the drawer handlers and the position extra.
        adapter.addFragment(homeFragment, " resources.getString(R.string.indicators)")
        adapter.addFragment(recommendedFragment, "resources.getString(R.string.history)")
        adapter.addFragment(recommendedFragment2, "resources.getString(R.string.history1)")
        adapter.addFragment(factoryFragment, "resources.getString(R.string.history2)")
        main_view_pager.adapter = adapter
        main_view_pager.setPageTransformer(true, CubeOutTransformer())
    }

    /**
     * Finds the notifications menu item's action view, which must be a TextView or the cast
     * throws, and shows the count as "(+3)" for a count of 3.
     */
    private fun initializeCountDrawer(count: String) {

        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.menu.findItem(R.id.nav_notifications).actionView.let {
            notificationCount = it as TextView
            notificationCount.gravity = Gravity.CENTER_VERTICAL
            notificationCount.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            notificationCount.text = "(+"+ count + ")"
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Page items call setCurrentItem with smooth scrolling, while the rest start separate
        // activities; page 2 has no drawer item.
        when (item.itemId) {
            R.id.nav_home -> {
                main_view_pager.setCurrentItem(0, true)
            }
            R.id.nav_recommend -> {
                main_view_pager.setCurrentItem(1, true)
            }
            R.id.nav_history -> {
                startActivity(Intent(this, OrderHistoryActivity::class.java))
            }
            R.id.nav_cart -> {
                startActivity(Intent(this, CartActivity::class.java))
            }
            R.id.nav_factory -> {
                main_view_pager.setCurrentItem(3, true)

            }
            R.id.nav_notifications -> {
                startActivity(Intent(this, NotificationActivity::class.java))
            }
            R.id.nav_whatsapp -> {
                openWhatsappGroup()
            }
            R.id.nav_profile -> {
                startActivity(Intent(this, EditProfileActivity::class.java))
            }
            R.id.nav_faq -> startActivity(Intent(this, FaqActivity::class.java))
            // Logout asks for confirmation first; only the positive button calls deleteDevice,
            // whose success is handled by the successDeleteDeviceLiveData observer.
            R.id.nav_exit -> {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.quit))
                    .setMessage(resources.getString(R.string.sure_to_exit))
                    .setPositiveButton(resources.getString(R.string.quit)) { dialog, which ->
                        viewModel.deleteDevice(this)
                        dialog.dismiss()
                    }
                    .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                        dialog.dismiss()
                    }
                    .setCancelable(true)
                    .show()
            }
        }

        // Every selection, including ones that open a dialog or activity, closes the drawer and
        // reports the item as handled.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Tries three targets in order: the link opened in the WhatsApp app itself, then its store
     * page through a market URI, then the web store page in a browser.
     */
    private fun openWhatsappGroup(){
        val appPackage = "com.whatsapp"
        try{
            val sendIntent = Intent(Intent.ACTION_VIEW)
            sendIntent.data = Uri.parse("https://chat.whatsapp.com/YOUR_GROUP_INVITE_CODE")
            sendIntent.setPackage(appPackage)
            startActivity(sendIntent)
        }catch (ex: java.lang.Exception) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=${appPackage}")
                    )
                )
            }catch(ifEx: ActivityNotFoundException){
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${appPackage}")
                    )
                )
            }
        }
    }

    /**
     * Walks back one page at a time, for example from page 3 to 2 to 1 to 0; only on page 0 does
     * Back leave the activity.
     */
    override fun onBackPressed() {
        val count = main_view_pager.currentItem
        if (count != 0) {
            main_view_pager.setCurrentItem(count - 1, true)
        } else {
            super.onBackPressed()
        }

    }
}
