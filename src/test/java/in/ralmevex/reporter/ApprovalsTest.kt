package `in`.ralmevex.reporter

import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import `in`.ralmevex.reporter.data.PendingItem
import `in`.ralmevex.reporter.data.Submission
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import runner.AppRunner

@RunWith(AppRunner::class)
class ApprovalsTest {
    @get:Rule(order = 0) val setup = AppSetup("editor@example.com")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val repo get() = setup.app.graph.repo

    /** A field of the stub's stored article (the API shows no reason, NewsSite has no getter). */
    private fun stored(id: Int, field: String): Any? = synchronized(AppRunner.site) {
        val all = AppRunner.site.javaClass.getDeclaredField("articles").apply { isAccessible = true }.get(AppRunner.site) as Map<*, *>
        all[id]!!.let { a -> a.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(a) }
    }

    /** Opens the Approvals tab and the review of the queue's first story. */
    private fun reviewFirst(): PendingItem {
        val first = runBlocking { repo.pending(1) }.data.first()
        rule.await("Write a story")
        rule.click("Approvals")
        rule.await(first.title)
        rule.click(first.title)
        rule.await("Approve")
        return first
    }

    private fun gone(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test fun loadMoreAppendsPageTwo() {
        // Other tests take stories off the queue; it needs a second page here.
        while (runBlocking { repo.pending(1) }.nextPage == null) "Queued ${System.nanoTime()}"
            .let { runBlocking { repo.send(Submission(it, title = it, body = "<p>x</p>", status = "pending")) } }
        val page2 = runBlocking { repo.pending(2) }.data.first().title
        rule.await("Write a story")
        rule.click("Approvals")
        // Index 5 is the Load more row after the stub's first page of 5.
        rule.waitUntil(20_000) { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(5)
        rule.click("Load more")
        rule.await(page2)
    }

    @Test fun approvingRemovesTheStoryFromTheQueue() {
        val item = reviewFirst()
        rule.click("Approve")
        gone(item.title)
        assertEquals("published", stored(item.id, "status"))
    }

    @Test fun rejectingSendsTheTrimmedReason() {
        val item = reviewFirst()
        rule.click("Reject")
        rule.await("Reject story")
        // Disabled while the reason is blank: the dialog stays and the story stays pending.
        rule.click("Reject")
        rule.onNodeWithText("Reject story").assertExists()
        assertEquals("pending", stored(item.id, "status"))
        rule.type("Reason", "  Needs a second source ")
        rule.click("Reject")
        gone(item.title)
        assertEquals("rejected", stored(item.id, "status"))
        assertEquals("Needs a second source", stored(item.id, "reason"))
    }

    @Test fun decidingAStoryAnotherEditorDecidedStaysAndSaysWhy() {
        val item = reviewFirst()
        runBlocking { repo.approve(item.id) }
        rule.click("Approve")
        // The toast is not Compose work, so the main looper is idled here.
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Not found." }
        rule.onNodeWithText(item.title).assertExists()
        rule.onNodeWithText("Approve").assertExists()
    }
}
