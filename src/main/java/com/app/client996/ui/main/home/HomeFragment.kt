/*
 * Hosts the home screen: it builds a horizontal carousel, asks the shared view model for the main
 * page, and fills the header, ticker, date and carousel from each successful result. setupRv must
 * run before initViewModels, because the success observer uses the lateinit adapter. The carousel
 * moves on its own through a Runnable posted on one Handler. autoScroll clears earlier posts
 * before starting, and onDestroyView clears them so no run touches the destroyed view.
 */
package com.app.client996.ui.main.home

import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.ui.BaseFragment
import com.app.client996.ui.main.MainViewModel
import com.app.client996.data.model.main.Recommended
import com.app.client996.utils.extensions.formatDateMain
import com.bumptech.glide.Glide
import com.infideap.drawerbehavior.Advance3DDrawerLayout
import kotlinx.android.synthetic.main.fragment_home.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : BaseFragment() {

    private val viewModel: MainViewModel by viewModel()
    private lateinit var adapter: HomeAdapter
    // Runs the carousel's auto-scroll; one loop at a time, stopped with the view.
    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listeners()
        setupRv()
        initViewModels()
        tickerView.isSelected = true
    }

    private fun initViewModels() {
        viewModel.getMainPage()
        // Both observers are tied to the view lifecycle, so they stop with the view; the loading
        // flag switches between showDialog and hideDialog.
        viewModel.loadingVisibility.observe(viewLifecycleOwner, {
            if (it) showDialog() else hideDialog()
        })
        viewModel.successLiveData.observe(viewLifecycleOwner, {
            it?.let { mainPage ->
                adapter.clearData()
                adapter.swapData(mainPage.recommended as ArrayList<Recommended>)
                desc.text = mainPage.text
                Glide.with(this).load(mainPage.image).into(main_back)
                // The ticker text is repeated four times with spaces, e.g. "Sale" becomes "Sale
                // Sale Sale Sale ".
                tickerView.text =
                    "${mainPage.ticker} ${mainPage.ticker} ${mainPage.ticker} ${mainPage.ticker} "
                date.text = formatDateMain()
                // Runs on every success emission, and each call restarts the one Handler loop.
                autoScroll()
            }
        })
    }

    private fun listeners() {
        btn_menu.setOnClickListener {
            // The host activity must contain an Advance3DDrawerLayout with id drawer_layout; the
            // button toggles its start-side drawer.
            if (requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            } else {
                requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }
        }
    }

    private fun setupRv() {
        // Overrides smoothScrollToPosition so the auto-scroll's smooth scrolls use a scroller with
        // a fixed pace.
        val layoutManager = object : LinearLayoutManager(requireContext(), HORIZONTAL, false) {
            override fun smoothScrollToPosition(
                recyclerView: RecyclerView,
                state: RecyclerView.State?,
                position: Int
            ) {
                val smoothScroller = object : ForceHorizontalLinearSmoothScroller(
                    recyclerView.context
                ) {
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // Divides 1000 by the pixel size of 78dp, so the value scales with screen
                        // density and the pace in dp stays the same; e.g. at density 2, 78dp is
                        // 156px and the result is about 6.4.
                        return 1000 / dpsToPixels(78)
                    }
                }
                smoothScroller.targetPosition = position
                startSmoothScroll(smoothScroller)
            }
        }
        rv_recomended.layoutManager = layoutManager
        adapter = HomeAdapter()
        rv_recomended.adapter = adapter
    }

    // Scrolls one item per second and jumps back to the start near the end of the repeated list
    fun autoScroll() {
        handler.removeCallbacksAndMessages(null)
        val runnable: Runnable = object : Runnable {
            // Next carousel position to scroll to; each new Runnable starts it again at 2.
            internal var count = 2
            override fun run() {
                // Any exception ends the loop, since the catch block posts nothing further.
                try {
                    // Starts at 2 and resets before the last five positions, e.g. with 4 items (12
                    // positions) it scrolls to 2..6 then jumps to 0; with one or two items it
                    // scrolls to 2 then jumps to 0.
                    if (count >= adapter.itemCount - 5 && count > 2) {
                        count = 2
                        // Jumps to position 0 without animation, then reposts at once so the next
                        // run smooth-scrolls to 2.
                        rv_recomended.scrollToPosition(0)
                        handler.postDelayed(this, 0)
                    } else {
                        rv_recomended.smoothScrollToPosition(count++)
                        handler.postDelayed(this, 1000)
                    }
                } catch (e: Exception) {
                }
            }
        }
        handler.postDelayed(runnable, 0)
    }

    override fun onDestroyView() {
        // Pending runs are removed before the view goes, because the Handler is a fragment field
        // and outlives the view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Converts dp to pixels with the activity's display metrics.
     */
    fun dpsToPixels(dps: Int): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dps.toFloat(), activity?.resources?.displayMetrics
    )
}
