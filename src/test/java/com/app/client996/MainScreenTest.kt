/*
 * Robolectric tests drive MainActivity against the base class's test server and check what its
 * pager pages, navigation drawer and shared cart show. The page helper selects a pager page,
 * advances the paused main looper by 50 ms and returns that page fragment's view, so each page is
 * read only after selecting it. Expected values come from the server's own data, such as its main
 * text, ticker, products and cart, so they follow its fixtures. The last test calls the WhatsApp
 * drawer handler twice: first with default intent resolution, then with only a store activity
 * registered.
 */
package com.app.client996

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.client996.ui.cart.SharedCart
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MainScreenTest : AppTest() {

    private fun MainActivity.page(index: Int) = findViewById<ViewPager>(R.id.main_view_pager).let { pager ->
        pager.currentItem = index
        // Advancing the paused clock lets the page change posted to the main looper run, so
        // requireView on the next line finds a created view rather than throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        pager.adapter!!.let { (it as FragmentPagerAdapter).getItem(index) }.requireView()
    }

    @Test
    fun mainScreenShowsHomeRecommendedFactoriesUnreadAndCartSize() {
        val main = launchMain()
        val home = main.page(0)
        waitFor("main page") { home.findViewById<TextView>(R.id.desc).text == server.main.text }
        assertTrue(home.findViewById<TextView>(R.id.tickerView).text.startsWith(server.main.ticker))
        val recommended = server.products.filter { it.is_recommended }.map { it.id }
        // The carousel adapter holds three items per recommended product; for example, five
        // recommended products would give 15 items.
        assertEquals(recommended.size * 3, home.findViewById<RecyclerView>(R.id.rv_recomended).adapter!!.itemCount)

        // each recommended grid opens the first product of its own page
        for ((page, first) in listOf(1 to recommended[0], 2 to recommended[8])) {
            val grid = main.page(page)
            waitFor("page $page") { // a tap before the page has loaded finds no product
                // runCatching turns a click that throws into a failed attempt, and && checks the
                // started screen only after a click that went through.
                runCatching { grid.findViewById<ImageView>(R.id.img_main).performClick() }.isSuccess &&
                    nextScreen()?.getIntExtra("product_id", 0) == first
            }
        }

        val tiles = main.page(3).findViewById<RecyclerView>(R.id.rv)
        waitFor("factories") { tiles.adapter!!.itemCount == 3 }
        // A RecyclerView that has not been laid out binds no holders, so
        // findViewHolderForAdapterPosition would return null; measure with unspecified specs and a
        // 1080×4000 layout bind all three tiles.
        tiles.measure(0, 0); tiles.layout(0, 0, 1080, 4000)
        val titles = (0 until 3).map { tiles.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title1).text }
        assertEquals(listOf("Фабрика Север", "Фабрика Юг", "Фабрика Восток"), titles)

        // The unread count is the text of the notifications menu item's action view, not a
        // separate badge view.
        val unread = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_notifications).actionView as TextView
        waitFor("unread count") { unread.text == "(+2)" }
        // SharedCart.cart_size is a global field, compared with the size of user 1's cart on the
        // server.
        waitFor("cart size") { SharedCart.cart_size == server.cart(1).size }
    }

    /** The home page shows its items once when its view comes back; a slot with no item opens nothing. */
    @Test
    fun homeComesBackWithItsItemsOnce() {
        // Unmarking the last recommended product leaves 15, so the carousel expects 45 items and
        // page 2 holds recommended[8..14], leaving its eighth slot, img_7, empty.
        server.products.last { it.is_recommended }.is_recommended = false
        val main = launchMain()
        waitFor("main page") { main.page(0).findViewById<TextView>(R.id.desc).text == server.main.text }
        val home = (main.findViewById<ViewPager>(R.id.main_view_pager).adapter as FragmentPagerAdapter).getItem(0)
        // Detaching destroys the home view, and the server text changes before it is attached
        // again, so the new text proves the page reloaded.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        server.main.text = "Новинки недели"
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        waitFor("main page again") { home.requireView().findViewById<TextView>(R.id.desc).text == "Новинки недели" }
        // 45 rather than 90 shows the reloaded items replace the old ones instead of being
        // appended.
        assertEquals(15 * 3, home.requireView().findViewById<RecyclerView>(R.id.rv_recomended).adapter!!.itemCount)

        val grid = main.page(2)
        // A successful tap on img_main confirms page 2 has loaded before the empty slot is tapped.
        waitFor("page 2") { grid.findViewById<ImageView>(R.id.img_main).performClick(); nextScreen() != null }
        click(grid.findViewById(R.id.img_7))
        assertNull(nextScreen())
    }

    @Test
    fun whatsappOpensTheAppElseTheStore() {
        val main = launchMain()
        val item = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_whatsapp)
        // The handler is called directly with the menu item rather than through a drawer tap.
        main.onNavigationItemSelected(item)
        var started = nextScreen()!!
        assertEquals("com.whatsapp", started.`package`)
        assertEquals("chat.whatsapp.com", started.data!!.host)

        // without the app, only the store answers
        shadowOf(app).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        main.onNavigationItemSelected(item)
        started = nextScreen()!!
        assertEquals("market://details?id=com.whatsapp", started.dataString)
    }
}
