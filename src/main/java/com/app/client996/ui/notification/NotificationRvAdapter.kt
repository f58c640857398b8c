/*
 * Shows notifications as order status rows. swapData replaces the backing list and redraws every
 * row, and bind picks an icon, status text, text color and background for each row from
 * order_buyer_type, with a separate "viewed" background chosen by is_viewed. The "draft" and
 * "waiting" types have their own styling, while "send" and any other value share the same sent
 * styling. Tapping a row opens HistoryDetailActivity with the notification's order.
 */
package com.app.client996.ui.notification

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.R
import com.app.client996.data.model.notification.Notification
import com.app.client996.ui.history_order.history_detail.HistoryDetailActivity
import com.app.client996.utils.extensions.formatDate
import com.app.client996.utils.extensions.formatDate2
import com.app.client996.utils.extensions.gone
import com.app.client996.utils.extensions.visible

class NotificationRvAdapter : RecyclerView.Adapter<NotificationRvAdapter.AdvertViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until the first swapData.
     */
    private var data : ArrayList<Notification> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show only after
     * another notify call; notifyDataSetChanged rebinds all visible rows.
     */
    fun swapData(data : ArrayList<Notification>){
        this.data = data
        this.notifyDataSetChanged()
    }

    inner class AdvertViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Rows are recycled, so every branch sets the visibility of desc and manufacture
         * explicitly. Leaving one unset would let a row keep the shown or hidden state of the
         * notification it displayed before.
         */
        fun bind(item: Notification){
            Log.e("ITEM", item.toString())
            // The order value is turned into text and placed into the R.string.order_id format
            // string.
            itemView.findViewById<TextView>(R.id.order_id).text = itemView.context.getString(R.string.order_id, item.order.toString())
            itemView.findViewById<TextView>(R.id.date).text = item.created_at.formatDate()
            // The == comparison accepts null, so a null order_buyer_type falls through to the
            // final else branch.
            if (item.order_buyer_type == "draft"){
                // Only an explicit true picks the viewed background; any other value gives the
                // unviewed one.
                if (item.is_viewed==true){
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.moderation_viewed_back)
                }
                else{
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.moderation_back)
                }
                itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.ic_moderation_status)
                itemView.findViewById<TextView>(R.id.txt_status).setTextColor(Color.parseColor("#FF7028"))
                itemView.findViewById<TextView>(R.id.txt_status).text = "На модерации"
                // Draft rows show only the status and the date, so both extra lines are hidden.
                itemView.findViewById<TextView>(R.id.desc).gone()
                itemView.findViewById<TextView>(R.id.manufacture).gone()
            }
            else if (item.order_buyer_type == "waiting"){
                if (item.is_viewed==true){
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.waiting_viewed_back)
                }
                else{
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.waiting_back)
                }
                itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.ic_waiting_status)
                itemView.findViewById<TextView>(R.id.txt_status).setTextColor(Color.parseColor("#A654C4"))
                itemView.findViewById<TextView>(R.id.txt_status).text = "Изготавливается"
                // After the null check, a smart cast lets formatDate2 run on finish_date. With no
                // date the line is hidden rather than showing the prefix alone.
                if (item.finish_date != null){
                    itemView.findViewById<TextView>(R.id.desc).visible()
                    itemView.findViewById<TextView>(R.id.desc).text = "Будет готово: ${item.finish_date.formatDate2()}"
                }
                else{
                    itemView.findViewById<TextView>(R.id.desc).gone()
                }
                // The manufacture value is shown through string interpolation, which uses its
                // toString().
                if (item.manufacture != null){
                    itemView.findViewById<TextView>(R.id.manufacture).visible()
                    itemView.findViewById<TextView>(R.id.manufacture).text = "${item.manufacture}"
                }
                else{
                    itemView.findViewById<TextView>(R.id.manufacture).gone()
                }
            }
            else if (item.order_buyer_type =="send") {
                itemView.findViewById<TextView>(R.id.desc).gone()
                if (item.manufacture != null){
                    itemView.findViewById<TextView>(R.id.manufacture).visible()
                    itemView.findViewById<TextView>(R.id.manufacture).text = "${item.manufacture}"
                }
                else{
                    itemView.findViewById<TextView>(R.id.manufacture).gone()
                }
                if (item.is_viewed==true){
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.delivered_viewed_back)
                }
                else{
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.delivered_back)
                }
                itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.ic_delivered_status)
                itemView.findViewById<TextView>(R.id.txt_status).setTextColor(Color.parseColor("#1AAB3A"))
                itemView.findViewById<TextView>(R.id.txt_status).text = "Отправлено"
                itemView.findViewById<TextView>(R.id.desc).text = itemView.context.getString(R.string.desc_delivered, item.order.toString())
            }
            else{
                itemView.findViewById<TextView>(R.id.desc).gone()
                if (item.manufacture != null){
                    itemView.findViewById<TextView>(R.id.manufacture).visible()
                    itemView.findViewById<TextView>(R.id.manufacture).text = "${item.manufacture}"
                }
                else{
                    itemView.findViewById<TextView>(R.id.manufacture).gone()
                }
                if (item.is_viewed==true){
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.delivered_viewed_back)
                }
                else{
                    itemView.findViewById<RelativeLayout>(R.id.line_status).setBackgroundResource(R.drawable.delivered_back)
                }
                itemView.findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.ic_delivered_status)
                itemView.findViewById<TextView>(R.id.txt_status).setTextColor(Color.parseColor("#1AAB3A"))
                itemView.findViewById<TextView>(R.id.txt_status).text = "Отправлено"
                itemView.findViewById<TextView>(R.id.desc).text = itemView.context.getString(R.string.desc_delivered, item.order.toString())
            }
            // The listener is set again on every bind, so a recycled row always opens the order it
            // currently shows. For example, a row rebound from order 5 to order 9 passes 9 under
            // the "id" extra.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, HistoryDetailActivity::class.java)
                intent.putExtra("id", item.order)
                itemView.context.startActivity(intent)
            }
        }
    }
}
