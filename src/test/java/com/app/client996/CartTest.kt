/*
 * Drives the cart screen and its logistics picker under Robolectric against the stub server, and
 * checks both the screen and the server's records. Each test seeds the server cart through cart(),
 * signs in, and waits for the grouped list to appear. Helpers lay out the nested recyclers so rows
 * can be found, confirm the latest dialog, and hand a logistics choice back to the cart as an
 * activity result. Quantity tests step the main looper by hand to probe the delayed sending of
 * changes. Order tests feed in a logistics choice before placing the order.
 */
package com.app.client996

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.client996.stubs.server.CartItem
import com.app.client996.stubs.server.StubServer
import com.app.client996.ui.cart.CartActivity
import com.app.client996.ui.cart.SharedCart
import com.app.client996.ui.cart.logistick.LogisticActivity
import com.app.client996.utils.ViewPagerAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class CartTest : AppTest() {

    /**
     * Advances the main looper's virtual clock by the given milliseconds and runs what falls due;
     * it does not wait on other threads.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Adds one server cart item per (product, quantity) pair, each with an id nextId picks from
     * the ids already present, then signs in and opens the cart. It returns only once the list has
     * at least one group, so with no pairs the server must already hold items.
     */
    private fun cart(vararg extra: Pair<Int, Int>, token: String = BUYER_TOKEN): CartActivity {
        extra.forEach { (product, quantity) ->
            server.cart_items.add(CartItem(server.nextId(server.cart_items.map { it.id }), 1, product, quantity, "2025-03-03T10:00:00+06:00"))
        }
        signIn(token)
        val screen = launch(CartActivity::class.java)
        waitFor("cart") { screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount > 0 }
        return screen
    }

    /**
     * Measures the list at 1080 px wide and at most 6000 px tall, then lays it out to the measured
     * height so the adapter binds its rows. Without this, findViewHolderForAdapterPosition returns
     * null and the !! at the call site throws.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return this
    }

    /** The cart item view at [item] of the factory group at [group]. */
    private fun CartActivity.item(group: Int, item: Int): View {
        // Factory groups and their items are two levels of recycler under the same id, so both
        // levels must be laid out before the inner row exists.
        val row = findViewById<RecyclerView>(R.id.rv).laidOut().findViewHolderForAdapterPosition(group)!!.itemView
        return row.findViewById<RecyclerView>(R.id.rv).laidOut().findViewHolderForAdapterPosition(item)!!.itemView
    }

    /** The total price and, just above it, the total quantity (an item's field has the same id). */
    private fun CartActivity.total() = findViewById<TextView>(R.id.total_price).let { total ->
        val footer = total.parent as ViewGroup
        // Returns price first, then quantity. For example, one 990 ¥ item and one 675 ¥ item at 5
        // each give 8325 ¥ and 10 sets.
        total.text.toString() to (footer.getChildAt(footer.indexOfChild(total) - 1) as TextView).text.toString()
    }

    /**
     * Presses OK on the most recently shown dialog; this throws if no dialog has been shown.
     */
    private fun confirm() = click(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok))

    /**
     * Taps the logistics button and answers the activity it started for a result with RESULT_OK
     * and the given intent, as the logistics screen would on its return.
     */
    private fun CartActivity.chooseLogistic(result: Intent) {
        click(findViewById(R.id.btn_logistic))
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }

    /**
     * The result the logistics screen gives for a company choice, carrying the company's server
     * id.
     */
    private fun company(id: Int) = Intent().putExtra("type", "company").putExtra("id", id).putExtra("title", "Карго Экспресс")

    /**
     * Starts with the seeded product 4 at 5 and a second factory's product 9 at 5. Unit prices
     * follow from the totals: 9315 − 8325 = 990 for the stepped item, so product 9 costs (8325 −
     * 4950) / 5 = 675. Dropping product 9 leaves 6 × 990 = 5940.
     */
    @Test
    fun cartGroupsByFactoryEditsQuantitiesAndDeletes() {
        val screen = cart(9 to 5)
        val groups = screen.findViewById<RecyclerView>(R.id.rv).laidOut()
        assertEquals(2, groups.adapter!!.itemCount)
        assertEquals("Фабрика Юг", groups.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.title1).text)
        assertEquals("8325 ¥" to "10 комплекта(ов)", screen.total())
        // The steppers stay disabled until the edit toggle below is switched on.
        assertFalse(screen.item(0, 0).findViewById<View>(R.id.btn_plus).isEnabled)

        click(screen.findViewById(R.id.ic_turn_on_delete))
        click(screen.item(0, 0).findViewById(R.id.btn_plus))
        assertEquals("6", screen.item(0, 0).findViewById<EditText>(R.id.quantity).text.toString())
        assertEquals("9315 ¥" to "11 комплекта(ов)", screen.total())
        // After 1.9 s of looper time plus a real pause for background work, the server must still
        // hold 5, so nothing is sent before two seconds have passed.
        idle(1900)
        Thread.sleep(200)
        assertEquals(5, server.cart_items.single { it.id == 1 }.quantity)
        // This step takes the clock past two seconds, after which the new quantity must reach the
        // server.
        idle(200)
        waitFor("quantity sent") { server.cart_items.single { it.id == 1 }.quantity == 6 }

        // the last item of a factory takes its group with it
        click(screen.item(1, 0).findViewById(R.id.btn_delete))
        confirm()
        waitFor("deleted") { server.cart(1).none { it.product == 9 } }
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        // Only the first item's 6 × 990 is left in the totals.
        assertEquals("5940 ¥" to "6 комплекта(ов)", screen.total())
    }

    /**
     * Two taps 1.5 s apart restart the delay: 3 s after the first tap but only 1.5 s after the
     * last, the server still holds 5. Changing the second item sends the first item's 7 at once,
     * while the second item's 4 waits its own two seconds. Totals: 7 × 990 + 4 × 455 = 8750 for 11
     * sets.
     */
    @Test
    fun quantityIsSentTwoSecondsAfterTheLastChangeOrAtOnceWhenAnotherItemChanges() {
        val screen = cart(5 to 5)
        click(screen.findViewById(R.id.ic_turn_on_delete))
        click(screen.item(0, 0).findViewById(R.id.btn_plus))
        idle(1500)
        click(screen.item(0, 0).findViewById(R.id.btn_plus))
        idle(1500)
        Thread.sleep(200)
        assertEquals(5, server.cart_items.single { it.product == 4 }.quantity)
        click(screen.item(0, 1).findViewById(R.id.btn_minus))
        waitFor("first item sent") { server.cart_items.single { it.product == 4 }.quantity == 7 }
        assertEquals(5, server.cart_items.single { it.product == 5 }.quantity)
        idle(2000)
        waitFor("second item sent") { server.cart_items.single { it.product == 5 }.quantity == 4 }
        assertEquals("8750 ¥" to "11 комплекта(ов)", screen.total())

        // deleting one of two items keeps the factory's group
        click(screen.item(0, 1).findViewById(R.id.btn_delete))
        confirm()
        waitFor("deleted") { server.cart(1).none { it.product == 5 } }
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        // 7 × 990 = 6930 remain once the 455 ¥ item is gone.
        assertEquals("6930 ¥" to "7 комплекта(ов)", screen.total())
    }

    /**
     * Seeds products 5 and 6 beside the existing item and deletes the first row. Afterwards the
     * server must hold the other two items at their seeded quantities.
     */
    @Test
    fun deletingAnItemKeepsTheOthersQuantitiesAndLowersTheCartSize() {
        val screen = cart(5 to 3, 6 to 2)
        val size = SharedCart.cart_size
        click(screen.findViewById(R.id.ic_turn_on_delete))
        click(screen.item(0, 0).findViewById(R.id.btn_delete))
        confirm()
        waitFor("cart size") { SharedCart.cart_size == size - 1 }
        // the rows that now show the other items send nothing for them
        screen.item(0, 1)
        // Runs past the two-second delay, pauses for background work, then runs the main looper
        // once more so any late send would have landed.
        idle(2100)
        Thread.sleep(300)
        idle(100)
        assertEquals(listOf(5 to 3, 6 to 2), server.cart(1).map { it.product to it.quantity })
        // 3 × 455 + 2 × 490 = 2345 for 5 sets, so the deleted 990 ¥ item no longer counts.
        assertEquals("2345 ¥" to "5 комплекта(ов)", screen.total())
    }

    /**
     * Opens the logistics screen from the cart's own start intent after checking that the intent
     * carries the cart's user code. The short idle lets the pager's fragments create their views.
     */
    private fun logistic(screen: CartActivity): LogisticActivity {
        click(screen.findViewById(R.id.btn_logistic))
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(screen.cartDetail.user_code, started.getStringExtra("code"))
        val log = launch(LogisticActivity::class.java, started)
        waitFor("logistics") { log.findViewById<ViewPager>(R.id.view_pager).adapter != null }
        idle(50)
        return log
    }

    /**
     * Selects the page and idles so its fragment is attached before its view is read; requireView
     * throws if the fragment has no view.
     */
    private fun LogisticActivity.tab(index: Int): View {
        val pager = findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = index
        idle(50)
        return (pager.adapter as ViewPagerAdapter).getItem(index).requireView()
    }

    /** Gives the own tab a picked image the way the picker answers. */
    private fun LogisticActivity.pick(own: View): File {
        click(own.findViewById(R.id.img_add1))
        // Four known bytes let the test compare the upload with this file later.
        val file = File(app.cacheDir, "card.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Answers the image request with the file's Uri, as a chooser returning a result would.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file
    }

    /**
     * First chooses the listed company, then an own logistics with a typed code and a picked
     * image. The own choice is stored on the server with its uploaded bytes before the screen
     * returns the new record's id.
     */
    @Test
    fun logisticsCompanyOrOwnReturnToTheCart() {
        val screen = cart()
        val log = logistic(screen)
        val company = log.tab(0)
        assertEquals("Карго Экспресс", company.findViewById<TextView>(R.id.logistic_code).text)
        click(company.findViewById(R.id.btn_choose))
        confirm()
        assertTrue(log.isFinishing)
        val chosen = shadowOf(log).resultIntent
        assertEquals("company" to 1, chosen.getStringExtra("type") to chosen.getIntExtra("id", 0))
        screen.chooseLogistic(chosen)
        assertEquals("Карго Экспресс", screen.findViewById<TextView>(R.id.logistic_code).text)
        // Once a logistics is set, the order button is enabled.
        assertTrue(screen.findViewById<Button>(R.id.btn_order).isEnabled)

        val log2 = logistic(screen)
        val own = log2.tab(1)
        own.findViewById<EditText>(R.id.logistic_code).setText("Свой карго 42")
        val file = log2.pick(own)
        assertEquals(View.VISIBLE, own.findViewById<ImageView>(R.id.imageCrop1).visibility)
        click(own.findViewById(R.id.btn_choose))
        confirm()
        // The own choice finishes the screen only after its upload, so this waits instead of
        // checking at once.
        waitFor("upload") { log2.isFinishing }
        val saved = server.own_logistics.last()
        assertEquals(1 to "Свой карго 42", saved.user to saved.title)
        // uploads maps the stored image key to a pair whose second value holds the bytes received.
        assertArrayEquals(file.readBytes(), StubServer.uploads[saved.image1]!!.second)
        val result = shadowOf(log2).resultIntent
        assertEquals("own" to saved.id, result.getStringExtra("type") to result.getIntExtra("id", 0))
        screen.chooseLogistic(result)
        assertEquals("Свой карго 42", screen.findViewById<TextView>(R.id.logistic_code).text)
    }

    /**
     * With nothing filled in, one tap raises the image toast and the code error together. With an
     * image but no code, only the code error returns, and no confirm dialog, finish or server
     * record follows.
     */
    @Test
    fun ownLogisticsNeedsAnImageAndACode() {
        val log = logistic(cart())
        val own = log.tab(1)
        val saved = server.own_logistics.size
        click(own.findViewById(R.id.btn_choose))
        assertEquals("Загрузите фото визитки логистической компании", lastToast())
        assertEquals("Введите код логистики", own.findViewById<EditText>(R.id.logistic_code).error)
        log.pick(own)
        // Cleared so the next assertion shows the error being set again rather than left over.
        own.findViewById<EditText>(R.id.logistic_code).error = null
        click(own.findViewById(R.id.btn_choose))
        assertEquals("Введите код логистики", own.findViewById<EditText>(R.id.logistic_code).error)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(log.isFinishing)
        assertEquals(saved, server.own_logistics.size)
    }

    /**
     * The server starts with 4 orders, so 5 means exactly one was placed. It holds the cart's
     * single line and the cart is emptied. Confirming the success dialog zeroes the shared count
     * and closes the cart.
     */
    @Test
    fun orderTurnsTheCartIntoAnOrder() {
        val screen = cart()
        assertFalse(screen.findViewById<Button>(R.id.btn_order).isEnabled)
        screen.chooseLogistic(company(1))
        click(screen.findViewById(R.id.btn_order))
        confirm()
        waitFor("order") { server.orders.size == 5 }
        val order = server.orders.last()
        assertEquals(1 to 1, order.user to order.company_logistic)
        assertEquals(listOf(4 to 5), order.parts.single().lines.map { it.product to it.quantity })
        assertTrue(server.cart(1).isEmpty())
        waitFor("success") { ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.title1)?.text == "Ваш заказ успешно оформлен" }
        confirm()
        assertEquals(0, SharedCart.cart_size)
        assertTrue(screen.isFinishing)
    }

    /**
     * Without a choice, the tap ends in a toast. With a company id the server does not know, the
     * refusal appears in an alert, and the order count and cart stay as they were.
     */
    @Test
    fun orderWithoutLogisticsIsNotPlaced() {
        val screen = cart()
        click(screen.findViewById(R.id.btn_order))
        confirm()
        assertEquals("Выберите логистику", lastToast())
        // a company the server does not know
        screen.chooseLogistic(company(99))
        click(screen.findViewById(R.id.btn_order))
        confirm()
        waitFor("answer") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Нет логистической компании", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertEquals(4, server.orders.size)
        assertEquals(1, server.cart(1).size)
    }

    @Test
    fun savedOwnLogisticsIsChosenWithoutUploadAndOrdered() {
        // Signs in as another buyer whose cart items and saved own logistics the server already
        // holds.
        val screen = cart(token = "b1a7c0f2d3e4a5b6c7d8e9f0a1b2c3d4e5f60003")
        val log = logistic(screen)
        // With a saved own logistics, the screen opens on the own tab at index 1.
        assertEquals(1, log.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val own = log.tab(1)
        assertEquals("Свой карго, код 7741", own.findViewById<EditText>(R.id.logistic_code).text.toString())
        // The saved code is shown read-only.
        assertFalse(own.findViewById<EditText>(R.id.logistic_code).isEnabled)
        click(own.findViewById(R.id.btn_choose))
        confirm()
        assertTrue(log.isFinishing)
        // No new own logistics is stored; the order below uses the saved one.
        assertEquals(1, server.own_logistics.size)
        screen.chooseLogistic(shadowOf(log).resultIntent)
        click(screen.findViewById(R.id.btn_order))
        confirm()
        waitFor("order") { server.orders.size == 5 }
        assertEquals(3 to 1, server.orders.last().user to server.orders.last().user_logistic)
        assertTrue(server.cart(3).isEmpty())
    }
}
