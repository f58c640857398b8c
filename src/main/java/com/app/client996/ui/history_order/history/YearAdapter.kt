/*
 * Shows a list of years, each row holding a nested list of months. Each YearViewHolder builds one
 * MonthAdapter with a LinearLayoutManager when created and refills it with the row's months and
 * year on every bind.
 */
package com.app.client996.ui.history_order.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.client996.R
import com.app.client996.data.model.history.YearModel
import com.astritveliu.boom.Boom

import kotlinx.android.synthetic.main.item_year.view.*

class YearAdapter : RecyclerView.Adapter<YearAdapter.YearViewHolder>() {

    private var items: ArrayList<YearModel> = arrayListOf()


    // Keeps the given list itself, not a copy, then redraws every row.
    fun update(years: ArrayList<YearModel>) {
        items = years
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_year, parent, false)
        Boom(view)
        return YearViewHolder(view)
    }

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size


    inner class YearViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Created once per holder; a recycled holder reuses it and bind only replaces its
         * contents.
         */
        private val monthAdapter: MonthAdapter = MonthAdapter()

        init {
            itemView.rv_mouth.layoutManager = LinearLayoutManager(itemView.context)
            itemView.rv_mouth.adapter = monthAdapter
        }

        fun bind(yearModel: YearModel) {
            itemView.tv_year.text = yearModel.year
            monthAdapter.update(yearModel.months, yearModel.year)
        }

    }
}
