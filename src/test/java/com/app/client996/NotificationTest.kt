/*
 * Tests cover the notifications list reached from the main drawer, its per-status row styling, and
 * push messages that FMService turns into system notifications. openNotifications launches the
 * main screen, selects the notifications item, launches the screen from the intent that selection
 * started, and waits until the list has the expected number of rows. push puts string pairs into a
 * Bundle, hands it as a RemoteMessage to a newly created FMService, and returns the one
 * notification the NotificationManager then holds. Expected rows come from the server fixtures for
 * user 1.
 */
package com.app.client996

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.fcm.FMService
import com.app.client996.ui.history_order.history_detail.HistoryDetailActivity
import com.app.client996.ui.notification.NotificationActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationTest : AppTest() {

    /**
     * Returning null for a view that is not VISIBLE lets one list assert both visibility and text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    private fun openNotifications(count: Int): RecyclerView {
        val main = launchMain()
        // performIdentifierAction goes through the menu's item listener, just as a drawer tap
        // would.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_notifications, 0)
        val screen = launch(NotificationActivity::class.java, waitForScreen(NotificationActivity::class.java))
        return screen.findViewById<RecyclerView>(R.id.rv).also { rv -> waitFor("notifications") { rv.adapter!!.itemCount == count } }
    }

    private fun push(vararg pairs: Pair<String, String>): Notification {
        val bundle = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        // The service is built and created by Robolectric, and the message is fed straight to
        // onMessageReceived without any Firebase delivery.
        Robolectric.buildService(FMService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails on zero or several notifications, which is why pushDataShapes cancels all
        // of them between pushes.
        return shadowOf(manager).allNotifications.single()
    }

    @Test
    fun buyerSeesNotificationsAndOpensTheOrder() {
        val rv = openNotifications(5)
        val first = rv.row(0)
        assertEquals(listOf("Заказ №3", "20.02.2025 09:45", "На модерации"),
            listOf(R.id.order_id, R.id.date, R.id.txt_status).map { first.text(it) })
        // Opening the list leaves every notification of user 1 marked viewed on the server.
        assertTrue(server.notificationsOf(1).all { it.is_viewed })
        click(first)
        // The row's order number, 3, comes through as the "id" extra of the detail screen.
        assertEquals(3, waitForScreen(HistoryDetailActivity::class.java).getIntExtra("id", 0))
    }

    @Test
    fun notificationStatusStyles() {
        // Giving notification 1 a status with no style of its own shows the fallback in row 4,
        // which matches the "send" row; row 3 is left unchecked.
        server.notifications.first { it.id == 1 }.status = "arrived"
        val rv = openNotifications(5)
        // newest first: draft (unread), waiting (unread), send, waiting, the other status
        val rows = listOf(0, 1, 2, 4).map { rv.row(it) }
        assertEquals(listOf("На модерации", "Изготавливается", "Отправлено", "Отправлено"), rows.map { it.text(R.id.txt_status) })
        // Only the unread waiting row shows a due date, and the manufacturer is hidden for the
        // draft and the fallback rows.
        assertEquals(listOf(null, "Будет готово: 01.03.2099", null, null), rows.map { it.text(R.id.desc) })
        assertEquals(listOf(null, "Фабрика Юг", "Фабрика Юг", null), rows.map { it.text(R.id.manufacture) })
        // These ARGB literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt() gives
        // the signed ints that currentTextColor returns.
        assertEquals(listOf(0xFFFF7028, 0xFFA654C4, 0xFF1AAB3A, 0xFF1AAB3A).map { it.toInt() },
            rows.map { it.findViewById<TextView>(R.id.txt_status).currentTextColor })
        // createdFromResId reports which drawable resource each status bar's background was
        // inflated from.
        assertEquals(listOf(R.drawable.moderation_back, R.drawable.waiting_back, R.drawable.delivered_viewed_back,
            R.drawable.delivered_viewed_back),
            rows.map { shadowOf(it.findViewById<View>(R.id.line_status).background).createdFromResId })
    }

    @Test
    fun pushMessageBecomesNotificationOpeningNotifications() {
        val shown = push("gcm.notification.title" to "Заказ", "gcm.notification.body" to "Заказ №3 принят")
        assertEquals("Заказ", shown.extras.getString(Notification.EXTRA_TITLE))
        // The message body appears as the notification's sub text, not EXTRA_TEXT.
        assertEquals("Заказ №3 принят", shown.extras.getString(Notification.EXTRA_SUB_TEXT))
        // The last saved intent of the content PendingIntent shows which screen a tap on the
        // notification opens.
        val opens = shadowOf(shown.contentIntent).savedIntents.last()
        assertEquals(NotificationActivity::class.java.name, opens.component?.className)
    }

    @Test
    fun pushDataShapes() {
        // Besides gcm.notification keys, the service reads a JSON string under "data" and plain
        // title and body keys.
        val fromJson = push("data" to """{"title":"Статус","body":"Заказ №2 отправлен"}""")
        assertEquals(listOf("Статус", "Заказ №2 отправлен"),
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_SUB_TEXT).map { fromJson.extras.getString(it) })
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        val fromKeys = push("title" to "Модерация", "body" to "Заказ №4 на модерации")
        assertEquals(listOf("Модерация", "Заказ №4 на модерации"),
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_SUB_TEXT).map { fromKeys.extras.getString(it) })
    }
}
