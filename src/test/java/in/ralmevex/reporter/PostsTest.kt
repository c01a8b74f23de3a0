/*
 * Tests the Posts list two ways. PostsTest works through the screen: it seeds stories through the
 * repository, searches, filters, deletes and pages. PostsModelTest drives PostsViewModel directly,
 * pumping the main looper itself. Its cases cover overlapping page loads, a refused delete and a
 * failed reload. Both compare what the app shows with what the repository returns from the server.
 */
package `in`.ralmevex.reporter

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import host.press
import `in`.ralmevex.reporter.data.Submission
import `in`.ralmevex.reporter.ui.PostsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import runner.AppRunner

@RunWith(AppRunner::class)
class PostsTest {
    @get:Rule(order = 0) val setup = AppSetup("reporter@example.com")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so setup.app is read on each use rather than when the test object is built.
     */
    private val repo get() = setup.app.graph.repo

    /**
     * Uses the first clickable match; press skips a disabled node instead of failing, so a tap on
     * a disabled control changes nothing.
     */
    private fun tap(text: String) =
        rule.onAllNodes(hasText(text) and hasClickAction())[0].press(SemanticsActions.OnClick)

    /**
     * With shown = false it waits for the text to disappear; either way it gives up after 10 s.
     */
    private fun waitFor(text: String, shown: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    @Test fun searchFilterAndDelete() {
        // The unique tag is both the search term and the id prefix, so only these two stories
        // match.
        val tag = "Zq${System.nanoTime()}"
        runBlocking {
            for (s in listOf("draft", "pending")) repo.send(Submission(tag + s, title = "$tag $s", body = "<p>x</p>", status = s))
        }
        tap("Posts")
        // onNode needs exactly one settable text field on the Posts screen, the search box.
        rule.onNode(hasSetTextAction()).performTextReplacement(tag)
        waitFor("$tag draft")
        waitFor("$tag pending")
        assertTrue(rule.onAllNodes(hasText("Story ", substring = true)).fetchSemanticsNodes().isEmpty())
        tap("Pending")
        waitFor("$tag draft", shown = false)
        // A long press on the pending row must open the delete confirmation checked next.
        rule.onNode(hasText("$tag pending") and hasClickAction()).press(SemanticsActions.OnLongClick)
        rule.onNodeWithText("Delete this story?").assertExists()
        tap("Delete")
        waitFor("$tag pending", shown = false)
        // The server must keep the draft and have lost the pending story.
        assertEquals(listOf("$tag draft"), runBlocking { repo.myArticles(null, tag, 1) }.data.map { it.title })
    }

    @Test fun scrollingToTheEndLoadsPageTwo() {
        // Read before the screen opens, so the test knows which title only page 2 brings.
        val page2 = runBlocking { repo.myArticles(null, null, 2) }.data.first().title
        tap("Posts")
        val list = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
        rule.waitUntil(10_000) { rule.onAllNodes(list).fetchSemanticsNodes().isNotEmpty() }
        // Index 10 is the spinner row after the first 10 stories.
        rule.onNode(list).performScrollToIndex(10)
        waitFor(page2)
    }
}

/** PostsViewModel against the stub server, without a screen. */
@RunWith(AppRunner::class)
class PostsModelTest {
    @get:Rule val setup = AppSetup("reporter@example.com")

    /**
     * Idles the main looper on each pass so posted main-thread work runs, and sleeps 10 ms so
     * other threads can progress; after 10 s it throws IllegalStateException "timed out".
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun moreWhileLoadingAsksOnceAndAppendsPageTwo() {
        val vm = PostsViewModel(setup.app)
        vm.reload()
        until { vm.items.isNotEmpty() && !vm.loading }
        // A first page holds 10 items.
        assertEquals(10, vm.items.size)
        vm.more()
        // The second call comes while the first is still loading; comparing ids with pages 1 and 2
        // in order proves no duplicate or skipped page.
        vm.more()
        until { !vm.loading }
        // Lets a second page-2 request, had one been sent, land too.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        val expected = runBlocking { (1..2).flatMap { setup.app.graph.repo.myArticles(null, null, it).data } }
        assertEquals(expected.map { it.id }, vm.items.map { it.id })
    }

    @Test fun refusedDeleteKeepsTheRowAndSaysWhy() {
        val vm = PostsViewModel(setup.app)
        vm.status = "published"
        vm.reload()
        until { vm.items.isNotEmpty() }
        // Requires the published filter to return at least one story the user may not edit.
        val locked = vm.items.first { !it.canEdit }
        vm.delete(locked)
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This action is unauthorized.", ShadowToast.getTextOfLatestToast())
        assertTrue(locked in vm.items)
    }

    @Test fun failedReloadKeepsTheShownItems() {
        val vm = PostsViewModel(setup.app)
        vm.reload()
        until { vm.items.isNotEmpty() && !vm.loading }
        val shown = vm.items.toList()
        // After revokeAll the reload's request fails; the list must stay as it was while error is
        // set.
        AppRunner.site.revokeAll()
        vm.reload()
        until { vm.error != null }
        assertEquals(shown, vm.items.toList())
    }
}
