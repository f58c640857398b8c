/*
 * Follows the buyer's order history from the navigation drawer through years, months, days and a
 * day's orders to an order's detail, checking status marks, titles, sums and the accept action
 * against the stub server. Other tests change the server's order dates and parts before opening a
 * screen directly. They check status texts and colours on the day screen, titles built from server
 * date strings across a year's end, and a refused accept.
 */
package com.app.client996

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.stubs.server.OrderLine
import com.app.client996.stubs.server.OrderPart
import com.app.client996.ui.history_order.HistoryActivity
import com.app.client996.ui.history_order.history.OrderHistoryActivity
import com.app.client996.ui.history_order.history.day.DayOrderHistoryActivity
import com.app.client996.ui.history_order.history.month.MonthOrderHistoryActivity
import com.app.client996.ui.history_order.history_detail.HistoryDetailActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test

class HistoryTest : AppTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Which of the moderation, pending and sent marks a month or day row shows. */
    private fun View.marks() = listOf(R.id.iv_moderation, R.id.iv_pending, R.id.iv_sent)
        .map { findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Waits for the row count, then returns the same list so calls can chain.
     */
    private fun RecyclerView.loaded(count: Int): RecyclerView = also { waitFor("$count rows") { adapter!!.itemCount == count } }

    /**
     * Throws NoSuchElementException if the order or part id is missing on the server.
     */
    private fun part(order: Int, id: Int) = server.orders.first { it.id == order }.parts.first { it.id == id }

    /**
     * Years are listed newest first: row 0 holds the later year. November of the earlier year
     * shows only the sent mark, while February shows all three, and its first day only moderation.
     * The order found there costs 6 × 955 = 5730 ¥. Accepting its factory part moves that part to
     * waiting on the server and its row to the in-production text.
     */
    @Test
    fun buyerFollowsHistoryToAnOrderAndAcceptsItsItem() {
        val main = launchMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_history, 0)
        val years = launch(OrderHistoryActivity::class.java, waitForScreen(OrderHistoryActivity::class.java))
        val rvYears = years.findViewById<RecyclerView>(R.id.rv_years).loaded(2)
        val y2024 = rvYears.row(1)
        assertEquals("2024", y2024.text(R.id.tv_year))
        val nov = y2024.findViewById<RecyclerView>(R.id.rv_mouth).row(0)
        assertEquals("Ноябрь", nov.text(R.id.tv_month))
        assertEquals(listOf(false, false, true), nov.marks())
        val feb = rvYears.row(0).findViewById<RecyclerView>(R.id.rv_mouth).row(0)
        assertEquals(listOf(true, true, true), feb.marks())

        click(feb)
        val month = launch(MonthOrderHistoryActivity::class.java, waitForScreen(MonthOrderHistoryActivity::class.java))
        assertEquals("Февраль", month.findViewById<TextView>(R.id.text_toolbar_notification).text.toString())
        val day = month.findViewById<RecyclerView>(R.id.rv_days).loaded(2).row(0)
        assertEquals("Февраль 20 / 2025", day.text(R.id.tv_month))
        assertEquals(listOf(true, false, false), day.marks())

        click(day)
        val orders = launch(HistoryActivity::class.java, waitForScreen(HistoryActivity::class.java))
        assertEquals("Февраль 20 / 2025", orders.findViewById<TextView>(R.id.title1).text.toString())
        val order = orders.findViewById<RecyclerView>(R.id.rv).loaded(1).row(0)
        assertEquals(listOf("Заказ №3", "5730.00 ¥", "На модерации"),
            listOf(R.id.order_id, R.id.total_price, R.id.txt_status).map { order.text(it) })

        click(order)
        val detail = launch(HistoryDetailActivity::class.java, waitForScreen(HistoryDetailActivity::class.java))
        val rv = detail.findViewById<RecyclerView>(R.id.rv).loaded(1)
        assertEquals(listOf("Номер заказа: 3", "Транзит Азия", "6 комплекта", "5730.00 ¥"),
            listOf(R.id.order_id, R.id.logistic_code, R.id.quantity, R.id.total_price).map { detail.findViewById<TextView>(it).text.toString() })
        assertEquals(View.GONE, detail.findViewById<View>(R.id.logistic_image2).visibility)
        val factory = rv.row(0)
        assertEquals(listOf("Фабрика Север", "На модерации"), listOf(R.id.title1, R.id.txt_status).map { factory.text(it) })
        val item = factory.findViewById<RecyclerView>(R.id.rv).row(0)
        assertEquals(listOf("955.00 ¥", "6"), listOf(R.id.price, R.id.quantity).map { item.text(it) })

        click(factory.findViewById(R.id.btn_accept))
        waitFor("accepted") { rv.row(0).text(R.id.txt_status) == "Изготавливается" }
        assertEquals("Заказ принят в производство", lastToast())
        assertEquals("waiting", part(3, 5).status)
    }

    /**
     * Moves order 3 onto the day under test and adds a part in status arrived, so the day lists 4
     * rows. The date extra is read month first, then day, then year, as the expected title shows.
     */
    @Test
    fun dayOrdersListedFromDateExtraWithStatusStyles() {
        signIn()
        server.orders.first { it.id == 3 }.apply {
            created_at = "2025-02-03T18:00:00+06:00"
            parts.add(OrderPart(7, 2, "arrived", created_at, lines = mutableListOf(OrderLine(8, 9, 5, "675.00"))))
        }
        val day = launch(DayOrderHistoryActivity::class.java,
            Intent(app, DayOrderHistoryActivity::class.java).putExtra("date", "02-03-2025"))
        assertEquals("Февраль 03 / 2025", day.findViewById<TextView>(R.id.text_toolbar_notification).text.toString())
        val rv = day.findViewById<RecyclerView>(R.id.rv_orders).loaded(4)
        val rows = (0..3).map { rv.row(it) }
        assertEquals(listOf("Заказ №3", "Фабрика Север", "Транзит Азия", "5730.00 ¥"),
            listOf(R.id.tv_order, R.id.tv_factory, R.id.tv_logistic, R.id.tv_sum).map { rows[0].text(it) })
        // draft, the other status ("arrived"), waiting, send
        assertEquals(listOf("На модерации", "", "Изготавливается", "Отправлено"), rows.map { it.text(R.id.tv_status) })
        // Only the known statuses are compared; the arrived row shows no text, and its colour is
        // not checked.
        val colours = rows.map { it.findViewById<TextView>(R.id.tv_status).currentTextColor }
        assertEquals(listOf(app.getColor(R.color.color_FF7028), app.getColor(R.color.color_a654c3), 0xFF12BFB5.toInt()),
            listOf(colours[0], colours[2], colours[3]))
        // A sent row also colours its factory name with the status colour.
        assertEquals(colours[3], rows[3].findViewById<TextView>(R.id.tv_factory).currentTextColor)
    }

    /**
     * Moves orders 1 and 2 to the last day of one year and the first day of the next, so each
     * falls in its own year and month. The month screen gets the year and the month number as
     * separate string extras, and both month and day titles come from the server's date strings.
     */
    @Test
    fun monthAndDayTitlesReadServerDateStrings() {
        signIn()
        server.orders.first { it.id == 1 }.created_at = "2024-12-31T10:00:00+06:00"
        server.orders.first { it.id == 2 }.created_at = "2025-01-01T10:00:00+06:00"
        val years = launch(OrderHistoryActivity::class.java)
        val rvYears = years.findViewById<RecyclerView>(R.id.rv_years).loaded(2)
        val months2025 = rvYears.row(0).findViewById<RecyclerView>(R.id.rv_mouth)
        assertEquals(listOf("Февраль", "Январь"), (0..1).map { months2025.row(it).text(R.id.tv_month) })
        val dec = rvYears.row(1).findViewById<RecyclerView>(R.id.rv_mouth).row(0)
        assertEquals("Декабрь", dec.text(R.id.tv_month))
        click(dec)
        val monthIntent = waitForScreen(MonthOrderHistoryActivity::class.java)
        assertEquals(listOf("2024", "12"), listOf(monthIntent.getStringExtra("year"), monthIntent.getStringExtra("date")))
        val month = launch(MonthOrderHistoryActivity::class.java, monthIntent)
        assertEquals("Декабрь", month.findViewById<TextView>(R.id.text_toolbar_notification).text.toString())
        val day = month.findViewById<RecyclerView>(R.id.rv_days).loaded(1).row(0)
        assertEquals("Декабрь 31 / 2024", day.text(R.id.tv_month))
        click(day)
        val orders = launch(HistoryActivity::class.java, waitForScreen(HistoryActivity::class.java))
        assertEquals("Декабрь 31 / 2024", orders.findViewById<TextView>(R.id.title1).text.toString())
        orders.findViewById<RecyclerView>(R.id.rv).loaded(1)
        val jan = launch(DayOrderHistoryActivity::class.java,
            Intent(app, DayOrderHistoryActivity::class.java).putExtra("date", "01-01-2025"))
        assertEquals("Январь 01 / 2025", jan.findViewById<TextView>(R.id.text_toolbar_notification).text.toString())
        // The first day of the later year lists 2 orders.
        jan.findViewById<RecyclerView>(R.id.rv_orders).loaded(2)
    }

    /**
     * Order 2 has two parts. Accepting the first is refused by the server with a toast, and
     * neither part's status changes, so the row keeps the in-production text.
     */
    @Test
    fun acceptRefusedByServerShowsItsDetail() {
        signIn()
        val detail = launch(HistoryDetailActivity::class.java, Intent(app, HistoryDetailActivity::class.java).putExtra("id", 2))
        val rv = detail.findViewById<RecyclerView>(R.id.rv).loaded(2)
        click(rv.row(0).findViewById(R.id.btn_accept))
        waitFor("refusal") { lastToast() == "Этот заказ уже принят" }
        assertEquals(listOf("waiting", "send"), listOf(part(2, 3).status, part(2, 4).status))
        assertEquals("Изготавливается", rv.row(0).text(R.id.txt_status))
    }
}
