/*
 * Shows the manufacturer list in a two-column staggered grid and lets the menu button open or
 * close the activity's side drawer. onViewCreated must run setupRv before initViewModels, because
 * the observer there writes into the lateinit adapter and would throw if the adapter did not exist
 * yet. initViewModels starts the load, drives the loading dialog from loadingVisibility and passes
 * each non-null list to FactoryRVAdapter.swapData.
 */
package com.app.client996.ui.main.factory

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.app.client996.R
import com.app.client996.ui.BaseFragment
import com.app.client996.ui.main.MainViewModel
import com.infideap.drawerbehavior.Advance3DDrawerLayout

import kotlinx.android.synthetic.main.fragment_factory.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class FactoryFragment : BaseFragment() {
    private val NUM_COLUMNS = 2

    private lateinit var adapter: FactoryRVAdapter
    private val viewModel: MainViewModel by viewModel()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_factory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRv()
        initViewModels()
        listeners()
    }

    private fun initViewModels() {
        // Runs each time the view is created, so a recreated view asks for the list again rather
        // than reusing the earlier result.
        viewModel.getFactories()
        // These observers follow this fragment's view, so they go with the view.
        viewModel.loadingVisibility.observe(viewLifecycleOwner, Observer {
            if (it)
                showDialog()
            else
                hideDialog()
        })
        // A null value is skipped, so the grid keeps whatever it showed last.
        viewModel.successFactoryLiveData.observe(viewLifecycleOwner, Observer { factories ->
            factories?.let {
                adapter.swapData(it)
            }
        })
    }

    private fun setupRv() {
        requireView().rv.layoutManager = StaggeredGridLayoutManager(
            NUM_COLUMNS,
            StaggeredGridLayoutManager.VERTICAL
        )
        adapter = FactoryRVAdapter()
        requireView().rv.adapter = adapter
    }


    private fun listeners() {
        requireView().btn_menu.setOnClickListener {
            // The drawer is looked up in the host activity on each click, so that activity's
            // layout must contain an Advance3DDrawerLayout with id drawer_layout. Its current open
            // state decides whether this tap closes it or opens it.
            if (requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            } else {
                requireActivity().findViewById<Advance3DDrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }
        }
    }
}
