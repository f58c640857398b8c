/*
 * Exercises browsing and buying from factories: the main screen's factory tiles, a factory's
 * category grid and product pager, the product detail and full-screen gallery, and how the buy
 * button responds to the quantity field. factory() opens a factory screen with the extras its tile
 * would pass, page() switches it to the pager and returns one product's page, and buy() types a
 * quantity and taps buy. Results are checked on the screen and in the stub server's cart. The last
 * tests follow refused purchases to a splash restart, a VIP dialog and the payment screen,
 * swapping the payment gateway for one test and restoring it afterwards.
 */
package com.app.client996

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.client996.stubs.payment.PaymentService
import com.app.client996.ui.SplashActivity
import com.app.client996.ui.cart.SharedCart
import com.app.client996.ui.factory.FactoryActivity
import com.app.client996.ui.factory.ProductFragment
import com.app.client996.ui.factory.full_screen.FullScreenProductActivity
import com.app.client996.ui.factory.product_detail.ProductDetailActivity
import com.app.client996.ui.factory.product_detail.SlideshowFragment
import com.app.client996.ui.pay.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class CatalogueTest : AppTest() {

    private val vipToken = "b1a7c0f2d3e4a5b6c7d8e9f0a1b2c3d4e5f60003"

    /**
     * Advances the main looper by 50 ms so queued work, such as fragment creation, runs.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The factory screen as its tile opens it, with its categories loaded. */
    private fun factory(id: Int): FactoryActivity {
        // Throws if the server has no factory with this id. The extras copy its title and VIP
        // flag.
        val f = server.factory(id)!!
        val screen = launch(FactoryActivity::class.java, Intent(app, FactoryActivity::class.java)
            .putExtra("manufacture_id", id).putExtra("title", f.title).putExtra("is_vip", f.is_vip))
        waitFor("categories") { screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount > 0 }
        return screen
    }

    /** Switches the factory screen to its pager and gives the view of one product's page. */
    private fun FactoryActivity.page(index: Int): View {
        // The pager is shown only after type_of_list is pressed, so the button is pressed only
        // while the pager line is hidden and a second call does not press it again.
        if (findViewById<View>(R.id.line_pager).visibility != View.VISIBLE) click(findViewById(R.id.type_of_list))
        val pager = findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = index
        settle()
        // The page's fragment is reached through instantiateItem; requireView throws if that
        // fragment has no view yet.
        return ((pager.adapter as PagerAdapter).instantiateItem(pager, index) as ProductFragment).requireView()
    }

    /**
     * Unlike the cart test's helper, this lays out the full 6000 px height. The holder for the
     * given position must be bound or the !! throws.
     */
    private fun laidOut(rv: RecyclerView, position: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 6000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The button state is read after setText, so the tap acts on the state the new quantity
     * produces.
     */
    private fun buy(view: View, quantity: String) {
        view.findViewById<EditText>(R.id.edit_quantity).setText(quantity)
        click(view.findViewById(R.id.btn_buy))
    }

    /**
     * Opens tiles 0 and 2 from the main screen's fourth page; tile order matches the server's
     * factories sorted by id. Each factory shows 2 categories, 4 products in the first grid and 8
     * pager pages. Its background is dark if VIP and white otherwise, and page one shows its first
     * product's price followed by ¥.
     */
    @Test
    fun factoryShowsCategoriesGridAndPagerPlainOrVip() {
        val main = launchMain()
        val pager = main.findViewById<ViewPager>(R.id.main_view_pager)
        pager.currentItem = 3
        settle()
        val tiles = (pager.adapter as FragmentPagerAdapter).getItem(3).requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor("tiles") { tiles.adapter!!.itemCount == 3 }
        // Pairs of tile index and the expected product count in the first category.
        for ((tile, products) in listOf(0 to 4, 2 to 4)) {
            laidOut(tiles, tile).performClick()
            val screen = launch(FactoryActivity::class.java, nextScreen()!!)
            val f = server.factories.sortedBy { it.id }[tile]
            waitFor("categories") { screen.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 2 }
            assertEquals(f.title, screen.findViewById<TextView>(R.id.title1).text)
            // The background checked is the colour of the content root's first child.
            val background = (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background as ColorDrawable).color
            assertEquals(if (f.is_vip) 0xFF212121.toInt() else 0xFFFFFFFF.toInt(), background)
            val grid = laidOut(screen.findViewById(R.id.rv), 0).findViewById<RecyclerView>(R.id.rv)
            assertEquals(products, grid.adapter!!.itemCount)
            val page = screen.page(0)
            assertEquals(8, screen.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
            assertEquals("1/8", page.findViewById<TextView>(R.id.count_size).text)
            val first = server.products.first { it.manufacture == f.id }
            assertEquals("${first.price} ¥", page.findViewById<TextView>(R.id.price).text)
        }
    }

    /**
     * Opens the second product of factory 1's first category and expects 2 images, the right arrow
     * shown, 3 rows in the list and a 1/2 counter. Tapping the photo opens full screen, where
     * stepping right to the last page hides the right arrow and shows the left.
     */
    @Test
    fun productDetailShowsPriceImagesSimilarAndFullScreenPages() {
        signIn()
        val grid = laidOut(factory(1).findViewById(R.id.rv), 0).findViewById<RecyclerView>(R.id.rv)
        laidOut(grid, 1).performClick()
        val detail = launch(ProductDetailActivity::class.java, nextScreen()!!)
        // Waits for the loaded price, which is formatted with two decimals and ¥.
        waitFor("detail") { detail.findViewById<TextView>(R.id.price).text == "920.00 ¥" }
        assertEquals("Товар №2", detail.findViewById<TextView>(R.id.title1).text)
        val pager = detail.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btn_right).visibility)
        assertEquals(3, detail.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        settle()
        val slide = pager.adapter!!.instantiateItem(pager, 0) as SlideshowFragment
        assertEquals("1/2", slide.requireView().findViewById<TextView>(R.id.count).text)
        click(slide.requireView().findViewById(R.id.photo_view))

        val full = launch(FullScreenProductActivity::class.java, waitForScreen(FullScreenProductActivity::class.java))
        waitFor("full screen") { full.findViewById<TextView>(R.id.price).text == "920.00 ¥" }
        val pages = full.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pages.adapter!!.count)
        click(full.findViewById(R.id.btn_right))
        assertEquals(1, pages.currentItem)
        assertEquals(View.GONE, full.findViewById<View>(R.id.btn_right).visibility)
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.btn_left).visibility)
    }

    /**
     * Buying 5 of the first product adds a server cart line and raises the badge to one more than
     * before, shown with a leading +. The button then reads as in the cart and is disabled.
     */
    @Test
    fun buyInTheFactoryPagerPutsTheProductInTheServerCart() {
        signIn()
        val screen = factory(1)
        val before = SharedCart.cart_size
        val page = screen.page(0)
        buy(page, "5")
        waitFor("cart item") { server.cart(1).any { it.product == 1 && it.quantity == 5 } }
        waitFor("cart count") { screen.findViewById<TextView>(R.id.cart_size).text == "+${before + 1}" }
        assertEquals("В корзине", page.findViewById<Button>(R.id.btn_buy).text)
        assertFalse(page.findViewById<Button>(R.id.btn_buy).isEnabled)
    }

    /** Zero, a negative number and the cart's own quantity leave the buy button off, in the pager and in the detail. */
    @Test
    fun buyButtonFollowsTheQuantityField() {
        signIn()
        // Page 3 of factory 1 and the detail below both show product 4, which the signed-in cart
        // already holds at 5.
        val inPager = factory(1).page(3)
        val detail = launch(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java)
            .putExtra("manufacture_id", 1).putExtra("product_id", 4).putExtra("is_vip", false))
        waitFor("detail") { detail.findViewById<EditText>(R.id.edit_quantity).text.toString() == "5" }
        // The same checks run on the pager page and on the whole detail content.
        for (view in listOf(inPager, detail.findViewById(android.R.id.content))) {
            val field = view.findViewById<EditText>(R.id.edit_quantity)
            val button = view.findViewById<Button>(R.id.btn_buy)
            assertEquals("5" to "В корзине", field.text.toString() to button.text)
            assertFalse(button.isEnabled)
            field.setText("0")
            assertEquals("Добавить в корзину", button.text)
            assertFalse(button.isEnabled)
            field.setText("7")
            assertTrue(button.isEnabled)
            // A negative entry is replaced by the shown minimum of 5, with a toast. Because 5
            // equals the cart's quantity, the button stays off.
            field.setText("-2")
            assertEquals("5", field.text.toString())
            assertEquals("Минимальное количество: 5", lastToast())
            assertFalse(button.isEnabled)
            // the steppers go on from the minimum shown
            click(view.findViewById(R.id.btn_minus))
            // 5 − 1 gives 4, so minus is not held to the minimum.
            assertEquals("4", field.text.toString())
        }
        // a product not yet in the cart: plus makes 1, and buying it sends 1
        val other = launch(ProductDetailActivity::class.java, Intent(app, ProductDetailActivity::class.java)
            .putExtra("manufacture_id", 1).putExtra("product_id", 3).putExtra("is_vip", false))
        waitFor("detail") { other.findViewById<TextView>(R.id.price).text == "955.00 ¥" }
        // The product is not in the cart and has no quantity yet, so buying stays off until plus
        // sets 1.
        assertFalse(other.findViewById<Button>(R.id.btn_buy).isEnabled)
        click(other.findViewById(R.id.btn_plus))
        click(other.findViewById(R.id.btn_buy))
        waitFor("cart item") { server.cart(1).any { it.product == 3 && it.quantity == 1 } }
    }

    /**
     * Covers three refusals. An unsubscribed buyer in a plain factory is sent back to the splash
     * screen in a cleared task. The same buyer in VIP factory 3 gets only logged errors, no new
     * screen and no cart change. Buying product 4 again at a new quantity is refused with a toast,
     * and the server keeps 5.
     */
    @Test
    fun refusedPurchasesShowTheServersAnswer() {
        // no subscription: the app starts over from the splash screen
        signIn(UNSUBSCRIBED_TOKEN)
        val plain = factory(1)
        buy(plain.page(0), "5")
        val restart = waitForScreen(SplashActivity::class.java)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(plain.isFinishing)
        // no subscription in a VIP factory: the screen stays as it is
        val vip = factory(3)
        buy(vip.page(0), "2")
        waitFor("answer") { ShadowLog.getLogsForTag("ERROR1").count { "не имеет подписку" in it.msg } == 2 }
        assertNull(nextScreen())
        assertFalse(vip.isFinishing)
        assertTrue(server.cart(2).isEmpty())

        // already in the cart: a toast, and the cart keeps its quantity
        signIn()
        buy(factory(1).page(3), "6")
        waitFor("toast") { lastToast() == "Этот товар уже есть в корзине" }
        assertEquals(5, server.cart(1).single { it.product == 4 }.quantity)
    }

    /**
     * Found by position, not id: the third child of the content root's LinearLayout, so reordering
     * that layout breaks this helper.
     */
    private fun payButton(pay: PayActivity) =
        (pay.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(2) as Button

    /**
     * The default buyer is refused in VIP factory 3 with a dialog giving the price. Its positive
     * button starts the payment screen for request 1111, passing the factory id as a string and
     * type vip. The gateway in place reports the payment as failed, so no subscription is added
     * and the screen stays open.
     */
    @Test
    fun vipRefusalLeadsToPaymentWhichAnswersUnpaid() {
        signIn()
        // Passes through the splash screen to the main screen before the factory is opened.
        launch(SplashActivity::class.java)
        waitForScreen(MainActivity::class.java)
        val screen = factory(3)
        buy(screen.page(0), "2")
        waitFor("dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Товары этого завода доступны по VIP-подписке. Стоимость: 1500",
            dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(server.cart(1).none { it.product == 17 })
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(1111, started.requestCode)
        assertEquals("3", started.intent.getStringExtra("id"))
        assertEquals("vip", started.intent.getStringExtra("type"))

        val pay = launch(PayActivity::class.java, started.intent)
        val subscriptions = server.subscriptions.size
        // The button is enabled once the price has loaded.
        waitFor("price") { payButton(pay).isEnabled }
        click(payButton(pay))
        waitFor("answer") { lastToast() == "Оплата не прошла, подписка не оформлена" }
        assertEquals(subscriptions, server.subscriptions.size)
        assertFalse(pay.isFinishing)
    }

    @Test
    fun paidVipSubscriptionIsTakenByTheServer() {
        // The gateway is a shared static setting; the finally block puts the original back for
        // later tests.
        val unpaid = PaymentService.gateway
        // This gateway ignores its first two arguments and answers at once with a payment id,
        // which the server must store with the subscription.
        PaymentService.gateway = com.app.client996.stubs.payment.PaymentGateway { _, _, answer -> answer("test-payment-7") }
        try {
            signIn()
            val pay = launch(PayActivity::class.java, Intent(app, PayActivity::class.java).putExtra("id", "3").putExtra("type", "vip"))
            waitFor("price") { payButton(pay).isEnabled }
            click(payButton(pay))
            waitFor("result") { pay.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
            assertTrue(server.subscriptions.any { it.user == 1 && it.type == "vip" && it.manufacture == 3 && it.payment_id == "test-payment-7" })
            // With the subscription stored, buying 2 in factory 3 now reaches the cart.
            buy(factory(3).page(0), "2")
            waitFor("cart item") { server.cart(1).any { it.product == 17 && it.quantity == 2 } }
        } finally {
            PaymentService.gateway = unpaid
        }
    }
}
