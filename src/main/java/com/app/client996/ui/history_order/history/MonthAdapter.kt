/*
 * Shows a list of Month entries as rows, each with a localized month name and three status icons,
 * and opens MonthOrderHistoryActivity for the tapped month. update replaces the list and the year
 * together, so the year sent with each click is the one last passed to update. The inner view
 * holder reads the outer adapter's monthNames and year. nextActivity and setTitle are open, so
 * subclasses can change the navigation or the titles.
 */
package com.app.client996.ui.history_order.history

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.Application
import com.app.client996.R
import com.app.client996.data.model.history.Month
import com.app.client996.ui.history_order.history.month.MonthOrderHistoryActivity
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.visible
import com.astritveliu.boom.Boom
import kotlinx.android.synthetic.main.item_month.view.*

open class MonthAdapter : RecyclerView.Adapter<MonthAdapter.MonthViewHolder>() {

    // update replaces this by reference with the caller's list, so later changes to that list show
    // up only after another notify call.
    private var items = arrayListOf<Month>()
    var year = ""
    // Loaded once per adapter from the application context and indexed by month number minus one
    // in setTitle.
    internal val monthNames: Array<String> = Application.context.resources.getStringArray(R.array.month)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_month, parent, false)
        Boom(view)
        return MonthViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val month = items[position]
        holder.bind(month)
    }

    override fun getItemCount(): Int = items.size

    fun update(months: ArrayList<Month>, year: String) {
        items = months
        this.year = year
        notifyDataSetChanged()
    }

    inner class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(month: Month) {
            itemView.tv_month.text = setTitle(month.date)
            setStatus(itemView.iv_pending, month.waiting)
            setStatus(itemView.iv_moderation, month.draft)
            setStatus(itemView.iv_sent, month.send)
            // A new listener is set on every bind, so a recycled row opens the month it currently
            // shows, not the one it showed before.
            itemView.setOnClickListener {
                nextActivity(itemView.context, month.date)
            }
        }

        private fun setStatus(imageView: ImageView, has: Boolean) {
            if (has) imageView.visible() else imageView.gone()
        }
    }

    open fun nextActivity(context: Context, date: String) {
        val intent = Intent(context, MonthOrderHistoryActivity::class.java)
        // The year is whatever the latest update call set, and the month is passed on as the raw
        // date string, not as the localized title.
        intent.putExtra("year", year)
        intent.putExtra("date", date)
        context.startActivity(intent)
    }

    // Maps a 1-based month number to its localized name
    open fun setTitle(str: String): String {
        // For example, "03" parses to 3 and returns monthNames[2]. A non-numeric string throws
        // NumberFormatException, and a number outside 1..monthNames.size throws an index
        // exception.
        val monthNumber: Int = str.toInt()
        return monthNames[monthNumber - 1]
    }
}
