/*
 * Titles each row as a month name, day and year, and opens HistoryActivity with the row's date;
 * the list handling comes from MonthAdapter.
 */
package com.app.client996.ui.history_order.history.month

import android.content.Context
import android.content.Intent
import android.util.Log
import com.app.client996.ui.history_order.HistoryActivity
import com.app.client996.ui.history_order.history.MonthAdapter

class DayAdapter: MonthAdapter() {
    // Month is read from the first two characters, day from 3..5, year from the last four
    override fun setTitle(str: String): String {
        // For "03-15-2024", year becomes "2024" and the title is monthNames[2] + " 15 / 2024"; if
        // parsing throws, the raw string is returned, though year may already be overwritten.
        return try {
            year = str.takeLast(4)
            val month = str.substring(0, 2)
            val day = str.substring(3, 5)
            monthNames[month.toInt() - 1] + " $day / $year"
        } catch (e: Exception) {
            val month = str.drop(3).take(2)
            Log.e("mth", month)
            return str
        }

    }

    override fun nextActivity(context: Context, date: String) {
        val intent = Intent(context, HistoryActivity::class.java)
        Log.e("Date", date)
        intent.putExtra("date", date)
        context.startActivity(intent)
    }
}
