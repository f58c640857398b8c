/*
 * Styles an order row by its manufacture_type. Each of the three known values picks a text colour,
 * a status label, a status icon and a row background, and applies them to the holder's views.
 * OrderAdapter calls createUiByStatus after it has filled the row's text, so only the styling is
 * set here.
 */
package com.app.client996.ui.history_order.history.day

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.app.client996.R
import com.app.client996.data.model.history.OrderModel

object DayStatusHelper {

    fun createUiByStatus(holder: OrderAdapter.OrderViewHolder, model: OrderModel) {
        // Any other value, including null, matches no branch. The row then keeps whatever colours,
        // label, icon and background the recycled view last had.
        when (model.manufacture_type) {
            "waiting" -> designByWaiting(holder, model)
            "draft" -> designByDraft(holder, model)
            "send" -> designBySend(holder, model)
        }
    }

    /**
     * The same colour goes to both the factory name and the status label, so the two always match
     * within a row.
     */
    private fun updateTextView(
        tvFactory: TextView,
        tvStatus: TextView,
        ivStatus: ImageView,
        color: Int,
        text: String,
        image: Int
    ) {
        tvFactory.setTextColor(color)
        tvStatus.text = text
        tvStatus.setTextColor(color)
        ivStatus.setImageResource(image)
    }

    private fun designByWaiting(holder: OrderAdapter.OrderViewHolder, model: OrderModel) {
        val tvFactory = holder.itemView.findViewById<TextView>(R.id.tv_factory)
        val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_status)
        val ivStatus = holder.itemView.findViewById<ImageView>(R.id.iv_status)
        updateTextView(
            tvFactory,
            tvStatus,
            ivStatus,
            holder.itemView.context.resources.getColor(R.color.color_a654c3),
            "Изготавливается",
            R.drawable.ic_waiting_status
        )
        // The drawable is set on the whole item view, replacing the background that a reused
        // holder carried from an earlier row.
        holder.itemView.setBackgroundResource(R.drawable.waiting_back)
    }

    private fun designByDraft(holder: OrderAdapter.OrderViewHolder, model: OrderModel) {
        val tvFactory = holder.itemView.findViewById<TextView>(R.id.tv_factory)
        val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_status)
        val ivStatus = holder.itemView.findViewById<ImageView>(R.id.iv_status)
        updateTextView(
            tvFactory,
            tvStatus,
            ivStatus,
            holder.itemView.context.resources.getColor(R.color.color_FF7028),
            "На модерации",
            R.drawable.ic_moderation_status
        )
        holder.itemView.setBackgroundResource(R.drawable.moderation_back)
    }

    private fun designBySend(holder: OrderAdapter.OrderViewHolder, model: OrderModel) {
        val tvFactory = holder.itemView.findViewById<TextView>(R.id.tv_factory)
        val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_status)
        val ivStatus = holder.itemView.findViewById<ImageView>(R.id.iv_status)
        updateTextView(
            tvFactory,
            tvStatus,
            ivStatus,
            Color.parseColor("#12BFB5"),
            "Отправлено",
            R.drawable.ic_delivered_status
        )
        holder.itemView.setBackgroundResource(R.drawable.delivered_back)
    }
}
