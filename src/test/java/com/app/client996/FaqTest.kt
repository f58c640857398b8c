/*
 * Opens the FAQ screen from the main screen's navigation drawer and checks that a question row
 * shows the server's title and answer. Tapping the title line expands and then collapses the
 * answer while the arrow flips between up and down. The policy and terms lines open the terms
 * screen with is_privacy true and false respectively.
 */
package com.app.client996

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.client996.ui.auth.login.TermActivity
import com.app.client996.ui.faq.FaqActivity
import com.google.android.material.navigation.NavigationView
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FaqTest : AppTest() {

    @Test
    fun faqQuestionsExpandAndLinksOpenTerms() {
        val main = launchMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_faq, 0)
        val faq = launch(FaqActivity::class.java, waitForScreen(FaqActivity::class.java))
        val rv = faq.findViewById<RecyclerView>(R.id.rv)
        waitFor("questions") { rv.adapter!!.itemCount == server.faqs.size }
        val row = rv.row(1)
        assertEquals(server.faqs[1].title, row.findViewById<TextView>(R.id.title1).text.toString())
        assertEquals(server.faqs[1].description, row.findViewById<TextView>(R.id.desc).text.toString())
        val answer = row.findViewById<ExpandableLayout>(R.id.expandable_layout)
        // A function rather than a value, so each call reads the arrow's current drawable; the
        // Robolectric shadow reports which resource the drawable came from.
        val arrow = { shadowOf(row.findViewById<android.widget.ImageView>(R.id.image_navigator).drawable).createdFromResId }
        assertEquals(false, answer.isExpanded)
        click(row.findViewById(R.id.line_title))
        assertEquals(listOf(true, R.drawable.ic_arrow_up), listOf(answer.isExpanded, arrow()))
        click(row.findViewById(R.id.line_title))
        assertEquals(listOf(false, R.drawable.ic_arrow_down), listOf(answer.isExpanded, arrow()))

        click(faq.findViewById(R.id.line_policy))
        assertEquals(true, waitForScreen(TermActivity::class.java).getBooleanExtra("is_privacy", false))
        click(faq.findViewById(R.id.line_term))
        assertEquals(false, waitForScreen(TermActivity::class.java).getBooleanExtra("is_privacy", true))
    }
}
