package `in`.ralmevex.reporter

import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import host.press
import `in`.ralmevex.reporter.data.Submission
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import runner.AppRunner

private fun AndroidComposeTestRule<*, *>.waitFor(text: String, shown: Boolean = true) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

@RunWith(AppRunner::class)
class HomeWebTest {
    private val title = "Queued ${System.nanoTime()}"
    @get:Rule(order = 0) val setup = AppSetup("reporter@example.com")
    @get:Rule(order = 1) val queue = object : ExternalResource() {
        override fun before() {
            host.connectNetwork(setup.app)
            val uid = setup.app.graph.session.user.value!!.id
            setup.app.graph.outbox.save(Submission("ok", uid, title = title, body = "<p>Queued.</p>"))
            setup.app.graph.outbox.save(Submission("bad", uid, title = "$title bad"))
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /** The text right after [label] on screen: the count in its dashboard row. */
    private fun shown(label: String): String {
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        return texts[texts.indexOf(label) + 1]
    }

    private fun count(status: String): Int = runBlocking {
        var page: Int? = 1
        var n = 0
        while (page != null) setup.app.graph.repo.myArticles(status, null, page).let { n += it.data.size; page = it.nextPage }
        n
    }

    @Test fun homeShowsCountsAndSendsOutbox() {
        rule.waitFor("Draft")
        val expected = listOf("Draft", "Pending", "Published", "Scheduled", "Rejected")
            .associateWith { count(it.lowercase()).toString() }
        assertEquals(expected, expected.mapValues { shown(it.key) })
        rule.onAllNodesWithText("Send now")[0].press(SemanticsActions.OnClick)
        rule.waitFor(title, shown = false)
        // Sent: on the server as a draft, and the counts follow. The invalid one stays with the server's error.
        assertEquals(listOf("draft"), runBlocking { setup.app.graph.repo.myArticles(null, title, 1) }.data.map { it.status })
        rule.waitUntil(10_000) { shown("Draft") == "${expected["Draft"]!!.toInt() + 1}" }
        rule.waitFor("The body field is required.")
        rule.onAllNodesWithText("$title bad").fetchSemanticsNodes().single()
    }

    @Test fun webPanelLoadsTheSignedInUrl() {
        rule.waitFor("Web panel")
        rule.click("Web panel")
        var url: String? = null
        rule.waitUntil(10_000) {
            rule.activityRule.scenario.onActivity { a ->
                url = host.views(a.window.decorView).filterIsInstance<WebView>().firstOrNull()?.let { shadowOf(it).lastLoadedUrl }
            }
            url != null
        }
        assertTrue(url!!, url!!.startsWith("http://127.0.0.1:${AppRunner.site.port()}/web/login?token="))
        // The stub's one-time link for /admin, still unused.
        val c = URL(url).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        assertEquals(302, c.responseCode)
        assertEquals("/web/admin", c.getHeaderField("Location"))
    }
}

@RunWith(AppRunner::class)
class HomeWebLoggedOutTest {
    @get:Rule(order = 0) val setup = AppSetup()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun siteWithoutSessionOffersTheBrowser() {
        rule.click("Skip")
        rule.waitFor("Open in browser")
        rule.click("Open in browser")
        assertEquals("${BuildConfig.SITE_URL}/", shadowOf(setup.app).nextStartedActivity.dataString)
    }
}

/** No activity here: the test environment would resume NavHost's expiry collector on OkHttp's thread. */
@RunWith(AppRunner::class)
class HomeWebRevokedTest {
    @get:Rule val setup = AppSetup("reporter@example.com")

    @Test fun revokedTokenGivesNoUrlAndEndsTheSession() = runBlocking {
        AppRunner.site.revokeAll()
        assertNull(setup.app.graph.repo.webSessionUrl("/admin"))
        assertFalse(setup.app.graph.session.loggedIn)
    }
}
